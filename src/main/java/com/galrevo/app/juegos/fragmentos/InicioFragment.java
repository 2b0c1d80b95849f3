/*
 * Shows the story categories as a two-column grid with a count of stories for each. On every
 * onStart it rebuilds eight fixed categories and a new adapter, then reads the "historias" node
 * once and writes how many children sit under each category key into the list by position.
 * cargarRecicler must run before listarCantidad2, because the read's callback writes into
 * categorias and refreshes the adapter that rv holds.
 */
package com.galrevo.app.juegos.fragmentos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galrevo.app.juegos.R;
import com.galrevo.app.juegos.adaptadores.InicioAdaptadorRecycler;
import com.galrevo.app.juegos.modelos.Categoria;

import java.util.ArrayList;
import java.util.List;

public class InicioFragment extends Fragment {
    private RecyclerView rv;
    private List categorias;
    //este metodo se crea sobreescribiendo oncreateview de fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_inicio, container, false);

        //el contenedor recyler
        rv=(RecyclerView)v.findViewById(R.id.reciclador);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Order matters here: the counting callback indexes categorias and calls rv.getAdapter(),
        // both set by cargarRecicler.
        cargarRecicler();//esto es para cargar recycler view el 3er paso es GridLayoutManager
        listarCantidad2();
    }

    /**
     * MANEJO DE LAS CATEGORIAS
     */
    private void cargarRecicler(){
        // Rebuilt on every onStart; counts from an earlier start are carried over below, so they
        // stay until the query answers.
        List anteriores = categorias;
        // The capacity of 10 is only a starting size; exactly eight categories are added below.
        categorias=new ArrayList(10);
        //esta data es estadica..
        categorias.add(new Categoria(
                "Terror",
                "terror",R.drawable.terror));

        categorias.add(new Categoria(
                "Comedia",
                "comedia",R.drawable.comedia));
        categorias.add(new Categoria(
                "Aventura",
                "aventura",R.drawable.aventura));
        categorias.add(new Categoria(
                "Fantasia",
                "fantasia",R.drawable.fantasia));
        categorias.add(new Categoria(
                "Romance",
                "romance",R.drawable.romance));
        // The shown name "Cultural" differs from the key "culturales"; that key must match the
        // child name counted in listarCantidad2.
        categorias.add(new Categoria(
                "Cultural",
                "culturales",R.drawable.cultura));
        categorias.add(new Categoria(
                "Ovni",
                "ovni",R.drawable.ovni));
        categorias.add(new Categoria(
                "Otros",
                "otros",R.drawable.otros));
        // Counts are copied by index, so this relies on the categories being added in the same
        // order on each start, e.g. the old count at index 6 (Ovni) goes to the new index 6.
        for(int i=0; anteriores!=null && i<anteriores.size(); i++){
            ((Categoria)categorias.get(i)).cant=((Categoria)anteriores.get(i)).cant;
        }

        //2do paso
        InicioAdaptadorRecycler ad = new InicioAdaptadorRecycler(categorias);//referencia a clase InicioAdaptadorRecycler

        //3er paso
        GridLayoutManager glm = new GridLayoutManager(getContext(),2);//el 2 es por 2 columnas
        //llamamos al contenedor rv
        rv.setLayoutManager(glm);
        //colocar el adaptador
        rv.setAdapter(ad);
        //CON ESTO YA CARGA EL CONTENDOR RV

    }

    /**
     * Positions 0 to 7 here must follow the add order in cargarRecicler; adding or moving a
     * category means changing both methods.
     */
    private void listarCantidad2(){
        //trabajaremos con las referencias
        DatabaseReference referencia= FirebaseDatabase.getInstance().getReference("historias");

        // A single read, not a live listener: stories added or deleted later show up only on the
        // next onStart.
        referencia.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing category node yields a count of 0 rather than an error.
                long terror = dataSnapshot.child("terror").getChildrenCount();
                long comedia = dataSnapshot.child("comedia").getChildrenCount();
                long aventura = dataSnapshot.child("aventura").getChildrenCount();
                long fantasia = dataSnapshot.child("fantasia").getChildrenCount();
                long romance = dataSnapshot.child("romance").getChildrenCount();
                long cultural = dataSnapshot.child("culturales").getChildrenCount();
                long ovni = dataSnapshot.child("ovni").getChildrenCount();
                long otros = dataSnapshot.child("otros").getChildrenCount();

                ((Categoria)categorias.get(0)).cant=terror;
                ((Categoria)categorias.get(1)).cant=comedia;
                ((Categoria)categorias.get(2)).cant=aventura;
                ((Categoria)categorias.get(3)).cant=fantasia;
                ((Categoria)categorias.get(4)).cant=romance;
                ((Categoria)categorias.get(5)).cant=cultural;
                ((Categoria)categorias.get(6)).cant=ovni;
                ((Categoria)categorias.get(7)).cant=otros;
                //refresca el contenedor rv con las cantidades
               rv.getAdapter().notifyDataSetChanged();
            }

            // On a cancelled read the counts keep whatever was carried over from the previous
            // start, and the grid is not refreshed.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
