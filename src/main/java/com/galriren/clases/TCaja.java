/*
 * Holds a cash register's number, warehouse, series and name, loads them from a JSON row of the
 * CAJA table, and formats them for display in toString, where -1 marks a number that has not been
 * loaded.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

public class TCaja {
	/**
	 * A value of -1 means no register number has been loaded, and toString then shows only the
	 * name.
	 */
	int caja_ = -1;
	String almacen_ = "";
	int serie_ = -1;
	String nombre = "";
	
	/**
	 * Configura los datos del objeto a partir de un TJSONObject de la tabla CAJA
	 * 
	 * @param caja El TJSONObject con una caja
	 */
	public void cajaFromJSONObject(TJSONObject caja) throws Exception {
		try {
			// Leer y cargar valores
	    	if (caja.get("caja_") != null)
	    		setCaja_(caja.getInt("caja_"));
	    	if (caja.get("almacen_") != null)
	    		setAlmacen_(caja.getString("almacen_").trim());
	    	if (caja.get("serie_") != null)
	    		setSerie_(caja.getInt("serie_"));
	    	if (caja.get("nombre") != null)
	    		setNombre(caja.getString("nombre").trim());
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}	
	
	@Override
	public String toString() {
		String spinner;
		// For example, caja_ 3 with name Barra gives 3-Barra, while an unloaded register shows
		// just its name.
		if (getCaja_()==-1)
			spinner=nombre;
		else
			spinner = caja_+"-"+nombre;
		return spinner;
	} 

	public int getCaja_() {
		return caja_;
	}

	public void setCaja_(int caja_) {
		this.caja_ = caja_;
	}

	public String getAlmacen_() {
		return almacen_;
	}

	public void setAlmacen_(String almacen_) {
		this.almacen_ = almacen_;
	}

	public int getSerie_() {
		return serie_;
	}

	public void setSerie_(int serie_) {
		this.serie_ = serie_;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
}
