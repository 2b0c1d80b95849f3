/*
 * Shows the email login screen by inflating its layout without attaching it, leaving the fragment
 * manager to add it; the class keeps no state and has no logic of its own.
 */
package com.galrevo.app.juegos.fragmentos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrevo.app.juegos.R;

public class LoginCorreoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login_correo, container, false);
    }

}
