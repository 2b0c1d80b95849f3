package com.galrevo.app.juegos.fragmentos;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.galrevo.app.juegos.R;
import com.galrevo.app.juegos.util.Aplicacion;

/**
 * Settings: the theme (TEMA_APP, read by Preferencias.setTema) and background reading
 * (LEER_SEGUNDO_PLANO, read by Preferencias.leerEnSegundoPlano).
 */
public class AjustesFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.ajustes);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A new theme only applies to views inflated after setTema, so the activity is built again.
        if("TEMA_APP".equals(key)){
            ((Aplicacion) getActivity().getApplication()).refresh_tema = true;
            getActivity().recreate();
        }
    }
}
