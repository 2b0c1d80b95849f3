/*
 * Runs as a single Robolectric test. It finds the launcher activity through the package manager
 * instead of naming a class, drives it through setup and drains the main looper. It then reads the
 * toolbar, the visible drawer items and the category cards straight from the view tree.
 * Screenshots come last, drawn from the window's decor view into a bitmap.
 */
package com.galrevo.app.juegos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start under Robolectric, its host here (README: the start command). It launches the
 * manifest's launcher activity, prints what the screen shows and saves target/inicio.png and, with
 * the drawer open, target/inicio_menu.png, when run with -Drobolectric.graphicsMode=NATIVE (x86_64).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class Arranque {
    @Test
    public void arrancar() throws Exception {
        // The launch intent comes from the package manager, so the activity marked as launcher
        // starts with the same intent the system would give it.
        Intent i = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity, before
        // buildActivity is reached.
        Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(c, i).setup().get();
        // Runs work posted to the main thread during start-up, so the printed toolbar and list
        // show the state after it.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar t = a.findViewById(R.id.toolbar);
        System.out.println("Pantalla: " + a.getClass().getSimpleName() + " | " + t.getTitle() + " | " + t.getSubtitle());
        Menu m = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        StringBuilder s = new StringBuilder("Menu:");
        for (int k = 0; k < m.size(); k++) {
            // Hidden items are skipped, so the line lists only what the drawer shows.
            if (m.getItem(k).isVisible()) s.append(" [").append(m.getItem(k).getTitle()).append(']');
        }
        System.out.println(s);
        RecyclerView rv = a.findViewById(R.id.reciclador);
        // Only cards laid out within the 360x720dp screen are children, so categories below the
        // fold are not printed.
        for (int k = 0; k < rv.getChildCount(); k++) {
            View card = rv.getChildAt(k);
            System.out.println("Categoria: " + ((TextView) card.findViewById(R.id.categoria_nombre)).getText()
                    + " (" + ((TextView) card.findViewById(R.id.categoria_cantidad)).getText() + ")");
        }
        // Without native graphics the run ends after the text output and no PNG is written.
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            System.out.println("Sin captura: los graficos nativos de Robolectric no cargan en esta maquina");
            return;
        }
        captura(a, "target/inicio.png");
        ((DrawerLayout) a.findViewById(R.id.drawer)).openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        captura(a, "target/inicio_menu.png");
    }

    private static void captura(Activity a, String archivo) throws IOException {
        View d = a.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the capture covers the whole window.
        // The quality argument of 100 has no effect for lossless PNG.
        Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        // The relative path resolves against the working directory. FileOutputStream throws if the
        // target folder does not exist.
        File f = new File(archivo);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Captura: " + f.getAbsolutePath());
    }
}
