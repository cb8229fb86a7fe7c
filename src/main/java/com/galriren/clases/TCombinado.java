package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

/**
 * Group of combined articles identified by grupo_. It starts with empty texts and position 0.
 */
public class TCombinado {

	String grupo_;
	String nombre;
	int posicion;

	public TCombinado() {
		super();
    	setGrupo("");
    	setNombre("");
    	setPosicion(0);
	}
	
	/**
	 * Convierte un TJSONObject en un grupo de combinados, rellena todos los campos.
	 * 
	 * @param JSONGrupo TJSONObject a convertir
	 * @throws Exception Error 
	 */
	public void grupoFromJSONObject(TJSONObject JSONGrupo) throws Exception {
		// The name is read from "descripcion", but grupoToJSONObject writes it as "nombre", so
		// that output does not map back through this method.
		try {
			// Leer y cargar valores
	    	if (JSONGrupo.get("grupo_") != null)
	    		setGrupo(JSONGrupo.getString("grupo_").trim());
	    	if (JSONGrupo.get("descripcion") != null)
	    		setNombre(JSONGrupo.getString("descripcion").trim());
	    	if (JSONGrupo.get("posicion") != null)
	    		setPosicion(JSONGrupo.getInt("posicion"));
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}	
	
	/**
	 * Genera un objeto JSONObject a partir del objeto
	 * 
	 * @return TJSONObject con el grupo de combinados.
	 */
	public TJSONObject grupoToJSONObject() throws Exception {
		TJSONObject JSONGrupo = new TJSONObject();
		try {
			JSONGrupo.addPairs("grupo_", this.getGrupo());
			JSONGrupo.addPairs("nombre", this.getNombre());
			JSONGrupo.addPairs("posicion", this.getPosicion());
			return JSONGrupo;
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}
	
	@Override
	public String toString() {
		// The spinner shows the group code, not the name.
		String spinner="";
		if (getGrupo()== "")
			spinner="";
		else
			spinner=getGrupo();
		return spinner;
	} 
	
	public String getGrupo() {
		return grupo_;
	}

	public void setGrupo(String grupo) {
		this.grupo_ = grupo;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public int getPosicion() {
		return posicion;
	}

	public void setPosicion(int posicion) {
		this.posicion = posicion;
	}
}
