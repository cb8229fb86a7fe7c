/*
 * Holds one property value (property key, value text, description, order and a combinable flag)
 * and converts it to and from a TJSONObject. valorPropiedadFromJSONObject fills only the keys
 * present in the input and leaves the others as they were, so the defaults set by the constructor
 * hold for any key that is missing. valorPropiedadToJSONObject always writes all five keys.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

public class TValorPropiedad {
	String propiedad_;
	String valor;
	String descripcion;
	boolean combinable;
	int orden;
	
	/**
	 * Starts every field as an empty string, false or 0, so an object built here and never read
	 * from JSON still serializes without null strings.
	 */
	public TValorPropiedad() {
		setPropiedad_ ("");
		setValor ("");
		setDescripcion("");
		setCombinable (false);
		setOrden(0);
	}
	
	/**
	 * Each key is read only when get returns non-null, so a partial object updates just those
	 * fields. The three strings are trimmed, and orden is read with getInt.
	 */
	public void valorPropiedadFromJSONObject(TJSONObject JSONValorProp) throws Exception{
    	try {
    		if (JSONValorProp.get("propiedad_")!=null)    		{	    			
    			setPropiedad_ (JSONValorProp.getString("propiedad_").trim());
    		}
    		
    		if (JSONValorProp.get("valor")!=null)
    		{	
    			setValor (JSONValorProp.getString("valor").trim());
    		}
    		
    		if (JSONValorProp.get("descripcion")!=null)
    		{
    			setDescripcion(JSONValorProp.getString("descripcion").trim());
    		}
    		
    		if (JSONValorProp.get("orden")!=null)
    		{
    			setOrden(JSONValorProp.getInt("orden"));
    		}
    		
    		if (JSONValorProp.get("combinable")!=null)
    		{					
    			// Only "S" or "true", in any case, gives true. "N", "" or any other text gives false. The
    			// writer below emits a boolean here, not "S".
    			String combinableTxt = JSONValorProp.getString("combinable").trim().toUpperCase();
    			setCombinable(combinableTxt.equals("S") || combinableTxt.equals("TRUE")? true:false);
    		} 
    				
    	}catch(Exception e){
			// Any failure from the JSON accessors is rethrown as a plain Exception that keeps only
			// the message, so callers cannot tell the original exception type.
			throw new Exception(e.getMessage());
		}     	
    }
	
	/**
	 * Writes orden as an int and combinable as a boolean, unlike the text forms the reader also
	 * accepts for combinable.
	 */
	public TJSONObject valorPropiedadToJSONObject() throws Exception{
		
		TJSONObject JSONValorPropiedad = new TJSONObject();
		
		try {

			JSONValorPropiedad.addPairs("propiedad_", getPropiedad_());        		
			JSONValorPropiedad.addPairs("valor", getValor());        		
			JSONValorPropiedad.addPairs("descripcion", getDescripcion());        		
			JSONValorPropiedad.addPairs("orden", getOrden());
			JSONValorPropiedad.addPairs("combinable", isCombinable());
	    		
		} catch(Exception e){
			throw new Exception(e.getMessage());
		}     	
		return JSONValorPropiedad;    	    	
    }

	public String getPropiedad_() {
		return propiedad_;
	}

	public void setPropiedad_(String propiedad_) {
		this.propiedad_ = propiedad_;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public boolean isCombinable() {
		return combinable;
	}

	public void setCombinable(boolean combinable) {
		this.combinable = combinable;
	}

	public int getOrden() {
		return orden;
	}

	public void setOrden(int orden) {
		this.orden = orden;
	}

	
}
