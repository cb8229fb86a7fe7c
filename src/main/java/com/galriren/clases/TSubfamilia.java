/*
 * A subfamily record links a code and a name to a TFamilia. subfamiliaFromJSONObject trims the
 * code and name from the JSON. When familia_ is present, it replaces Familia with the object
 * DSFamilia.loadFamilia returns for the trimmed code.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;
import com.galriren.datasources.DSFamilia;

import java.util.ArrayList;

public class TSubfamilia {

	String subfamilia_;
	TFamilia Familia;
	String nombre;
    ArrayList<TPropiedad> Propiedades_Deprecated;   // ATENCIÓN / DEPRECATED //

	/**
	 * Every field starts non-null: empty code and name, a fresh TFamilia and an empty list.
	 */
	public TSubfamilia(){
		subfamilia_ ="";
		Familia = new TFamilia();
		nombre = "";
        Propiedades_Deprecated = new ArrayList<TPropiedad>();
	}

	public void subfamiliaFromJSONObject(TJSONObject subfamilia) throws Exception {
        try {
            if (subfamilia.get("subfamilia_")!=null) {
                subfamilia_= subfamilia.getString("subfamilia_").trim();
            }
            if (subfamilia.get("nombre")!=null) {
                nombre =  subfamilia.getString("nombre").trim();
            }
			// A new DSFamilia is created on each call. A failure in loadFamilia is rethrown like
			// any other, keeping only the message.
			if (subfamilia.get("familia_")!=null) {
				DSFamilia dsFamilia = new DSFamilia();
				Familia = dsFamilia.loadFamilia(subfamilia.getString("familia_").trim());
			}

        }
        catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
    }

    public String getSubfamilia_() {
        return subfamilia_;
    }

    public void setSubfamilia_(String subfamilia_) {
        this.subfamilia_ = subfamilia_;
    }

    public TFamilia getFamilia() {
        return Familia;
    }

    public void setFamilia(TFamilia familia) {
        Familia = familia;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    /**
     * Returns the list itself, so callers that change it change this object's list.
     */
    public ArrayList<TPropiedad> getPropiedades_Deprecated() {
        return Propiedades_Deprecated;
    }

    public void setPropiedades_Deprecated(ArrayList<TPropiedad> propiedades_Deprecated) {
        Propiedades_Deprecated = propiedades_Deprecated;
    }
}
