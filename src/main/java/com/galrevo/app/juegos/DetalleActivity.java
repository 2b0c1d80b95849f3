/*
 * Shows one story's detail screen: author, date and title come from the launching intent's extras,
 * while the cover image and story text are fetched from Firebase Storage and the Realtime
 * Database. A floating button toggles reading aloud, either through a TextToSpeech engine owned by
 * the activity or, when the background-reading preference is on, by handing the text and the
 * story's extras to DetalleServicioTts. The button's tag holds the toggle state, where non-null
 * means reading is active. An interstitial ad is loaded at creation and shown on back navigation
 * if it is ready by then.
 */
package com.galrevo.app.juegos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.galrevo.app.juegos.util.Preferencias;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

public class DetalleActivity extends AppCompatActivity {

    /**
     * Created only when background reading is off; otherwise speech runs in the service and this
     * stays null or holds a shut-down engine.
     */
    private TextToSpeech TTS;
    /**
     * Story id; compared with the id the service stores so the button can open in its stop state.
     */
    private String idH = null;
    /**
     * File name under the "fotos" storage folder, passed on to the service so its notification can
     * reopen this screen.
     */
    private String idFoto = null;
    /**
     * Key under "historias_descripcion" holding the story text, also forwarded to the service.
     */
    private String idDesc = null;
    private TextView autor,fecha,titulo;
    private EditText historia;
    private ImageView portada;
    private Toolbar toolbar;
    private FloatingActionButton btn_leer;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView so whatever it applies is in place
        // before the layout inflates.
        Preferencias.setTema(this,false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle);
        autor = (TextView)findViewById(R.id.tv_autor);
        fecha = (TextView)findViewById(R.id.tv_fecha);
        historia = (EditText)findViewById(R.id.tv_descripcion);
        portada  = (ImageView) findViewById(R.id.portada_historia);
        titulo = (TextView)findViewById(R.id.tv_titulo);
        btn_leer = (FloatingActionButton)findViewById(R.id.fab_leer);
        setupToolbar();
        // Needs the toolbar from setupToolbar, since it sets the toolbar title.
        obtenerDatos();
        iniciarPublicidad();
    }
    private void setupToolbar(){
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.item_detalle_compartir){
                    compartirHistoria();
                }
                // Returning false leaves the click unconsumed, so the share item's action is only
                // what compartirHistoria does.
                return false;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    private void compartirHistoria(){
        Toast.makeText(this,"espere...", Toast.LENGTH_SHORT).show();
        String texto = "https://play.google.com/store/apps/details?id=com.galrevo.app.juegos"+"\n\n"+"*";
        String his = historia.getText().toString();
        // Long stories are cut: for example 1200 characters of text become the first 500 followed
        // by dots and an invitation to download the app.
        if(his.length()>500){
            // Title is wrapped in asterisks and the author in underscores, after the store link
            // and a blank line.
            texto = texto.concat(titulo.getText().toString())
                    .concat("*\nby: _")
                    .concat(autor.getText().toString())
                    .concat("_\n\n")
                    .concat(his.substring(0,500).concat(".....\n\nDescargate la app y sigue leendo."));
        }else
        texto = texto.concat(titulo.getText().toString())
                .concat("*\nby: _")
                .concat(autor.getText().toString())
                .concat("_\n\n")
                .concat(his);

        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, texto);
        i.setType("text/plain");
        // The chooser is started inside try so a launch failure ends in a toast instead of a
        // crash.
        try{
        startActivity(Intent.createChooser(i,"Compartir historia:"));
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this,"No hay aplicaciones compatibles",Toast.LENGTH_SHORT).show();
        }

    }
    private void obtenerDatos(){
        // Expects the extras that the list screen or the service's notification put on the intent;
        // the same keys are rebuilt in speak.
        Bundle b = getIntent().getExtras();
        String aut = b.getString("HAUTOR");
        String fe = b.getString("HFECHA");
        String titul = b.getString("HTITULO");
        idDesc = b.getString("HDESCRIPCION");
        idFoto = b.getString("HFOTO");
        idH = b.getString("HID");

        toolbar.setTitle(titul);
        autor.setText(aut);
        fecha.setText(fe);
        titulo.setText(titul);

        // Both loads are asynchronous, so the text and cover appear later than the extras shown
        // above.
        cargarFoto(idFoto);
        cargarHistoria(idDesc);

        String idListen = Preferencias.idCurrentHistoryListen(this);
        // When the service is reading, or last read, this same story, the tag and icon are set as
        // if reading so the next press calls stopSpeak.
        if(idListen.equals(idH)){
            Toast.makeText(this,"Esta historia se esta escuchando, o fue la ultima en escucharse :)",Toast.LENGTH_SHORT).show();
            btn_leer.setTag("hjhh");
            btn_leer.setImageResource(R.drawable.ic_action_volume_on);
        }

    }
    private void cargarHistoria(String key_descripcion){
        final DatabaseReference ref_desc = FirebaseDatabase.getInstance().getReference("historias_descripcion").child(key_descripcion);
        ref_desc.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String desc = dataSnapshot.getValue(String.class);
                historia.setText(desc);
                // The share menu is inflated only once the text has arrived, so compartirHistoria
                // never runs on an empty story.
                toolbar.inflateMenu(R.menu.detalle_menu);
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(DetalleActivity.this,"no se pudo cargar la historia",Toast.LENGTH_SHORT).show();
            }
        });
    }
    private void cargarFoto(String foto){
        final StorageReference ref = FirebaseStorage.getInstance().getReference("fotos").child(foto);
        ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                // Only success is handled; if the URL fails the cover stays empty, and speak then
                // sends no image to the service.
                Picasso.with(getApplicationContext()).load(uri).into(portada);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause shuts the engine down, so each return to the screen makes a new one.
        iniciarTts();
    }

    @Override
    protected void onPause() {
        if(TTS != null){
            TTS.stop();
            TTS.shutdown();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The ad is shown only if it finished loading; the activity finishes either way.
        if(interstitialAd.isLoaded()){
            interstitialAd.show();

        }
        super.onBackPressed();
    }

    private void iniciarTts(){
        // In background mode no engine is made here, since speak and stopSpeak then talk to the
        // service instead.
        if(!Preferencias.leerEnSegundoPlano(this)){
            TTS = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if(status != TextToSpeech.ERROR){
                        // The language is set only after a non-error init, because the engine is
                        // not usable before onInit runs.
                        TTS.setLanguage(Locale.getDefault());
                    }
                }
            });
        }
    }
    public void leerHistoria(View v){
        // A null tag means idle: the press starts reading, sets the tag and switches the icon; any
        // other tag means reading, so the press stops it.
        if(v.getTag()==null){
            v.setTag("hjhh");
            btn_leer.setImageResource(R.drawable.ic_action_volume_on);
            // Reading starts at the cursor: with the cursor at 120, the text from character 120
            // onward is spoken.
            int index = historia.getSelectionStart();
            String texto = historia.getText().toString();
            if(index>0){
                texto = texto.substring(index);
            }
            // Closing the keyboard also clears focus from the story field.
            cerrarTeclado();
            speak(texto);
        }else{
            stopSpeak();
        }
    }
    private void speak(String texto){
        if(Preferencias.leerEnSegundoPlano(this)){
            Intent i = new Intent(this,DetalleServicioTts.class);
            //Si el servicio estaba corriendo, lo pateamos
            stopService(i);
            // Carries the same extras this activity was started with, plus the text and story id,
            // so the service's notification can reopen this screen intact.
            Bundle bu = new Bundle();
            bu.putString("texto",texto);
            bu.putString("id_historia",idH);
            bu.putString("HAUTOR",autor.getText().toString());
            bu.putString("HDESCRIPCION",idDesc);
            bu.putString("HFECHA",fecha.getText().toString());
            bu.putString("HFOTO",idFoto);
            bu.putString("HTITULO",titulo.getText().toString());
            bu.putString("HID",idH);

            // The cover is sent only once Picasso has filled the view, compressed to JPEG at
            // quality 80 so it fits in the intent.
            if(portada.getDrawable() != null){
                Bitmap bit = ((BitmapDrawable)portada.getDrawable()).getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bit.compress(Bitmap.CompressFormat.JPEG,80,stream);
                byte[] bytes = stream.toByteArray();
                bu.putByteArray("HIMAGEN",bytes);
            }
            i.putExtras(bu);
            startService(i);
            Toast.makeText(this,"iniciando lectura...",Toast.LENGTH_LONG).show();

        }else{
            // The in-activity engine gets a single utterance, so text over 3000 characters is cut:
            // from 4200 characters only the first 3000 are spoken.
            if(texto.length() > 3000){
                Toast.makeText(this,"texto muy largo, leendo una parte.",Toast.LENGTH_SHORT).show();
                // QUEUE_FLUSH drops anything still being spoken, so a new press replaces the
                // previous reading.
                TTS.speak(texto.substring(0,3000), TextToSpeech.QUEUE_FLUSH, null);
            }else{
                TTS.speak(texto, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }
    /**
     * Both branches reset the tag and icon to idle, so the next press starts reading again.
     */
    private void stopSpeak(){
        if(Preferencias.leerEnSegundoPlano(this)){
            Intent i = new Intent(this,DetalleServicioTts.class);
            stopService(i);
            btn_leer.setTag(null);
            btn_leer.setImageResource(R.drawable.ic_action_volume_muted);
        }else{
            TTS.stop();
            btn_leer.setTag(null);
            btn_leer.setImageResource(R.drawable.ic_action_volume_muted);
        }

    }
    public void cerrarTeclado(){
        View view = this.getCurrentFocus();
        if(view != null) {
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            // Flag 0 hides the keyboard with no extra conditions.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    private void iniciarPublicidad(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // A default request with no targeting; the load is asynchronous and isLoaded reports when
        // it finished.
        AdRequest req = new AdRequest.Builder().build();
        interstitialAd.loadAd(req);
    }
}
