/*
 * Shared name constants: a storage folder for photos, database reference names for stories and
 * their descriptions, and one reference name per genre.
 */
package com.galrevo.app.juegos.util;

public class Refencias {



    public static final String STORAGE_FOTOS="fotos";


    //referencias genero
    public static final String DB_REFERENCIA="historias";
    public static final String DB_REFERENCIA_DESCRIPCION="historias_descripcion";

    /**
     * Genre reference names; changing any string changes where data is read and written, so
     * existing data must use the same names.
     */
    public static final String DB_AVENTURA="aventura";
    public static final String DB_TERROR="terror";
    public static final String DB_CULTURAL="culturales";
    public static final String DB_COMEDIA="comedia";
    public static final String DB_FANTASIA="fantasia";
    public static final String DB_ROMANCE="romance";
    public static final String DB_OVNI="ovni";
    public static final String DB_OTROS="otros";

}
