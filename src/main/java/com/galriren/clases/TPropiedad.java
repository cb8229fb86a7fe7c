/*
 * Holds one TPropiedad's code, name and description plus a list of TValorPropiedad entries.
 * propiedadFromJSONObject fills only the three strings, trimming each and skipping keys whose get
 * returns null; the list is never filled from JSON and changes only through its getter and setter.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

import java.util.ArrayList;

public class TPropiedad {
    String propiedad_ ;
    String nombre ;
    String descripcion ;
    /**
     * Starts as an empty list. The getter returns this same list, so adding to the result changes
     * the object, and the setter replaces the whole list.
     */
    ArrayList<TValorPropiedad> ValoresPropiedad;

    public TPropiedad(){
        this.propiedad_ = "";
        this.nombre = "";
        this.descripcion = "";
        this.ValoresPropiedad = new ArrayList<>();
    }


    //Cargar los datos de la propiedad de un JSONObject
    public void propiedadFromJSONObject(TJSONObject JSONPropiedad) throws Exception {
        try{
            if (JSONPropiedad.get("propiedad_") != null) this.propiedad_ = JSONPropiedad.getString("propiedad_").trim();
            if (JSONPropiedad.get("nombre") != null) this.nombre = JSONPropiedad.getString("nombre").trim();
            if (JSONPropiedad.get("descripcion") != null) this.descripcion = JSONPropiedad.getString("descripcion").trim();

        }catch (Exception e){
            // Rethrown with only the message; strings assigned before the failure stay assigned.
            throw new Exception(e.getMessage());
        }
    }


    public String getPropiedad_() {
        return propiedad_;
    }

    public void setPropiedad_(String propiedad_) {
        this.propiedad_ = propiedad_;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public ArrayList<TValorPropiedad> getValoresPropiedad() {
        return ValoresPropiedad;
    }

    public void setValoresPropiedad(ArrayList<TValorPropiedad> valoresPropiedad) {
        ValoresPropiedad = valoresPropiedad;
    }

}
