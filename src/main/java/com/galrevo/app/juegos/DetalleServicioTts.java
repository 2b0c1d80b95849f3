/*
 * Reads a story aloud in the background. Each start builds a TextToSpeech engine; once it
 * initialises, the service records the story id in Preferencias, splits the text into chunks of at
 * most 3000 characters and speaks them in order, with onDone chaining to the next chunk through
 * leer. When the last chunk ends, or on error or destruction, the stored id and notifications are
 * cleared and the service stops. A notification with the cover lets the user reopen the detail
 * screen or stop playback.
 */
package com.galrevo.app.juegos;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.galrevo.app.juegos.receivers.BotonStopNotificacion;
import com.galrevo.app.juegos.util.Preferencias;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DetalleServicioTts extends Service {

    private TextToSpeech TTS;
    /**
     * Set only after a successful engine init; leer refuses to speak while it is false.
     */
    private boolean isAvailable=false;
    /**
     * Story chunks in reading order, filled in onInit before the first call to leer.
     */
    private List<String> textos;
    /**
     * Position of the next chunk to speak; leer advances it after each speak call.
     */
    private int index = 0;
    /**
     * Assigned on the first notification, so it is null until speech has started and onDestroy
     * must check it.
     */
    private NotificationManager nm;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started, not bound, so no binder is offered.
        return null;
    }

    @Override
    public void onDestroy() {

        if(TTS != null){
            TTS.stop();
            TTS.shutdown();
        }
      if(nm!=null){nm.cancelAll();}
        // Clearing the stored id tells the detail screen no story is being heard any more.
        Preferencias.idCurrentHistoryListen(this,"");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // Engine init is asynchronous, so all setup and the first chunk run inside onInit rather
        // than here.
        TTS = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(status != TextToSpeech.ERROR){
                    isAvailable = true;
                    TTS.setLanguage(Locale.getDefault());
                    TTS.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                            // Fires for each chunk; notify with the same id replaces the
                            // notification instead of stacking new ones.
                            mostrarNotificacion(intent);
                        }

                        @Override
                        public void onDone(String utteranceId) {
                            // Chunks remain while index is below the size: with three chunks,
                            // onDone after the third sees index 3 and stops.
                            if(index<textos.size()){
                                leer();
                            }else {//Finalizo
                                Preferencias.idCurrentHistoryListen(DetalleServicioTts.this, "");
                                nm.cancelAll();
                                stopSelf();
                            }
                }
                        @Override
                        public void onError(String utteranceId) {
                            // onDestroy clears the stored id and the notification.
                            stopSelf();
                        }
                    });

                    String texto = intent.getStringExtra("texto");
                    String idHistoria = intent.getStringExtra("id_historia");
                    //guardamos el ID de la historia que se esta escuchando
                    //en el main donde sea que quieran iniciar esta misma
                    //misma historia podran deterlo
                    Preferencias.idCurrentHistoryListen(DetalleServicioTts.this,idHistoria);
                    // lista de textos: dividimos la historia en pedazos capaces de ser
                    // interpretados por el servicio vod TTS, maximo, 3000 caracteres.
                    textos = new ArrayList<>(7);
                    int tam = texto.length();
                    if(tam > 3000){
                        //En caso de no poder leerse una historia completa, la dividiremos
                        int partes = tam/3000;
                        int resto = tam%3000;
                        int ini = 0;
                        int fin = 3000;
                        for(int i=0; i < partes; i++){
                            String text = texto.substring(ini,fin+ini);
                            //incrementamos para la otra parte
                            ini +=3000;

                            textos.add(text);
                        }

                        String text = texto.substring(texto.length() - resto);
                        textos.add(text);
                    }else{
                        textos.add(texto);
                    }
                    //leemos
                    leer();
                }else{
                    Toast.makeText(DetalleServicioTts.this,"no dispon leer",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Not restarted after the system kills it, since the text would no longer be at hand.
        return START_NOT_STICKY;
    }
    public void leer(){
        if(isAvailable){
            HashMap<String,String> map = new HashMap<>();
            // An utterance id is required for the progress listener to get callbacks; every chunk
            // uses the same one, as the listener ignores it.
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,"holin");
            TTS.speak(textos.get(index), TextToSpeech.QUEUE_FLUSH, map);
            index = index+1;
        }else
            Toast.makeText(this,"No disponible leer",Toast.LENGTH_SHORT).show();

    }
    private void mostrarNotificacion(Intent padre){
        Bundle bu = padre.getExtras();
        // se convierte byte[] en un bitmap
        byte [] bytes = bu.getByteArray("HIMAGEN");
        // The image is optional; speak adds it only when the cover had loaded.
        Bitmap bt = bytes != null ? BitmapFactory.decodeByteArray(bytes,0,bytes.length) : null;
        Intent iabrir = new Intent(this, DetalleActivity.class);
        Intent idetener = new Intent(this,BotonStopNotificacion.class);
        idetener.setAction("com.galrevo.app.juegos.BOTON_STOP_NOTIFICACION");
        // The stop button broadcasts to BotonStopNotificacion with this action.
        PendingIntent piResult = PendingIntent.getBroadcast(this,0,idetener, PendingIntent.FLAG_CANCEL_CURRENT);

        // The detail screen needs the story's extras, which the service was started with.
        iabrir.putExtras(bu);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching pending intent, so
        // tapping opens the story now being read.
        PendingIntent iniResult = PendingIntent.getActivity(this, 1, iabrir, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.BigPictureStyle big = new NotificationCompat.BigPictureStyle();
        big.bigPicture(bt).build();
        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder b = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(bu.getString("HTITULO"))
                .setContentText(bu.getString("HAUTOR"))
                .setStyle(big)
                .setVibrate(new long[]{200,200,200,200})
                .setAutoCancel(true)
                .setContentIntent(iniResult)
                .addAction(R.drawable.ic_action_volume_on,"Detener",piResult);

        nm.notify(0,b.build());
    }

}
