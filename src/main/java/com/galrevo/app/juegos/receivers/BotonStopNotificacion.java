/*
 * Receiver that, whenever it gets a broadcast, stops DetalleServicioTts and shows a short toast.
 */
package com.galrevo.app.juegos.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.galrevo.app.juegos.DetalleServicioTts;

public class BotonStopNotificacion extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // stopService simply returns false if the service is not running, so repeated broadcasts
        // do no harm.
        context.stopService(new Intent(context, DetalleServicioTts.class));
        Toast.makeText(context ,"Fin de la lectura" , Toast.LENGTH_SHORT ).show();
    }
}
