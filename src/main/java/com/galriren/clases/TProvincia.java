/*
 * Holds a numbered name loaded from the JSON keys provincia_ and nombre and formats it for display
 * through toString. Unlike the string loaders in this package, it stores nombre without trimming.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

public class TProvincia {
    int provincia_ ;
    String nombre;

    public TProvincia() {
        // Starts at -1, so an object that was never loaded prints as "-1 - " followed by the empty
        // name.
        this.provincia_ = -1;
        this.nombre = "";
    }
    public void provinciaFromJSONObject(TJSONObject provincia) throws Exception{
        try{
            if (provincia.get("provincia_") != null) this.provincia_ = provincia.getInt("provincia_");
            if (provincia.get("nombre") != null) this.nombre = provincia.getString("nombre");

        }catch (Exception e){
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Joins the number and the name with " - ": provincia_ 7 and nombre "Norte" give "7 - Norte".
     */
    @Override
    public String toString(){
        String mostrar = "";
        if (String.valueOf(getProvincia_()).equals("")) {
            mostrar = nombre;
        }else{
            mostrar = String.valueOf(getProvincia_()) + " - " + nombre;
        }
        return mostrar;
    }

    public int getProvincia_() {
        return provincia_;
    }

    public void setProvincia_(int provincia_) {
        this.provincia_ = provincia_;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
