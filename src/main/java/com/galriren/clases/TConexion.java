/*
 * Holds a connection entry made of an integer id and a description, filled from a TJSONObject and
 * shown through toString by its description alone.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

public class TConexion {
	int		idBD;
	String	descripcion;
	
	public TConexion() {
		this.idBD = -1;
		this.descripcion = "";
	}
	
	/**
	 * Only keys present in the object are applied, so absent ones keep the defaults of -1 and an
	 * empty string. Any failure is rethrown as a plain Exception carrying just its message.
	 */
	public void conexionFromJSONObject(TJSONObject JSONConexion) throws Exception{
		try {

			if (JSONConexion.get("id")!=null) setIdBD(JSONConexion.getInt("id"));
			if (JSONConexion.get("descripcion")!=null) setDescripcion(JSONConexion.getString("descripcion").trim());

		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}
	
	@Override
	public String toString(){
		return (this.descripcion);
	}
	
	public int getIdBD() {
		return idBD;
	}
	public void setIdBD(int idBD) {
		this.idBD = idBD;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

}
