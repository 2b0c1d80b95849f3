/*
 * Lets a signed-in user publish a new story, or edit an existing one, in Firebase. For a new
 * story, publicar checks the form and subirHistoria writes the story under historias/<category>
 * and its text under historias_descripcion. Once the story write succeeds, subirFoto uploads the
 * picked gallery image, shrunk by comprimirImagen, to fotos/<key>.jpg. When the launching intent
 * carries extras, the activity switches to edit mode: it fills the form from them and from the
 * stored text, locks image and category, and subirHistoriaEditada updates title, author and text
 * in sequence. Inputs are disabled while uploads run and re-enabled on any failure;
 * publicada_exito lets the final onBackPressed close without the confirm dialog.
 */
package com.galrevo.app.juegos;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.galrevo.app.juegos.modelos.Historia;
import com.galrevo.app.juegos.util.Preferencias;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class PublicarActivity extends AppCompatActivity {

    private EditText autor, titulo, historia;
    private Spinner categoria;
    private Button btn_imagen,btn_publicar;
    /**
     * Request code for the gallery pick; onActivityResult accepts a result only when it matches.
     */
    private final int GALERIA = 1;
    /**
     * Set only by a successful gallery pick; publicar refuses a new story while it is null.
     */
    private Uri uriFoto;
    private FirebaseUser user;
    /**
     * publicada_exito is set only after a full successful upload or edit, and makes onBackPressed
     * skip the confirm dialog. isEditar is set once by getEditarIntent.
     */
    private boolean publicada_exito = false,isEditar=false;
    /**
     * All three are filled only in edit mode, from the launching intent's extras.
     */
    private String id_historia_to_edit=null,id_historiaDesc_to_edit=null,categoria_historia_to_edit=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Preferencias.setTema(this,false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publicar);
        user = FirebaseAuth.getInstance().getCurrentUser();

        autor = (EditText) findViewById(R.id.et_autor);
        titulo = (EditText) findViewById(R.id.et_titulo);
        historia = (EditText) findViewById(R.id.et_historia);
        categoria = (Spinner) findViewById(R.id.categoria);
        btn_imagen = (Button) findViewById(R.id.btn_imagen);
        btn_publicar = (Button) findViewById(R.id.btn_publicar);

        // The activity expects a signed-in user; user is also read in publicar for its uid.
        autor.setText(user.getDisplayName());
        // The first entry is a placeholder. publicar rejects any selection starting with
        // "Seleccione" for new stories, and getCategoria maps the other labels to lowercase node
        // names.
        String[] cats = {"Seleccione...", "Terror","Comedia","Aventura", "Fantasia", "Romance", "Culturales", "Ovni", "Otros"};
        ArrayAdapter<String> ad = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, cats);
        categoria.setAdapter(ad);

        // Runs after the views are bound and autor is prefilled, because edit mode overwrites
        // autor and disables the spinner.
        getEditarIntent();

    }

    public void seleccionarFoto(View view) {
        // In edit mode the stored image is kept, so picking a new one is refused.
        if(isEditar){
            Toast.makeText(this,"No disponible para editar",Toast.LENGTH_SHORT).show();
        }
        else {
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, GALERIA);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled pick leaves uriFoto as it was, so an earlier choice survives.
        if(data != null && requestCode == GALERIA && resultCode == RESULT_OK) {
            uriFoto = data.getData();
        }
    }


    public void publicar(View view) {

        String aut = autor.getText().toString(), tit = titulo.getText().toString(),descrip=historia.getText().toString();
        String cate = categoria.getSelectedItem().toString();

        // The emptiness check runs on untrimmed text; trimming happens only after it passes.
        if(!TextUtils.isEmpty(aut) && !TextUtils.isEmpty(tit) && !TextUtils.isEmpty(descrip)) {
            if (uriFoto == null && !isEditar) {
                Toast.makeText(this, "Seleccione una imagen.", Toast.LENGTH_SHORT).show();
            } else {
                if(isEditar){
                    Toast.makeText(this,"Se mantendra la imagen original.",Toast.LENGTH_SHORT).show();
                }
                // In edit mode categoria_historia_to_edit is non-null, so the locked placeholder
                // selection still passes and the stored category is used instead of the spinner.
                if(!cate.startsWith("Seleccione") || categoria_historia_to_edit!=null) {

                    // For example, "Fantasia" becomes "fantasia". The placeholder gives null,
                    // which the next check lets through only in edit mode.
                    cate = getCategoria(cate);
                    if(cate!=null || categoria_historia_to_edit!=null) {

                        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                        String fecha = f.format(new Date());
                        descrip = descrip.trim();
                        aut = aut.trim();
                        tit = tit.trim();
                        Historia h = new Historia(tit, fecha, aut, user.getUid());

                        // Disabling the form before the asynchronous writes blocks a second
                        // submission. Every failure callback re-enables it.
                        habilitarCampos(false);

                        if(isEditar){
                            subirHistoriaEditada(h,categoria_historia_to_edit,descrip);
                        }
                        else{
                            Toast.makeText(this, "Subiendo...", Toast.LENGTH_SHORT).show();
                            subirHistoria(h,cate,descrip);
                        }

                    }
                }
                else{
                    Toast.makeText(this,"Seleccione una categoria",Toast.LENGTH_SHORT).show();
                }
            }
        }
        else {
            Toast.makeText(this,"Llene los campos vacios",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Matches the eight category labels exactly, ignoring case, and returns the lowercase node
     * name. Anything else, including "Seleccione...", returns null.
     */
    private String getCategoria(String categoria){
        return
                categoria.equalsIgnoreCase("terror")?"terror":
                        categoria.equalsIgnoreCase("comedia")?"comedia":
                                categoria.equalsIgnoreCase("aventura")?"aventura":
                                        categoria.equalsIgnoreCase("fantasia")?"fantasia":
                                                categoria.equalsIgnoreCase("romance")?"romance":
                                                        categoria.equalsIgnoreCase("culturales")?"culturales":
                                                                categoria.equalsIgnoreCase("ovni")?"ovni":
                                                                        categoria.equalsIgnoreCase("otros")?"otros":
                                                                                null;
    }


    private void subirHistoria(Historia h,String categori,String descripcion) {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        final DatabaseReference ref = db.getReference("historias").child(categori);
        DatabaseReference ref_desc = db.getReference("historias_descripcion");
        // The key is generated locally without writing anything. It names the description node
        // historias_descripcion/<key> and the photo file <key>.jpg, and is stored in the story so
        // readers can find both.
        String key = ref.push().getKey();
        final String key_foto = key.concat(".jpg");
        h.descripcion=key;
        h.setFoto(key_foto);

        // The photo upload starts only after this story write succeeds. On failure the form is
        // unlocked so the user can retry.
        ref.push().setValue(h).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if(task.isSuccessful()){
                    subirFoto(key_foto);
                    Toast.makeText(PublicarActivity.this, "Subiendo foto...", Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(PublicarActivity.this, "Error", Toast.LENGTH_SHORT).show();
                    habilitarCampos(true);
                }
            }
        });

        // Issued straight away, independent of the story write's outcome, and with no completion
        // listener.
        ref_desc.child(key).setValue(descripcion);

    }


    private void subirFoto(String idFoto) {

        StorageReference storage = FirebaseStorage.getInstance().getReference().child("fotos").child(idFoto);
        // 512 is the minimum side length kept after subsampling. A null result means the image
        // could not be opened or decoded.
        byte[] foto = comprimirImagen(uriFoto,512);

        if(foto == null) {
            Toast.makeText(this,"Foto invalida",Toast.LENGTH_SHORT).show();
            habilitarCampos(true);
        }
        else {

            // On success the flag is set first, so the following onBackPressed finishes the
            // activity without asking.
            UploadTask up = storage.putBytes(foto);
            up.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                    if(task.isSuccessful()) {
                        Toast.makeText(PublicarActivity.this, "publicacion completa subida", Toast.LENGTH_SHORT).show();
                        publicada_exito = true;
                        onBackPressed();
                    }
                    else{
                        Toast.makeText(PublicarActivity.this, "Foto NO subida", Toast.LENGTH_SHORT).show();
                        habilitarCampos(true);
                    }
                }
            });
        }
    }



    private void habilitarCampos(boolean habilitado) {
        btn_imagen.setEnabled(habilitado);
        btn_publicar.setEnabled(habilitado);
        autor.setEnabled(habilitado);
        titulo.setEnabled(habilitado);
        historia.setEnabled(habilitado);
        categoria.setEnabled(habilitado);
    }

    /**
     * Decodes twice. The first pass reads only the dimensions and allocates no pixels. The second
     * decodes with the chosen sample size, and the result is re-encoded as JPEG at quality 90.
     * Returns null on an IOException or an undecodable file.
     */
    private byte[] comprimirImagen(Uri uri, final int size) {
        byte[] bs=null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, o);
            in.close();

            // For example, with a 2000x1500 image and size 512: 1000 and 750 are both at least
            // 512, so scale becomes 2. Then 500 is below 512, so the loop stops and the decode
            // yields about 1000x750.
            int w_temp = o.outWidth, h_temp = o.outHeight;
            int scale = 1;

            // Halve the sample size while both sides stay at or above the target size
            while(true){
                if(w_temp / 2 >= size && h_temp / 2 >= size){
                    w_temp /= 2;
                    h_temp /= 2;
                    scale *= 2;
                }
                else{
                    break;
                }
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // scale only ever doubles from 1, so it is always a power of two.
            o2.inSampleSize = scale;

            in = getContentResolver().openInputStream(uri);
            Bitmap b = BitmapFactory.decodeStream(in, null, o2);
            in.close();
            // A file that is not an image decodes to null, which subirFoto reports.
            if(b == null) return null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            bs = baos.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return bs;
    }


    @Override
    public void onBackPressed() {
        // After a successful publish or edit this closes directly; otherwise the user must confirm
        // discarding the form.
        if (publicada_exito) {
            super.onBackPressed();
        }
        else {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            // Not cancelable, so the user must choose. "No" only dismisses the dialog and leaves
            // the activity open.
            b.setCancelable(false);
            b.setTitle("Cancelar publicacion?");
            b.setMessage("Los campos que haya llenado no se guardaran");
            b.setPositiveButton("Si",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PublicarActivity.super.onBackPressed();
                }
            });
            b.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            b.create().show();
        }
    }

    private void getEditarIntent(){
        Intent i = getIntent();
        Bundle b = i.getExtras();
        // Any extras at all switch to edit mode. A missing key yields a null string for that
        // field.
        if(b!=null){
            isEditar=true;
            categoria.setEnabled(false);
            String autorr=i.getStringExtra("HAUTOR");
            String tituloo=i.getStringExtra("HTITULO");
            categoria_historia_to_edit =i.getStringExtra("HCATEGORIA");
            id_historiaDesc_to_edit = i.getStringExtra("HDESCRIPCION");
            id_historia_to_edit = i.getStringExtra("HID");
            autor.setText(autorr);
            titulo.setText(tituloo);
            obtenerHistoriaToEdit();
        }
    }


    private void obtenerHistoriaToEdit(){
        DatabaseReference ref_desc = FirebaseDatabase.getInstance().getReference("historias_descripcion").child(id_historiaDesc_to_edit);
        // Reads the stored text once and fills the story field when it arrives, replacing anything
        // typed meanwhile. A cancelled read leaves the field as it was.
        ref_desc.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String desc=dataSnapshot.getValue(String.class);
                historia.setText(desc);
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Changes only titulo and autor on the existing story node, so its other stored fields stay
     * untouched. The text is then replaced.
     */
    private void subirHistoriaEditada(Historia h,String cat,final String desc){
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        final DatabaseReference ref = db.getReference("historias").child(cat).child(id_historia_to_edit);
        final DatabaseReference ref_desc = db.getReference("historias_descripcion").child(id_historiaDesc_to_edit);
        h.descripcion=id_historiaDesc_to_edit;

        HashMap<String,Object> map = new HashMap<>();
        map.put("titulo",h.titulo);
        map.put("autor",h.autor);

        ref.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if(task.isSuccessful()){

                    // Chained inside the first callback, so the text is written only after the
                    // title and author update succeeds.
                    ref_desc.setValue(desc).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if(task.isSuccessful()){
                                Toast.makeText(PublicarActivity.this, "publicacion actualizada", Toast.LENGTH_SHORT).show();
                                publicada_exito=true;
                                onBackPressed();
                            }
                            else{
                                Toast.makeText(PublicarActivity.this, "Error", Toast.LENGTH_SHORT).show();
                                habilitarCampos(true);
                            }
                        }
                    });

                }
                else{
                    Toast.makeText(PublicarActivity.this, "Error :(", Toast.LENGTH_SHORT).show();
                    habilitarCampos(true);
                }
            }
        });
    }
}
