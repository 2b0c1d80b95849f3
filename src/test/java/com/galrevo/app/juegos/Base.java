/*
 * Gives each subclass's tests a clean start: the @Before step signs out and wipes the two story
 * nodes. The static helpers then script what a user does: start MainActivity, open a category
 * card, tap a card's toolbar item, answer a dialog and type into fields. Most helpers call idle
 * afterwards, so that work posted to the main looper has run before the caller asserts.
 */
package com.galrevo.app.juegos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrevo.app.juegos.modelos.Historia;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** What the tests share: a signed-out app with an empty database, and the steps a person takes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public abstract class Base {
    /**
     * Static and never reset, so it is shared by every test in the JVM. Each call to entrar
     * therefore gets a new address, even though limpiar deletes no accounts.
     */
    static int cuentas = 0;

    @Before
    public void limpiar() {
        // Leaves each test with no user and no stories in the database, whatever the previous test
        // left.
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference("historias").removeValue();
        FirebaseDatabase.getInstance().getReference("historias_descripcion").removeValue();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers and signs in a new e-mail account; returns its uid. */
    static String entrar() {
        String correo = "lector" + (++cuentas) + "@correo.com";
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(correo, "secreta");
        FirebaseAuth.getInstance().signInWithEmailAndPassword(correo, "secreta");
        // Relies on sign-in having taken effect by now; a null user would throw here.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    static ActivityController<MainActivity> main() {
        // setup runs create, start and resume and makes the activity visible; idle then lets
        // posted work finish.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return c;
    }

    static void drawer(Activity a, int item) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    static Intent siguiente(Activity a) {
        // Returns and consumes the next intent the activity started, or null; a second call
        // returns the one after it.
        return shadowOf(a).getNextStartedActivity();
    }

    /** A story stored as PublicarActivity stores one: record, description and photo. */
    static String guardar(String categoria, String titulo, String uid, String texto) {
        // The pushed key serves as the story id, the description key and the photo name. For
        // example, key K gives photo "K.jpg".
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("historias").child(categoria).push();
        // The author is "Autor " plus the title, so "Larga" gets "Autor Larga", which the detail
        // checks expect.
        Historia h = new Historia(titulo, "01/02/2026 10:00", "Autor " + titulo, uid);
        h.descripcion = ref.getKey();
        h.setFoto(ref.getKey() + ".jpg");
        ref.setValue(h);
        FirebaseDatabase.getInstance().getReference("historias_descripcion").child(h.descripcion).setValue(texto);
        // Stores three bytes under fotos so that the story has a photo to look up.
        FirebaseStorage.getInstance().getReference("fotos").child(h.foto).putBytes(new byte[]{1, 2, 3});
        return ref.getKey();
    }

    static MainActivity abrir(String categoria) {
        MainActivity a = main().get();
        ((RecyclerView) vista(a, R.id.reciclador)).findViewWithTag(categoria).performClick();
        idle();
        return a;
    }

    /** Saves a story titled "Larga" and opens its detail screen from its card's "Leer". */
    static ActivityController<DetalleActivity> detalle(String texto) {
        guardar("terror", "Larga", "otro", texto);
        MainActivity a = abrir("terror");
        // limpiar left this as the only story, so it is card 0.
        tocar(tarjeta(a, 0), "Leer");
        // The detail screen is built here from the intent the card started, because Robolectric
        // does not launch it by itself.
        ActivityController<DetalleActivity> d = Robolectric.buildActivity(DetalleActivity.class, siguiente(a)).setup();
        idle();
        return d;
    }

    static Toolbar tarjeta(Activity a, int posicion) {
        // Children are only the cards laid out on screen, so the position counts visible cards,
        // not adapter positions.
        return ((RecyclerView) vista(a, R.id.reciclador)).getChildAt(posicion).findViewById(R.id.toolbarCard);
    }

    static void tocar(Toolbar t, String titulo) {
        Menu m = t.getMenu();
        for (int i = 0; i < m.size(); i++) {
            // Compares titles exactly and performs every item that matches, then idles once.
            if (m.getItem(i).getTitle().equals(titulo)) ((MenuBuilder) m).performItemAction(m.getItem(i), 0);
        }
        idle();
    }

    static void escribir(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    /** Presses a button of the dialog on screen. */
    static void responder(int boton) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(boton).performClick();
        idle();
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String letras(char c, int n) {
        // A new char array is filled with '\0', so replacing that gives n copies of c. For
        // example, letras('a', 3) is "aaa".
        return new String(new char[n]).replace('\0', c);
    }

    static <T extends View> T vista(Activity a, int id) {
        return a.findViewById(id);
    }

    /** Waits for Picasso's worker thread, then for the 200 ms it holds a result. */
    static boolean esperarImagen(android.widget.ImageView v) throws InterruptedException {
        // Runs at most 40 rounds, for 2 s of real sleep and 10 s of looper time in all. It stops
        // early once a drawable is set.
        for (int i = 0; i < 40 && v.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return v.getDrawable() != null;
    }
}
