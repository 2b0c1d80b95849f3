/*
 * Robolectric tests that drive MainActivity through the helpers of Base and check what the user
 * sees. They cover the drawer items and speed-dial button for each sign-in state, the per-category
 * story counts on the home list, sign-out after confirmation, and the invite chooser. They also
 * cover back navigation with the press-twice exit, the settings for theme and background reading,
 * and the profile screen. Firebase state comes from the in-memory Authentication and Database
 * classes, so each test sets up its own user or stories before building the activity.
 */
package com.galrevo.app.juegos;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrevo.app.juegos.fragmentos.InicioFragment;
import com.galrevo.app.juegos.fragmentos.ItemsFragment;
import com.galrevo.app.juegos.util.Preferencias;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends Base {

    /**
     * Item visibility is read from the NavigationView's menu, because the drawer hides items
     * rather than removing them.
     */
    private static Menu menu(MainActivity a) {
        return ((android.support.design.widget.NavigationView) vista(a, R.id.nav_view)).getMenu();
    }

    /**
     * Signed in means the profile and exit items and the fab_menu button show while login hides;
     * signed out is the exact reverse, with the button GONE rather than INVISIBLE.
     */
    private static void assertSesion(MainActivity a, boolean dentro) {
        assertEquals(dentro, menu(a).findItem(R.id.item_perfil).isVisible());
        assertEquals(dentro, menu(a).findItem(R.id.item_salir).isVisible());
        assertEquals(!dentro, menu(a).findItem(R.id.item_login).isVisible());
        assertEquals(dentro ? View.VISIBLE : View.GONE, vista(a, R.id.fab_menu).getVisibility());
    }

    @Test
    public void arrancaEnInicioSegunLaSesion() {
        MainActivity a = main().get();
        assertSesion(a, false);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.contenido_principal) instanceof InicioFragment);
        // The first child of the publicidad container must be an AdView.
        assertTrue(((LinearLayout) vista(a, R.id.publicidad)).getChildAt(0) instanceof AdView);
        entrar();
        // The signed-in check reads the activity obtained after entrar(), not the first one.
        assertSesion(main().get(), true);
    }

    @Test
    public void inicioCuentaLasHistoriasDeCadaCategoria() {
        guardar("terror", "Uno", "u", "a");
        guardar("terror", "Dos", "u", "b");
        guardar("culturales", "Tres", "u", "c");
        MainActivity a = main().get();
        RecyclerView rv = vista(a, R.id.reciclador);
        // The adapter must give eight rows; "ovni" has no stories yet still has a row, showing "0
        // historias".
        assertEquals(8, rv.getAdapter().getItemCount());
        // Rows are found by their view tag, so each row must carry its category key as tag. The
        // count text keeps the plural for one story ("1 historias"), which the test pins.
        assertEquals("2 historias", ((TextView) rv.findViewWithTag("terror").findViewById(R.id.categoria_cantidad)).getText());
        assertEquals("1 historias", ((TextView) rv.findViewWithTag("culturales").findViewById(R.id.categoria_cantidad)).getText());
        assertEquals("0 historias", ((TextView) rv.findViewWithTag("ovni").findViewById(R.id.categoria_cantidad)).getText());
    }

    @Test
    public void salirCierraLaSesion() {
        entrar();
        MainActivity a = main().get();
        drawer(a, R.id.item_salir);
        // The exit item only asks; the sign-out happens on the positive button of the dialog.
        responder(DialogInterface.BUTTON_POSITIVE);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The same activity instance must refresh its menu and button without being recreated.
        assertSesion(a, false);
    }

    @Test
    public void invitarAbreElSelectorConElTexto() {
        MainActivity a = main().get();
        drawer(a, R.id.item_invitar);
        Intent i = siguiente(a);
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        // The chooser carries the actual SEND intent in EXTRA_INTENT, and the invitation text sits
        // on that inner intent.
        Intent envio = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals(a.getString(R.string.invitacion_amigos), envio.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void atrasVuelveAInicioYDosVecesSale() throws InterruptedException {
        MainActivity a = abrir("ovni");
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.contenido_principal) instanceof ItemsFragment);
        // The first back press from a category returns to the home fragment instead of finishing.
        a.onBackPressed();
        idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.contenido_principal) instanceof InicioFragment);
        assertFalse(a.isFinishing());
        // At home, one press only shows the toast; it does not finish.
        a.onBackPressed();
        assertEquals("Presione otra vez para salir", ShadowToast.getTextOfLatestToast());
        // Sleeping 2100 ms lets the press-twice window lapse, so the next press counts as a first
        // press again; the test relies on that window being shorter than 2.1 s.
        Thread.sleep(2100);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        // A press right after the previous one finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void ajustesCambianElTemaYLaLectura() {
        ActivityController<MainActivity> c = main();
        drawer(c.get(), R.id.item_ajustes);
        PreferenceFragment f = (PreferenceFragment) c.get().getFragmentManager().findFragmentById(R.id.contenido_principal);
        ((CheckBoxPreference) f.findPreference("LEER_SEGUNDO_PLANO")).setChecked(true);
        // Ticking the box writes the preference that Preferencias.leerEnSegundoPlano reads back.
        assertTrue(Preferencias.leerEnSegundoPlano(c.get()));
        MainActivity antes = c.get();
        ((ListPreference) f.findPreference("TEMA_APP")).setValue("1");
        idle();
        // Changing TEMA_APP recreates the activity, so the controller now holds a new instance.
        // Value "1" must resolve colorPrimary to 0xFF424242 and reopen the home fragment.
        assertNotSame(antes, c.get());
        TypedValue v = new TypedValue();
        c.get().getTheme().resolveAttribute(R.attr.colorPrimary, v, true);
        assertEquals(0xFF424242, v.data);
        assertTrue(c.get().getSupportFragmentManager().findFragmentById(R.id.contenido_principal) instanceof InicioFragment);
        // Turned while the settings show: the restored settings change the theme again.
        drawer(c.get(), R.id.item_ajustes);
        c.recreate();
        f = (PreferenceFragment) c.get().getFragmentManager().findFragmentById(R.id.contenido_principal);
        ((ListPreference) f.findPreference("TEMA_APP")).setValue("2");
        idle();
        // Even after recreation with the settings restored, a theme change lands back on the home
        // fragment.
        assertTrue(c.get().getSupportFragmentManager().findFragmentById(R.id.contenido_principal) instanceof InicioFragment);
    }

    @Test
    public void cadaValorDeTemaAplicaSuTema() {
        // colores is indexed like the first seven entries of valores. The "" and "7" entries fall
        // outside that range and are expected to give 0xFF4CAF50, the same color as "6".
        int[] colores = {0xFF3F51B5, 0xFF424242, 0xFF000000, 0xFFD32F2F, 0xFFE91E63, 0xFF03A9F4, 0xFF4CAF50};
        String[] valores = {"0", "1", "2", "3", "4", "5", "6", "", "7"};
        for (int i = 0; i < valores.length; i++) {
            // commit() writes synchronously, so setTema sees the new value on the same pass.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("TEMA_APP", valores[i]).commit();
            ContextThemeWrapper ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppThemeVerde);
            Preferencias.setTema(ctx, false);
            TypedValue v = new TypedValue();
            ctx.getTheme().resolveAttribute(R.attr.colorPrimary, v, true);
            // The value is the assertion message, so a failure names the TEMA_APP entry that
            // broke.
            assertEquals(valores[i], i < 7 ? colores[i] : 0xFF4CAF50, v.data);
        }
    }

    @Test
    public void perfilMuestraAlUsuario() {
        entrar();
        MainActivity a = main().get();
        drawer(a, R.id.item_perfil);
        assertEquals("Mi Perfil", a.getSupportActionBar().getTitle());
        String correo = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        // The profile text has to contain the signed-in user's e-mail.
        assertTrue(((TextView) vista(a, R.id.tv_perfil)).getText().toString().contains(correo));
    }
}
