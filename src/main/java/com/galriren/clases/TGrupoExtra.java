/*
 * Holds an extra group with its code, description and display order, plus the minimum and maximum
 * number of extras allowed. It is converted to and from a TJSONObject using the same five keys in
 * both directions.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

public class TGrupoExtra {
	String  codigo_;			//grupoextra_
	String	descripcion;		//Nombre del grupo extra
	int		orden;
	int		min_extras;			//Minimo numero de extras para este grupo
	int		max_extras;			//Maximo numero de extras para este grupo
	
	/**
	 * Both extra counts start at 0, as do the order and the empty strings.
	 */
	public TGrupoExtra() {
		this.setCodigo_("");
		this.setDescripcion("");
		this.setOrden(0);
		this.min_extras = 0;
		this.max_extras = 0;
	}

	/**
	 * Unlike the other loaders in this package, the strings here are stored untrimmed. Keys absent
	 * from the object keep the current values, and any failure is rethrown as a plain Exception
	 * with only its message.
	 */
	public void extraFromJSONObject(TJSONObject JSONExtra) throws Exception{
		try {

			if (JSONExtra.get("grupoextra_")!=null) 	this.setCodigo_(JSONExtra.getString("grupoextra_"));
			if (JSONExtra.get("descripcion")!=null)		this.setDescripcion(JSONExtra.getString("descripcion"));
			if (JSONExtra.get("ordgrupoextra")!=null)	this.setOrden(JSONExtra.getInt("ordgrupoextra"));
			if (JSONExtra.get("minextras")!=null) 		this.setMin_extras(JSONExtra.getInt("minextras"));
			if (JSONExtra.get("maxextras")!=null) 		this.setMax_extras(JSONExtra.getInt("maxextras"));

		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * The output keys match those read by extraFromJSONObject, so writing and then reading
	 * restores all five fields.
	 */
	public TJSONObject extraToJSONObject() throws Exception{
		TJSONObject JSONGrupo = new TJSONObject();

		try {

			JSONGrupo.addPairs("grupoextra_", this.getCodigo_());
			JSONGrupo.addPairs("descripcion", this.getDescripcion());
			JSONGrupo.addPairs("ordgrupoextra", this.getOrden());
			JSONGrupo.addPairs("minextras", this.min_extras);
			JSONGrupo.addPairs("maxextras", this.max_extras);

			return JSONGrupo;

		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}		
	}

	public String getCodigo_() {
		return codigo_;
	}

	public void setCodigo_(String codigo_) {
		this.codigo_ = codigo_;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public int getOrden() {
		return orden;
	}

	public void setOrden(int orden) {
		this.orden = orden;
	}

	public int getMin_extras() {
		return min_extras;
	}

	public void setMin_extras(int min_extras) {
		this.min_extras = min_extras;
	}

	public int getMax_extras() {
		return max_extras;
	}

	public void setMax_extras(int max_extras) {
		this.max_extras = max_extras;
	}
	
	

}
