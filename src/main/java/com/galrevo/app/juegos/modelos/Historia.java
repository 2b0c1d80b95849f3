/*
 * Story record with public fields, built from four core values or empty and filled in later.
 */
package com.galrevo.app.juegos.modelos;

public class Historia {

    public String titulo, fecha, autor , idusuario, descripcion , foto, id;

    /**
     * Leaves descripcion, foto and id null until they are assigned separately.
     */
    public Historia(String titulo, String fecha , String autor , String iduser){
        this.titulo=titulo;
        this.fecha=fecha;
        this.autor=autor;
        this.idusuario=iduser;

    }

    public Historia(){}


    public void setFoto(String foto){
        this.foto=foto;
    }
}
