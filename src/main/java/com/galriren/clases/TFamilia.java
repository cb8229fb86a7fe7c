/*
 * Holds an article family as a code and a name, both trimmed when loaded from a TJSONObject. Keys
 * absent from the object leave the empty-string defaults, and failures are rethrown as a plain
 * Exception carrying only the message.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

public class TFamilia {
	String	familia_;
	String  nombre;
	
	public TFamilia() {
		this.familia_ 	= "";
		this.nombre 	= "";
	}

	public void familiaFromJSONObject(TJSONObject familia) throws Exception{
		try {

			if (familia.get("familia_")!=null) this.setFamilia_(familia.getString("familia_").trim());
			if (familia.get("nombre")!=null) this.setNombre(familia.getString("nombre").trim());

		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}

	public String getFamilia_() {
		return familia_;
	}

	public void setFamilia_(String familia_) {
		this.familia_ = familia_;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}


}
