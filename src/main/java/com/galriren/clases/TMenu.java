/*
 * Holds five values for one TMenu, with getters and setters and no JSON or parcel handling of its
 * own.
 */
package com.galriren.clases;

public class TMenu {
    String menu_;
    String nombre;
    int nplatos;
    boolean fijo;
    boolean art_sueltos;

    /**
     * Strings start empty, so their getters return empty text rather than null on a fresh object;
     * nplatos starts at 0, and no range is enforced on it.
     */
    public TMenu() {
        this.menu_ = "";
        this.nombre = "";
        this.nplatos = 0;
        this.fijo = false;
        this.art_sueltos = false;
    }

    public String getMenu_() {
        return menu_;
    }

    public void setMenu_(String menu_) {
        this.menu_ = menu_;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getNplatos() {
        return nplatos;
    }

    public void setNplatos(int nplatos) {
        this.nplatos = nplatos;
    }

    public boolean isFijo() {
        return fijo;
    }

    public void setFijo(boolean fijo) {
        this.fijo = fijo;
    }

    public boolean isArt_sueltos() {
        return art_sueltos;
    }

    public void setArt_sueltos(boolean art_sueltos) {
        this.art_sueltos = art_sueltos;
    }
}
