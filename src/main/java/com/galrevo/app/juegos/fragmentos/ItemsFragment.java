package com.galrevo.app.juegos.fragmentos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galrevo.app.juegos.R;
import com.galrevo.app.juegos.adaptadores.HistoriasAdaptadaorRecycler;
import com.galrevo.app.juegos.modelos.Historia;

import java.util.ArrayList;
import java.util.List;

/**
 * List of stories for the category given in the "CATEGORIA" argument.
 */
public class ItemsFragment extends Fragment {
    private RecyclerView rv;
    private SwipeRefreshLayout refrescador;
    /**
     * Set only after a successful read. Later onStart calls on this instance skip reloading.
     */
    private boolean cargado = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_items, container, false);
        rv=(RecyclerView)v.findViewById(R.id.reciclador);
        refrescador=(SwipeRefreshLayout)v.findViewById(R.id.refrescador);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(cargado==false){
            refresco();
            cargarRecicler();
        }

    }

    private void refresco() {
        // The spinner shows until the read callback hides it.
        refrescador.setRefreshing(true);
        // Pull-to-refresh only hides the spinner; it does not query again.
        refrescador.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                    refrescador.setRefreshing(false);
            }
        });

    }

    private void cargarRecicler() {
        // The arguments must hold "CATEGORIA". It is the key under historias and is passed on to
        // the adapter.
        String categoria = getArguments().getString("CATEGORIA");
        obtenerHistorias(categoria);

    }

    private void obtenerHistorias(String categoria) {
        //obtenemos las referenciias
        List historias = new ArrayList();
        // The adapter shares this list object, and the callback fills it in place.
        HistoriasAdaptadaorRecycler ad = new HistoriasAdaptadaorRecycler(historias,getContext(),categoria);//la referenci a la clase adaptador
        //precisamos ya un recycler
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        rv.setLayoutManager(llm);
        rv.setAdapter(ad);
        //ya se creo el recycler en este punto es que ya alimentar nuestro recycler

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("historias").child(categoria);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                //cuenta cuantas historias existen para mostrarlo en el toolbar
                int c=0;

                //borra los registros ara que el contador comienze a mostrar el nuevo
                historias.clear();
                for(DataSnapshot snap:dataSnapshot.getChildren()){
                    Historia h = snap.getValue(Historia.class);//por el nombre de tu tabla
                    // The id is not part of the stored value. It comes from the child key and
                    // later forms the delete path.
                    h.id=snap.getKey();//snap.getKey(); nos manda el id de la historia
                    historias.add(h);
                    c=c+1;
                }
                ad.notifyDataSetChanged();//refrescar
                // The callback can arrive after the fragment has left its activity.
                if(getActivity()!=null){
                    //es para modificar el subtitulo del toolbar con la cantidad de historias
                    Toolbar t=(Toolbar) getActivity().findViewById(R.id.toolbar);
                    t.setSubtitle(c +" historias");
                }
                refrescador.setRefreshing(false);// diccha vez que refresque el elementos oculte el spin
                // Only reached on data. onCancelled leaves this false, so the next onStart reads
                // again.
                cargado=true;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                refrescador.setRefreshing(false);
                if(getActivity()!=null){
                    Toast.makeText(getActivity(),"no se pudieron cargar las historias",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
