/*
 * Checks text-to-speech reading in two modes: on screen with DetalleActivity's own engine, and in
 * the background through DetalleServicioTts when LEER_SEGUNDO_PLANO is on. The background cases
 * start the service by hand from the intent the activity sent and fire the engine's init callback
 * with SUCCESS. They then check the spoken chunks, the story id Preferencias keeps while reading,
 * and its clearing when the service ends.
 */
package com.galrevo.app.juegos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;

import com.galrevo.app.juegos.util.Preferencias;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class LecturaTest extends Base {
    private final Context app = RuntimeEnvironment.getApplication();
    private Intent historia;

    @Test
    public void leeEnPantallaDesdeElCursorHasta3000() {
        // Uses 100 x's then 3500 y's with the cursor at 100. Reading starts at the cursor and
        // stops after 3000 characters, so 3000 y's are spoken and a toast warns about the long
        // text.
        String texto = letras('x', 100) + letras('y', 3500);
        // Leaving the screen and coming back must leave a working engine.
        DetalleActivity d = detalle(texto).pause().resume().get();
        ((EditText) vista(d, R.id.tv_descripcion)).setSelection(100);
        vista(d, R.id.fab_leer).performClick();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertFalse(tts.isShutdown());
        assertEquals(letras('y', 3000), tts.getLastSpokenText());
        assertEquals("texto muy largo, leendo una parte.", ShadowToast.getTextOfLatestToast());
        // A second tap stops the speech and clears the button's tag, which marks that reading is
        // in progress.
        vista(d, R.id.fab_leer).performClick();
        assertTrue(tts.isStopped());
        assertNull(vista(d, R.id.fab_leer).getTag());
    }

    /** Turns background reading on, taps read and starts the service as the system would. */
    private ServiceController<DetalleServicioTts> servicio(String texto) {
        // commit writes synchronously, so the setting is already in place when the detail screen
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("LEER_SEGUNDO_PLANO", true).commit();
        DetalleActivity d = detalle(texto).get();
        historia = d.getIntent();
        vista(d, R.id.fab_leer).performClick();
        Intent i = shadowOf(d).getNextStartedService();
        // A stop request precedes the start, ending a service that may be reading another story.
        assertNotNull(shadowOf(d).getNextStoppedService()); // the one that may have been playing
        // startCommand(0, 1) passes no flags and start id 1.
        ServiceController<DetalleServicioTts> c = Robolectric.buildService(DetalleServicioTts.class, i).create().startCommand(0, 1);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(d.getIntent().getStringExtra("HID"), Preferencias.idCurrentHistoryListen(app));
        return c;
    }

    @Test
    public void segundoPlanoLeePorPartesYTermina() {
        // The 7500 characters are spoken as 3000, 3000 and 1500 in order. After the last chunk the
        // service stops itself and the saved id becomes "".
        ServiceController<DetalleServicioTts> c = servicio(letras('a', 3000) + letras('b', 3000) + letras('c', 1500));
        DetalleActivity misma = Robolectric.buildActivity(DetalleActivity.class, historia).setup().get();
        // A second detail screen for the same story finds the service reading it and marks its own
        // button as playing.
        assertNotNull(vista(misma, R.id.fab_leer).getTag());
        idle();
        assertEquals(Arrays.asList(letras('a', 3000), letras('b', 3000), letras('c', 1500)),
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        assertEquals("", Preferencias.idCurrentHistoryListen(app));
    }

    @Test
    public void detenerDesdeLaNotificacion() throws Exception {
        ServiceController<DetalleServicioTts> c = servicio(letras('a', 3000) + "fin");
        // Runs one queued main-thread task before the notifications are read.
        shadowOf(Looper.getMainLooper()).runOneTask();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Larga", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Detener", n.actions[0].title);
        // Sending the notification's Detener action leads to a stop request. The loop runs
        // main-thread tasks until that request appears.
        n.actions[0].actionIntent.send();
        Intent parado;
        while ((parado = shadowOf((Application) app).getNextStoppedService()) == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(DetalleServicioTts.class.getName(), parado.getComponent().getClassName());
        assertEquals("Fin de la lectura", ShadowToast.getTextOfLatestToast());
        // The saved id survives the stop request and is cleared only by destroy, along with the
        // notification.
        assertNotEquals("", Preferencias.idCurrentHistoryListen(app));
        c.destroy();
        assertEquals("", Preferencias.idCurrentHistoryListen(app));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
