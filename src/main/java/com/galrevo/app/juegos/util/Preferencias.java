/*
 * Static helpers over the default SharedPreferences file: one applies a theme picked by the stored
 * TEMA_APP string, one reads the LEER_SEGUNDO_PLANO boolean, and an overloaded setter and getter
 * store and read ID_CURRENT_HISTORY_LISTEN. Every method reads or writes that same file, so key
 * strings must match wherever else the app touches them.
 */
package com.galrevo.app.juegos.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galrevo.app.juegos.R;

public class Preferencias {



    /**
     * setTheme only affects views inflated afterwards, so call this before the content is set.
     */
    public static void setTema(Context ctx , boolean transLucido){
        String idTema = PreferenceManager.getDefaultSharedPreferences(ctx).getString("TEMA_APP", "");

        // If transLucido is true, or the stored value is empty or anything other than 0 to 6, no
        // theme is set and the context keeps its current one.
        if (!transLucido){
        if(idTema.equals("0")){
            ctx.setTheme(R.style.AppTheme);
        }else{
            if(idTema.equals("1")){
                ctx.setTheme(R.style.AppThemeDark);
            }else{
                if(idTema.equals("2")){
                    ctx.setTheme(R.style.AppThemeDarkAmoled);
                }else{
                    if(idTema.equals("3")){
                        ctx.setTheme(R.style.AppThemeRojo);
                    }else{
                        if(idTema.equals("4")){
                            ctx.setTheme(R.style.AppThemeRosa);
                        }else{
                            if(idTema.equals("5")){
                                ctx.setTheme(R.style.AppThemeCeleste);
                            }else{
                                if(idTema.equals("6")){
                                    ctx.setTheme(R.style.AppThemeVerde);
                                }
                            }
                        }
                    }
                }
            }

            }
        }
    }

    public static boolean leerEnSegundoPlano(Context ctx){
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("LEER_SEGUNDO_PLANO", false);
    }

    public static void idCurrentHistoryListen(Context ctx , String id){

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = pref.edit();

        edit.putString("ID_CURRENT_HISTORY_LISTEN" , id);
        // commit writes synchronously, so the id is saved before this method returns.
        edit.commit();

    }

    public static String idCurrentHistoryListen(Context ctx){

        // Gives an empty string when no id has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("ID_CURRENT_HISTORY_LISTEN", "");
    }
}
