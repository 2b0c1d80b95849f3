/*
 * Hosts the main screen: a navigation drawer, a content area with one fragment at a time, a
 * floating publish menu and a banner ad. Which drawer items and whether the FAB show depend on the
 * Firebase user; this is checked at creation, after logout and in onRestart, for example on return
 * from LoginActivity. The content area mixes support-library fragments for home, category stories
 * and profile with a platform fragment for settings. cargarFragmento therefore removes the
 * fragment held by the other manager before adding its own. FRAGMENTO_ACTUAL records the shown
 * screen so the back button can return home before it exits.
 */
package com.galrevo.app.juegos;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.FirebaseDatabase;
import com.galrevo.app.juegos.fragmentos.AjustesFragment;
import com.galrevo.app.juegos.fragmentos.InicioFragment;
import com.galrevo.app.juegos.fragmentos.ItemsFragment;
import com.galrevo.app.juegos.fragmentos.PerfilFragment;
import com.galrevo.app.juegos.util.Aplicacion;
import com.galrevo.app.juegos.util.Preferencias;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter;

public class MainActivity extends AppCompatActivity {
    /**
     * Internal id for a category's story list. It comes from abrir_item_inicio, not from the
     * drawer, and is compared in cargarFragmento next to resource ids.
     */
    private final int ITEM_HISTORIAS =1;
    private Fragment fragmento;
    private FabSpeedDial fb;
    private DrawerLayout drawer;
    private NavigationView nav;
    /**
     * Window in milliseconds within which a second back press on the home screen exits.
     */
    private final int INTERVALO = 2000;
    /**
     * Stays -1 until a screen has been loaded, and is not changed by ids cargarFragmento does not
     * handle.
     */
    private int FRAGMENTO_ACTUAL = -1;
    private long tiempo=0;
    private AjustesFragment ajustesFragmento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so the theme is in place when the views
        // are inflated.
        Preferencias.setTema(this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.drawer = (DrawerLayout) findViewById(R.id.drawer);
        this.nav = (NavigationView) findViewById(R.id.nav_view);
        this.nav.getMenu().getItem(0).setChecked(true);

        setupToolbar();
        // Firebase allows persistence to be enabled only before the database is first used. A
        // later call, for example on recreation, throws DatabaseException, which is shown as a
        // toast instead of crashing.
        offlineDatabase();
        cargarFragmento(R.id.item_inicio);
        // After a rotation the platform restores the settings fragment by itself; the field points
        // at it again so that recreate and cargarFragmento can remove it.
        ajustesFragmento = (AjustesFragment) getFragmentManager().findFragmentById(R.id.contenido_principal);
        fabDial();
        iniciarPublicidad();
        // Must come after fabDial, because verificarLogin changes the visibility of fb.
        verificarLogin();
    }

    private void offlineDatabase(){
        try{
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        }catch (DatabaseException e){
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    public void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setSubtitle("lee y publica historias.");
        setSupportActionBar(toolbar);

        ActionBarDrawerToggle toggle= new ActionBarDrawerToggle(
                this,this.drawer,toolbar,R.string.app_name,R.string.app_name);

        this.drawer.addDrawerListener(toggle);
        toggle.syncState();

        this.nav.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The drawer closes before dispatching. Logout, login and invite are actions; any
                // other id is treated as a screen to load.
                item.setChecked(true);
                drawer.closeDrawers();
                int id = item.getItemId();
                if(id == R.id.item_salir){
                    salir();
                } else if (id == R.id.item_login){
                    login();
                } else if(id == R.id.item_invitar){
                    invitarAmigos();
                } else {
                    cargarFragmento(id);
                }
                return true;
            }
        });
    }
    private void salir(){
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setCancelable(false);
        b.setTitle("Cerrar Session");
        b.setMessage("Ya no podra seguir publicando historias, solo podra leerlas.");

        b.setPositiveButton("Salir", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Right after sign-out the menus and FAB are reset to the logged-out state.
                FirebaseAuth.getInstance().signOut();
                Toast.makeText(MainActivity.this,"Logout exito.",Toast.LENGTH_SHORT).show();
                verificarLogin();
            }
        });
        b.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {}
        });
        b.create().show();
    }
    private void login(){
        startActivity(new Intent(this,LoginActivity.class));
    }

    private void invitarAmigos(){
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        String texto = getString(R.string.invitacion_amigos);
        i.putExtra(Intent.EXTRA_TEXT,texto);
        i.setType("text/plain");
        // Shows a toast if starting the chooser throws, instead of crashing.
        try {
            startActivity(Intent.createChooser(i,"Invitar amigos:"));
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this,"No hay aplicaciones compatibles",Toast.LENGTH_SHORT).show();
        }
    }
    /*
      VERIFICAR LOGUIN , Y ASI  LEVANTAR LOS MENUS
     */
    private void verificarLogin(){
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if(user == null){
            // no logueado
            nav.getMenu().getItem(1).setVisible(false);
            nav.getMenu().getItem(4).setVisible(false);
            nav.getMenu().getItem(5).setVisible(true);
            fb.setVisibility(View.GONE);
        } else {
            // SI ESTA LOGUEADO
            fb.setVisibility(View.VISIBLE);
            nav.getMenu().getItem(1).setVisible(true);
            nav.getMenu().getItem(4).setVisible(true);
            nav.getMenu().getItem(5).setVisible(false);
        }
    }

    /*
     CARGAR EL FRAGMENTO SEGUN EL ITEM SELECCIONADO
     */
    private void cargarFragmento(int id, String categoria){
        getSupportActionBar().setSubtitle("Lee y publica historias.");
        if (id == R.id.item_inicio){ // SI SELECCIONO INICIO
            this.nav.getMenu().getItem(0).setChecked(true);
            getSupportActionBar().setTitle(getString(R.string.app_name));
            fragmento = new InicioFragment();
        } else if (id == ITEM_HISTORIAS){ // historias de una categoria
            this.nav.getMenu().getItem(0).setChecked(false);
            getSupportActionBar().setTitle(categoria);
            Bundle b = new Bundle();
            b.putString("CATEGORIA",categoria);
            fragmento = new ItemsFragment();
            fragmento.setArguments(b);
        } else if (id == R.id.item_perfil){
            getSupportActionBar().setTitle("Mi Perfil");
            fragmento = new PerfilFragment();
        } else if (id == R.id.item_ajustes){
            this.FRAGMENTO_ACTUAL = id;
            this.ajustesFragmento = new AjustesFragment();
            // Removes the current support fragment first; otherwise it would stay in the container
            // under the settings view.
            if(fragmento != null){
                FragmentManager fm_inicio = getSupportFragmentManager();
                fm_inicio.beginTransaction().remove(fragmento).commit();
            }
            android.app.FragmentManager fm = getFragmentManager();
            android.app.FragmentTransaction fh = fm.beginTransaction();
            fh.replace(R.id.contenido_principal,ajustesFragmento);
            fh.commit();
            fragmento= null;
        } else {
            fragmento= null;
        }
        // Shared step for support fragments: it records the screen, removes any settings fragment
        // from the platform manager, then replaces the content.
        if(this.fragmento != null){
            this.FRAGMENTO_ACTUAL = id;
            if(this.ajustesFragmento != null){
                android.app.FragmentManager f = getFragmentManager();
                f.beginTransaction().remove(ajustesFragmento).commit();
                ajustesFragmento=null;
            }
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.contenido_principal,fragmento);
            ft.commit();
        }
    }
    private void cargarFragmento(int id){
        cargarFragmento(id,null);
    }
    private void fabDial(){
        this.fb = (FabSpeedDial)findViewById(R.id.fab_menu);
        this.fb.setMenuListener(new SimpleMenuListenerAdapter(){
            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                if(menuItem.getItemId() == R.id.item_publicar){
                    startActivity(new Intent(MainActivity.this,PublicarActivity.class));
                }
                return true;
            }
        });
    }
    /*
    BACK PRESSED EN EL FRAGMENT INICIO
     */
    @Override
    public void onBackPressed() {
        // Away from home, back returns home. On home, it exits only when pressed again within
        // INTERVALO. For example, presses at 10000 and 11500 ms exit, because 12000 > 11500, while
        // a second press at 12500 shows the toast again. tiempo starts at 0, so the first press on
        // home always shows the toast.
        if(this.FRAGMENTO_ACTUAL != R.id.item_inicio){
            cargarFragmento(R.id.item_inicio);
        } else {
            if((this.tiempo + this.INTERVALO) > System.currentTimeMillis()){
                super.onBackPressed();
            } else {
                Toast.makeText(this,"Presione otra vez para salir",Toast.LENGTH_SHORT).show();
            }
            // Updated on every home press, so each press opens a new window.
            this.tiempo = System.currentTimeMillis();
        }
    }
    @Override
    public void recreate() {
        android.app.FragmentManager f = getFragmentManager();
        // Removes the settings fragment before recreating. If the application's refresh_tema flag
        // is set, it is cleared and the home item is checked again.
        f.beginTransaction().remove(ajustesFragmento).commit();
        super.recreate();
        Aplicacion app = (Aplicacion) getApplication();
        if(app.refresh_tema){
            app.refresh_tema =false;
            this.nav.getMenu().getItem(0).setChecked(true);
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from another activity such as LoginActivity may have changed the user, so the
        // menus are recomputed.
        verificarLogin();
    }
    /*
     METODO AUXILIAR PARA PUBLICIDAD
     */
    private void iniciarPublicidad(){
        // Initialises the ads SDK, then builds a banner in code and adds it to the publicidad
        // layout.
        MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");

        AdView adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.BANNER);

        AdRequest req = new AdRequest
                .Builder()
                .build();

        adView.loadAd(req);

        LinearLayout pub = (LinearLayout)findViewById(R.id.publicidad);
        pub.addView(adView);
    }

    /*
  Carga las historias de la categoria recibida como tag
   */
    public void abrir_item_inicio(View view) {
        // The view's tag holds the category name; views without a tag do nothing.
        String tag = (String)view.getTag();
        if(tag != null)
            cargarFragmento(ITEM_HISTORIAS, tag);
    }
}
