/*
 * Holds one breakdown row that ties an article code and breakdown number to a property, its value
 * and a visibility flag, all loaded from a TJSONObject by desgloseFromJSONObject.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

public class TDesglose {
	String	articulo_;
	int		desglose_;
	String	propiedad_;
	String	valor;
	boolean	visible;
	
	public TDesglose() {
		this.articulo_ 	= "";
		this.desglose_ 	= 0;
		this.propiedad_ = "";
		this.valor 		= "";
		this.visible 	= false;
	}

	/**
	 * Each key is applied only when present, so missing keys leave the constructor defaults.
	 * Strings are trimmed before they are stored.
	 */
	public void desgloseFromJSONObject(TJSONObject JSONDesglose) throws Exception{
		try {

			if (JSONDesglose.get("articulo_")!=null) setArticulo_(JSONDesglose.getString("articulo_").trim());
			if (JSONDesglose.get("desglose_")!=null) setDesglose_(JSONDesglose.getInt("desglose_"));
			if (JSONDesglose.get("propiedad_")!=null) setPropiedad_(JSONDesglose.getString("propiedad_").trim());
			if (JSONDesglose.get("valor")!=null) setValor(JSONDesglose.getString("valor").trim());
			// Visible is true only for S in either case after trimming, so " s " becomes " S " and
			// then "S", giving true. Any other present value sets false rather than keeping the
			// old flag.
			if (JSONDesglose.get("visible")!=null){ 
				if (JSONDesglose.getString("visible").toUpperCase().trim().equals("S")) setVisible(true);
				else setVisible(false);
			}

		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}
	
	public String getArticulo_() {
		return articulo_;
	}
	public void setArticulo_(String articulo_) {
		this.articulo_ = articulo_;
	}
	public int getDesglose_() {
		return desglose_;
	}
	public void setDesglose_(int desglose_) {
		this.desglose_ = desglose_;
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
	public boolean isVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	

}
