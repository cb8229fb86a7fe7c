/*
 * Holds a product group for display: code, name, position, button colour, font size, image paths
 * and visibility. It is loaded from and saved to a TJSONObject. The two directions do not use the
 * same keys for every field, so writing an object and reading it back does not restore all of it.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

public class TGrupo {
	String	grupo_;
	String  nombre;
	int 	posicion;
	int		colorboton;
	int     fontsize;
	String  image_path_menulan = "";
	String  image_path_orderlan = "";
	boolean	bVisible = true;
	
	/**
	 * Every field starts empty or zero except visibility, which starts true.
	 */
	public TGrupo() {
		this.setGrupo("");
		this.setNombre("");
		this.setPosicion(0);
		this.setColorboton(0);
		this.setFontsize(0);
		this.setImage_path_menulan("");
		this.setImage_path_orderlan("");
		this.setVisible(true);
	}

	/**
	 * The name comes from the descripcion key, and the imagen key fills image_path_menulan without
	 * trimming. Visible is true only for S after trimming and upper-casing; any other present
	 * value gives false.
	 */
	public void grupoFromJSONObject(TJSONObject JSONGrupo) throws Exception{
		try {

			if (JSONGrupo.get("grupo_")!=null) this.setGrupo(JSONGrupo.getString("grupo_").trim());
			if (JSONGrupo.get("descripcion")!=null) this.setNombre(JSONGrupo.getString("descripcion").trim());
			if (JSONGrupo.get("posicion")!=null) this.setPosicion(JSONGrupo.getInt("posicion"));
			if (JSONGrupo.get("colorboton")!=null) this.setColorboton(JSONGrupo.getInt("colorboton"));
			if (JSONGrupo.get("fontsize")!=null) this.setFontsize(JSONGrupo.getInt("fontsize"));
			if (JSONGrupo.get("imagen")!=null) this.setImage_path_menulan(JSONGrupo.getString("imagen"));
			if (JSONGrupo.get("visible")!=null) this.setVisible(JSONGrupo.getString("visible").trim().toUpperCase().equals("S"));

		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * The name is written under nombre rather than descripcion, and neither image path is written.
	 * So grupoFromJSONObject would not restore those fields from this output.
	 */
	public TJSONObject grupoToJSONObject() throws Exception{
		TJSONObject JSONGrupo = new TJSONObject();

		try {

			JSONGrupo.addPairs("grupo_", this.getGrupo());
			JSONGrupo.addPairs("nombre", this.getNombre());
			JSONGrupo.addPairs("posicion", this.getPosicion());
			JSONGrupo.addPairs("colorboton", this.getColorboton());
			JSONGrupo.addPairs("fontsize", this.getFontsize());
			JSONGrupo.addPairs("visible", this.isVisible()? "S":"N");

			return JSONGrupo;

		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}		
	}

	@Override
	public String toString(){
		return (getGrupo()==""?"":getGrupo());
	}

	public String getGrupo() {
		return(grupo_);
	}

	public void setGrupo(String grupo) {
		this.grupo_ = grupo;
	}

	public String getNombre() {
		return this.nombre;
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

	public int getColorboton() {
		return colorboton;
	}

	public void setColorboton(int colorboton) {
		this.colorboton = colorboton;
	}

	public int getFontsize() {
		return fontsize;
	}

	public void setFontsize(int fontsize) {
		this.fontsize = fontsize;
	}

	public String getImage_path_menulan() {
		return image_path_menulan;
	}

	public void setImage_path_menulan(String image_path_menulan) {
		this.image_path_menulan = image_path_menulan;
	}

	public String getImage_path_orderlan() {
		return image_path_orderlan;
	}

	public void setImage_path_orderlan(String image_path_orderlan) {
		this.image_path_orderlan = image_path_orderlan;
	}

	/**
	 * A second accessor pair over the same grupo_ field that getGrupo and setGrupo use.
	 */
	public String getGrupo_() {
		return grupo_;
	}

	public void setGrupo_(String grupo_) {
		this.grupo_ = grupo_;
	}

	public boolean isVisible() {
		return bVisible;
	}

	public void setVisible(boolean bVisible) {
		this.bVisible = bVisible;
	}
	
	
}
