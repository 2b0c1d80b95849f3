/*
 * Builds the profile screen as a single TextView filled from the Firebase user who is signed in
 * when the view is created. The name, e-mail and phone are each passed through agregar, which
 * skips the empty ones.
 */
package com.galrevo.app.juegos.fragmentos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.galrevo.app.juegos.R;

/**
 * "Mi Perfil": the signed-in user's own details, whichever of them are set.
 */
public class PerfilFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout's root is the TextView itself, so the inflated view is cast and returned
        // directly.
        TextView v = (TextView) inflater.inflate(R.layout.fragment_perfil, container, false);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The drawer only shows this item while signed in.
        if(user != null){
            StringBuilder datos = new StringBuilder();
            agregar(datos, "Nombre", user.getDisplayName());
            agregar(datos, "Correo", user.getEmail());
            agregar(datos, "Telefono", user.getPhoneNumber());
            // With no user this is never reached and the layout's own text stays; a user with no
            // details set gets an empty text.
            v.setText(datos);
        }
        return v;
    }

    /**
     * Appends "nombre: valor" and a newline, and adds nothing for a null or empty value. For
     * example, an account with only a phone yields the single line "Telefono: " followed by the
     * number.
     */
    private void agregar(StringBuilder datos, String nombre, String valor){
        if(!TextUtils.isEmpty(valor)){
            datos.append(nombre).append(": ").append(valor).append('\n');
        }
    }
}
