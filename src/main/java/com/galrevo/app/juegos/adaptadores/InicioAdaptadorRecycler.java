/*
 * Shows a list of Categoria values as cards inflated from item_inicio. onCreateViewHolder inflates
 * a card and caches its three views in a ViewHolder, and onBindViewHolder fills them from the
 * category at that position. getItemCount reports the list size back to the RecyclerView.
 */
package com.galrevo.app.juegos.adaptadores;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevo.app.juegos.R;
import com.galrevo.app.juegos.modelos.Categoria;

import java.util.List;

/**
 * Cards of the Inicio grid. Each card's tag is its category key, which the card's
 * android:onClick (MainActivity.abrir_item_inicio) opens.
 */
public class InicioAdaptadorRecycler extends RecyclerView.Adapter<InicioAdaptadorRecycler.ViewHolder> {
    /**
     * Shared with the caller, because the constructor stores the reference it receives rather than
     * a copy.
     */
    List<Categoria> categorias;

    public InicioAdaptadorRecycler(List categorias){
        this.categorias = categorias;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false so that the RecyclerView, not the inflater, adds the card, while
        // the parent still supplies its layout parameters.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_inicio, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Categoria c = categorias.get(position);
        // The tag is set on every bind because a recycled card may last have shown another
        // category.
        holder.itemView.setTag(c.id);
        holder.foto.setImageResource(c.foto);
        holder.nombre.setText(c.nombre);
        // For example, a cant of 12 shows as "12 historias".
        holder.cantidad.setText(c.cant + " historias");
    }

    @Override
    public int getItemCount() {
        return categorias.size();
    }

    /**
     * Looks up the card's views once at creation so that binding does not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView foto;
        private TextView nombre, cantidad;
        public ViewHolder(View view){
            super(view);
            foto = (ImageView) view.findViewById(R.id.categoria_foto);
            nombre = (TextView) view.findViewById(R.id.categoria_nombre);
            cantidad = (TextView) view.findViewById(R.id.categoria_cantidad);
        }
    }
}
