/*
 * Checks the story flows against the database and storage the app writes to: listing a category,
 * author-only menu items, deleting, editing, publishing with its validations, and the detail
 * screen with sharing. leer and hayFoto read back what the app stored, so the assertions check the
 * saved data as well as the screen.
 */
package com.galrevo.app.juegos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.galrevo.app.juegos.modelos.Historia;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class HistoriasTest extends Base {

    /**
     * A one-element array holds the snapshot because the anonymous listener cannot assign a local.
     * idle delivers the callback before returning, and the result is null if it never fired or was
     * cancelled.
     */
    static DataSnapshot leer(String ruta) {
        final DataSnapshot[] r = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(ruta).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { r[0] = s; }
            public void onCancelled(DatabaseError e) { }
        });
        idle();
        return r[0];
    }

    static boolean hayFoto(String foto) {
        // Reads isSuccessful straight away, so it counts on the storage task being complete when
        // it is returned.
        return FirebaseStorage.getInstance().getReference("fotos").child(foto).getDownloadUrl().isSuccessful();
    }

    @Test
    public void categoriaListaSusHistorias() throws InterruptedException {
        guardar("terror", "Uno", "otro", "a");
        String dos = guardar("terror", "Dos", "otro", "b");
        guardar("ovni", "Tres", "otro", "c");
        // Three stories are saved but only two in terror, so the subtitle counts 2 and the ovni
        // story stays out of the list.
        MainActivity a = abrir("terror");
        assertEquals("terror", a.getSupportActionBar().getTitle());
        assertEquals("2 historias", a.getSupportActionBar().getSubtitle());
        assertEquals(2, ((RecyclerView) vista(a, R.id.reciclador)).getAdapter().getItemCount());
        assertEquals("Uno", tarjeta(a, 0).getTitle());
        assertEquals("Autor Dos", tarjeta(a, 1).getSubtitle());
        ViewGroup card = (ViewGroup) tarjeta(a, 0).getParent();
        // The first card's photo must load through the key.jpg name that guardar stored.
        assertTrue(esperarImagen((ImageView) card.findViewById(R.id.historia_imagen)));
        // A card reused for a story without a photo before the last one's lookup answered.
        FirebaseStorage.getInstance().getReference("fotos").child(dos + ".jpg").delete();
        RecyclerView rv = vista(a, R.id.reciclador);
        // Binding one new holder to position 0 and then position 1 starts a photo lookup for each.
        // The card now shows the second story, whose photo was just deleted, so no image may
        // appear even when the first lookup answers.
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, 0);
        rv.getAdapter().bindViewHolder(h, 1);
        assertFalse(esperarImagen((ImageView) h.itemView.findViewById(R.id.historia_imagen)));
    }

    @Test
    public void soloElAutorPuedeEliminarYEditar() {
        // Signing in first makes "Mia" belong to the current user and "Ajena" to someone else.
        String uid = entrar();
        guardar("terror", "Mia", uid, "a");
        String ajena = guardar("terror", "Ajena", "otro", "b");
        MainActivity a = abrir("terror");
        assertNotNull(tarjeta(a, 0).getMenu().findItem(R.id.item_leer));
        // The author's card carries three menu items, while the other story's card has only one,
        // Leer.
        assertEquals(3, tarjeta(a, 0).getMenu().size());
        assertEquals(1, tarjeta(a, 1).getMenu().size());
        tocar(tarjeta(a, 1), "Leer");
        // The detail intent carries the title, the story id and the category as HTITULO, HID and
        // HCATEGORIA.
        Intent i = siguiente(a);
        assertEquals(DetalleActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("Ajena", i.getStringExtra("HTITULO"));
        assertEquals(ajena, i.getStringExtra("HID"));
        assertEquals("terror", i.getStringExtra("HCATEGORIA"));
    }

    @Test
    public void eliminarBorraRegistroDescripcionYFoto() {
        String id = guardar("romance", "Mia", entrar(), "a");
        MainActivity a = abrir("romance");
        tocar(tarjeta(a, 0), "Eliminar");
        // Confirms the deletion dialog. The record, its description and its photo must all be
        // gone, and the list must be empty.
        responder(DialogInterface.BUTTON_POSITIVE);
        assertNull(leer("historias/romance/" + id).getValue(Historia.class));
        assertNull(leer("historias_descripcion/" + id).getValue(String.class));
        assertFalse(hayFoto(id + ".jpg"));
        assertEquals(0, ((RecyclerView) vista(a, R.id.reciclador)).getAdapter().getItemCount());
        assertEquals("Historia eliminada", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editarCargaYGuardaLaHistoria() {
        String id = guardar("terror", "Mia", entrar(), "texto viejo");
        MainActivity a = abrir("terror");
        tocar(tarjeta(a, 0), "Editar");
        // Editar starts PublicarActivity, built here from that intent, and it loads the existing
        // description into the story field.
        PublicarActivity p = Robolectric.buildActivity(PublicarActivity.class, siguiente(a)).setup().get();
        idle();
        assertEquals("texto viejo", texto(p, R.id.et_historia));
        escribir(p, R.id.et_titulo, "Nueva");
        escribir(p, R.id.et_autor, "Yo");
        escribir(p, R.id.et_historia, "texto nuevo");
        vista(p, R.id.btn_publicar).performClick();
        idle();
        Historia h = leer("historias/terror/" + id).getValue(Historia.class);
        assertEquals("Nueva", h.titulo);
        assertEquals("Yo", h.autor);
        // The date is still the one guardar set, so editing keeps the original date.
        assertEquals("01/02/2026 10:00", h.fecha);
        assertEquals("texto nuevo", leer("historias_descripcion/" + h.descripcion).getValue(String.class));
        assertTrue(p.isFinishing());
    }

    @Test
    public void publicarValidaYGuardaTodo() throws Exception {
        entrar();
        MainActivity a = main().get();
        ((ViewGroup) vista(a, R.id.fab_menu)).getChildAt(0).performClick();
        PopupMenu pm = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(pm).getOnMenuItemClickListener().onMenuItemClick(pm.getMenu().findItem(R.id.item_publicar));
        PublicarActivity p = Robolectric.buildActivity(PublicarActivity.class, siguiente(a)).setup().get();
        // Back asks for confirmation, and the negative answer keeps the screen open.
        p.onBackPressed();
        responder(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(p.isFinishing());
        vista(p, R.id.btn_publicar).performClick();
        // Empty fields are rejected before the image is checked.
        assertEquals("Llene los campos vacios", ShadowToast.getTextOfLatestToast());
        // The spaces around " Ana " must be trimmed in the stored author, as asserted below.
        escribir(p, R.id.et_autor, " Ana ");
        escribir(p, R.id.et_titulo, "Nueva");
        escribir(p, R.id.et_historia, "Habia una vez");
        vista(p, R.id.btn_publicar).performClick();
        assertEquals("Seleccione una imagen.", ShadowToast.getTextOfLatestToast());
        vista(p, R.id.btn_imagen).performClick();
        Intent pick = siguiente(p);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        File f = File.createTempFile("foto", ".jpg");
        // With invalid image data disallowed, the empty temp file fails to decode, so publishing
        // shows "Foto invalida" while category 7 is chosen.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        ((Spinner) vista(p, R.id.categoria)).setSelection(7);
        vista(p, R.id.btn_publicar).performClick();
        idle();
        assertTrue(ShadowToast.showedToast("Foto invalida"));
        ShadowBitmapFactory.setAllowInvalidImageData(true);
        ((Spinner) vista(p, R.id.categoria)).setSelection(0);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        vista(p, R.id.btn_publicar).performClick();
        assertEquals("Seleccione una categoria", ShadowToast.getTextOfLatestToast());
        ((Spinner) vista(p, R.id.categoria)).setSelection(8);
        vista(p, R.id.btn_publicar).performClick();
        idle();
        DataSnapshot otros = leer("historias/otros");
        assertEquals(1, otros.getChildrenCount());
        Historia h = otros.getChildren().iterator().next().getValue(Historia.class);
        assertEquals("Nueva", h.titulo);
        assertEquals("Ana", h.autor);
        assertEquals("Habia una vez", leer("historias_descripcion/" + h.descripcion).getValue(String.class));
        // The photo name in the stored record must exist in storage.
        assertTrue(hayFoto(h.foto));
        assertTrue(p.isFinishing());
    }

    @Test
    public void detalleMuestraYCompartePocoTexto() throws InterruptedException {
        // Uses 500 a's then "bbb". The whole text shows on screen, but sharing cuts it to the
        // first 500 characters plus "....."; the "ab" check proves no b got through.
        String largo = letras('a', 500) + "bbb";
        DetalleActivity d = detalle(largo).get();
        assertEquals(largo, texto(d, R.id.tv_descripcion));
        assertEquals("Autor Larga", texto(d, R.id.tv_autor));
        assertEquals("01/02/2026 10:00", texto(d, R.id.tv_fecha));
        assertTrue(esperarImagen((ImageView) vista(d, R.id.portada_historia)));
        ((Toolbar) vista(d, R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_detalle_compartir, 0);
        // The send intent is wrapped in a chooser, so the real one is taken from its EXTRA_INTENT.
        Intent envio = siguiente(d).getParcelableExtra(Intent.EXTRA_INTENT);
        String compartido = envio.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(compartido.contains("*Larga*\nby: _Autor Larga_\n\n" + largo.substring(0, 500) + "....."));
        assertFalse(compartido.contains("ab"));
        d.onBackPressed();
        assertTrue(d.isFinishing());
    }
}
