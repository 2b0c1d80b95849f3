package com.galrevo.app.juegos.adaptadores;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.galrevo.app.juegos.DetalleActivity;
import com.galrevo.app.juegos.PublicarActivity;
import com.galrevo.app.juegos.R;
import com.galrevo.app.juegos.modelos.Historia;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter for the story cards of one category. Each card's toolbar keeps its story as the tag, and
 * only the story's owner gets delete and edit.
 */
public class HistoriasAdaptadaorRecycler extends RecyclerView.Adapter<HistoriasAdaptadaorRecycler.ViewHolder> {
    List<Historia> historias;
    private Context ctx;
    private StorageReference storage;
    /**
     * Read once in the constructor, so a sign-in or sign-out after this adapter is built is not
     * seen here.
     */
    private String uid="";
    /**
     * Also the key under "historias" that deletion removes from, and it goes to the edit and
     * detail screens as HCATEGORIA.
     */
    private String categoria;//categoria donde se quiere eliminar o editar como parametro

    public HistoriasAdaptadaorRecycler(List historias, Context c,String categoria){

        this.historias = historias;
        this.categoria=categoria;
        this.ctx=c;
        // Every story image is looked up under "fotos" by the story's foto value.
        storage = FirebaseStorage.getInstance().getReference("fotos");
        FirebaseUser user= FirebaseAuth.getInstance().getCurrentUser();//con esto obtenemos los datos del usuario que inicia sesion
        if(user!=null){
            uid=user.getUid();
        }
    }

    @Override
    public void onBindViewHolder(final HistoriasAdaptadaorRecycler.ViewHolder holder, int position) {
        // The tag holds the story bound now, so the click listener reads the current story rather
        // than the one it captured.
        final Historia h = historias.get(position);
        holder.toolbar.setTag(h);
        holder.toolbar.setTitle(h.titulo);
        holder.toolbar.setSubtitle(h.autor);
        //menu de tres puntos de la tarjeta
        holder.toolbar.inflateMenu(R.menu.cardview_menu);
        // Owner items are added by title, and the click handler matches these exact strings.
        // Renaming one means changing both places.
        if(isPropiaHistoria(h.idusuario)){
            //solo el autor puede eliminar o editar
            holder.toolbar.getMenu().add("Eliminar");
            holder.toolbar.getMenu().add("Editar");
        }




        //asignando los eventos en los items del menu
        holder.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Read from the tag, not the captured h, so the action targets whatever story this
                // holder currently shows.
                Historia h = (Historia) holder.toolbar.getTag();
                Bundle b = new Bundle();

                b.putString("HAUTOR",h.autor);
                b.putString("HDESCRIPCION",h.descripcion);
                b.putString("HFECHA",h.fecha);
                b.putString("HFOTO",h.foto);
                b.putString("HTITULO",h.titulo);
                b.putString("HID",h.id);
                // The category comes from the adapter, not from the story.
                b.putString("HCATEGORIA",categoria);
                //compara el titulo del boton presionado
                if(item.getTitle().equals("Eliminar")){
                    //eliminar
                    confirmareliminacion(h);//el objeto elemina referencias de la iamgen y el texto
                }else if(item.getTitle().equals("Editar")){
                    //publicaractividad
                    Intent i = new Intent(ctx,PublicarActivity.class);
                    i.putExtras(b);//agrega los datos de la historia
                    ctx.startActivity(i);//inicia PublicarActivity para editar
                }else{
                    //detalleactivity
                    Intent i = new Intent(ctx,DetalleActivity.class);
                    // Any item that is not Eliminar or Editar opens the detail screen with the
                    // same bundle. This includes every item from cardview_menu.
                    i.putExtras(b);
                    ctx.startActivity(i);

                }

                // Every item click is reported as handled.
                return true;
            }
        });
        // The URL is fetched asynchronously. Only success is handled, so the view is cleared first:
        // a failed lookup leaves the card without a picture, not with the last story's.
        Picasso.with(ctx).cancelRequest(holder.imagen);
        holder.imagen.setImageDrawable(null);
        storage.child(h.foto).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                // A late answer for a story that this holder no longer shows is dropped.
                if(holder.toolbar.getTag() == h)
                Picasso.with(ctx)
                        .load(uri)
                        .into(holder.imagen);
            }
        });


    }

    /**
     * A null h_uid gives false, because equals(null) is false.
     */
    private boolean isPropiaHistoria(String h_uid) {
        //si la historia contiene el mismo uid del usuario actual mostrara
        return uid.equals(h_uid);
    }

    /**
     * Deletion runs only from the positive button. Cancel just closes the dialog.
     */
    private void confirmareliminacion(final Historia h) {
        AlertDialog.Builder b = new AlertDialog.Builder(ctx);
        b.setTitle("Eliminar historia");
        b.setMessage("La historia sera eliminada");

        b.setPositiveButton("eliminar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //aca se elimina
                eliminarHistoria(h);
            }
        });
        b.setNegativeButton("cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        b.create().show();//esto es para mostrar el mensaje creado

    }
    /**
     * Deletion is a chain: the story node, then its description, then its photo. Each step starts
     * only when the one before it succeeded.
     */
    private  void eliminarHistoria(final Historia h){
        // This toast appears before any removal starts, whatever the outcome.
        Toast.makeText(ctx,"eliminado la historia...",Toast.LENGTH_LONG).show();
        DatabaseReference referencia= FirebaseDatabase.getInstance()
                .getReference("historias");
        // The removed path is historias/<categoria>/<id>.
        referencia.child(categoria).child(h.id).removeValue()
        .addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
               if(task.isSuccessful()){

                   //historia se elimino
                   eliminarDescripcion(h.descripcion,h.foto);
                   // Removed from the backing list by equals, and the view refreshed at once, so a
                   // later failure in the chain leaves no stale row.
                   historias.remove(h);
                   notifyDataSetChanged();
               }else{
                   //se produjo algun error
                   Toast.makeText(ctx,"no se pudo eliminar la historia",Toast.LENGTH_SHORT).show();
               }
            }
        });

    }

    /**
     * The story's descripcion value is the key under historias_descripcion.
     */
    private void eliminarDescripcion(final String id_descripcion, final String id_foto) {
        FirebaseDatabase.getInstance().getReference("historias_descripcion")
                .child(id_descripcion).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                            if(task.isSuccessful()){
                                //se elimino
                                eliminarFoto(id_foto);
                            }else {
                                //no eliminar
                                Toast.makeText(ctx, "no se pudo eliminar descripcion", Toast.LENGTH_SHORT).show();

                            }
                    }
                });
    }

    /**
     * Both outcomes refresh the list, because the story was already taken out of the list before
     * this runs.
     */
    private void eliminarFoto(String idFoto) {
        StorageReference storage = FirebaseStorage.getInstance().getReference("fotos");
        storage.child(idFoto).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if(task.isSuccessful()){
                            //se elimino
                    notifyDataSetChanged();//refrescar la lista
                    Toast.makeText(ctx, "Historia eliminada", Toast.LENGTH_SHORT).show();
                }else{
                    notifyDataSetChanged();
                    Toast.makeText(ctx,"no se pudo eliminar foto",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return historias.size();
    }

    /**
     * onBindViewHolder inflates the menu and adds owner items on every bind, so a reused holder
     * must start empty.
     */
    @Override
    public void onViewRecycled(ViewHolder holder) {
        holder.toolbar.getMenu().clear();//limpiar el menu cuando se recicla sino al refrescar se duplicara
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v= LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_historias,viewGroup,false);
        return new ViewHolder(v);
    }

    /**
     * Looks up the card toolbar and image once, when the holder is created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView imagen;
        private Toolbar toolbar;
        public ViewHolder(View view){
            super(view);
            toolbar=(Toolbar)view.findViewById(R.id.toolbarCard);
            imagen=(ImageView)view.findViewById(R.id.historia_imagen);
        }

    }



}
