/*
 * Immutable allergen entry pairing a code and a description with an Android drawable resource id,
 * plus a lookup over the shared OrderLan.ListaAlergenos list.
 */
package com.galriren.clases;

public class TAlergeno {
    private String codigo;
    private String descripcion;
    private int drawableId;

    public TAlergeno (String codigo, String descripcion, int drawableId) {
        this.codigo = codigo;
        this.descripcion = descripcion;
        this.drawableId = drawableId;
    }
    
    public String getCodigo() {
        return codigo;
    }
      
    public String getDescripcion() {
        return descripcion;
    }
    
    public int getDrawableId() {
        return drawableId;
    }
    
    /**
     * Linear scan that returns the first entry whose code equals the argument; a null argument
     * never matches, so it also yields null.
     */
    public static TAlergeno getAlergenoPorCodigo(String codigo) {
        for (TAlergeno alergeno : OrderLan.ListaAlergenos) {
            if (alergeno.getCodigo().equals(codigo)) {
                return alergeno;
            }
        }
        return null; // Devuelve null si no encuentra el alérgeno
    }
    
}
