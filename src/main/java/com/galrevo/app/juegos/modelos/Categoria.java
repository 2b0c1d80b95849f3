/*
 * Holds a category's name, id, int photo value and a count that starts at zero.
 */
package com.galrevo.app.juegos.modelos;

public class Categoria {

    public String nombre, id;
    public int foto;

    public long cant=0;

    public  Categoria(String nombre, String id , int foto){
        this.nombre=nombre;
        this.id=id;
        this.foto=foto;
    }
}
