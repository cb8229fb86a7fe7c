/*
 * A salon record is filled from JSON by salonFromJSONObject, which sets the number, trimmed name,
 * height and width only for keys that are present. The image path is set only through its setter.
 * getNombre returns the name, or the number when the name is empty.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

public class TSalon {

	int      salon_;
    String   nombre = "";
    String   image_path_orderlan = "";
    int      height;
    int      width;

	public void salonFromJSONObject(TJSONObject salon) throws Exception{
		try {
			if (salon.get("salon_")!=null) {
				salon_= salon.getInt("salon_");
			}
			if (salon.get("nombre")!=null) {
				nombre =  salon.getString("nombre").trim();
			}
			if (salon.get("height")!=null) {
				height =  salon.getInt("height");
			}
			if (salon.get("width")!=null) {
				width =  salon.getInt("width");
			}
		}
		catch (Exception ex) {
			throw new Exception(ex.getMessage());
		}
	}



	public int getSalon_() {
		return salon_;
	}

	public void setSalon_(int salon_) {
		this.salon_ = salon_;
	}

	/**
	 * An empty name falls back to the number, so salon_ 5 with nombre "" returns "5".
	 */
	public String getNombre() {
        if (nombre.isEmpty()){
            return String.valueOf(salon_);
        } else {
            return nombre;
        }
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getImage_path_orderlan() {
		return image_path_orderlan;
	}

	public void setImage_path_orderlan(String image_path_orderlan) {
		this.image_path_orderlan = image_path_orderlan;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

}
