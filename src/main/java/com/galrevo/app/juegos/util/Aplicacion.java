/*
 * Application subclass carrying one process-wide flag, refresh_tema, that starts false.
 */
package com.galrevo.app.juegos.util;

import android.app.Application;

public class Aplicacion extends Application {

    public boolean refresh_tema = false;
}
