/*
 * Keeps a series' fiscal identity, contact data, a device id, and the initial and next counters
 * for factura, albaran and pedido. The constructor gives every field a default.
 * serieFromJSONObject then overwrites only the keys present in the JSON, so absent keys keep those
 * defaults. toString builds a text label from the number and the name.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

public class TSerie {

	int serie_;
	String nombre;
	String nif;
	String nombre_fiscal;
	String nombre_comercial;
	String direccion;
	String poblacion;
	/**
	 * The constructor creates this object, and serieFromJSONObject later changes it in place, so
	 * it must be non-null when the JSON holds provincia_.
	 */
	TProvincia Provincia;
	String cpostal;
	String telefono1;
	String telefono2;
	String fax;
	String email;
	String www;
	String reg_mercantil;
	int factura_inicial;
	int albaran_inicial;
	int pedido_inicial;
	int factura_siguiente;
	int albaran_siguiente;
	int pedido_siguiente;
	String id_dispositivo;
	
	/**
	 * serie_ -1 marks a series without a number, and toString then shows only the name. Strings
	 * start empty rather than null, and every initial and next counter starts at 1.
	 */
	public TSerie(){
		setSerie_(-1);
		setNombre("");
		setNif("");
		setNombre_fiscal("");
		setNombre_comercial("");
		setDireccion("");
		setPoblacion("");
		setProvincia(new TProvincia());
		setCpostal("");
		setTelefono1("");
		setTelefono2("");
		setFax("");
		setEmail("");
		setWww("");
		setReg_mercantil("");
		setFactura_inicial(1);
		setAlbaran_inicial(1);
		setPedido_inicial(1);
		setFactura_siguiente(1);
		setAlbaran_siguiente(1);
		setPedido_siguiente(1);		
		setId_dispositivo("");
	}

	/**
	 * Applies only keys whose get result is non-null, and stores strings as received, without
	 * trimming. A failure partway leaves earlier fields updated and later ones unchanged. It is
	 * rethrown as a plain Exception carrying only the message.
	 */
	public void serieFromJSONObject(TJSONObject serie) throws Exception {
		try {

			if (serie.get("serie_")!=null) {
				serie_= serie.getInt("serie_");
			}
			if (serie.get("nombre")!=null) {
				nombre= serie.getString("nombre");
			}
			if (serie.get("nif")!=null) {
				nif= serie.getString("nif");
			}
			if (serie.get("nombre_fiscal")!=null) {
				nombre_fiscal= serie.getString("nombre_fiscal");
			}
			if (serie.get("nombre_comercial")!=null) {
				nombre_comercial= serie.getString("nombre_comercial");
			}
			if (serie.get("direccion")!=null) {
				direccion= serie.getString("direccion");
			}
			if (serie.get("poblacion")!=null) {
				poblacion= serie.getString("poblacion");
			}
			// Only the province code is set, on the existing TProvincia. setProvincia stores the
			// passed object itself, so a TProvincia shared with other holders changes for them
			// too.
			if (serie.get("provincia_")!=null) {
				Provincia.provincia_= serie.getInt("provincia_");
			}
			if (serie.get("cpostal")!=null) {
				cpostal= serie.getString("cpostal");
			}
			if (serie.get("telefono1")!=null) {
				telefono1= serie.getString("telefono1");
			}
			if (serie.get("telefono2")!=null) {
				telefono2= serie.getString("telefono2");
			}
			if (serie.get("fax")!=null) {
				fax= serie.getString("fax");
			}
			if (serie.get("email")!=null) {
				email= serie.getString("email");
			}
			if (serie.get("www")!=null) {
				www= serie.getString("www");
			}
			if (serie.get("reg_mercantil")!=null) {
				reg_mercantil= serie.getString("reg_mercantil");
			}
			// The counters are copied as given; no method in this class increments them.
			if (serie.get("factura_inicial")!=null) {
				factura_inicial= serie.getInt("factura_inicial");
			}
			if (serie.get("albaran_inicial")!=null) {
				albaran_inicial= serie.getInt("albaran_inicial");
			}
			if (serie.get("pedido_inicial")!=null) {
				pedido_inicial= serie.getInt("pedido_inicial");
			}
			if (serie.get("factura_siguiente")!=null) {
				factura_siguiente= serie.getInt("factura_siguiente");
			}
			if (serie.get("albaran_siguiente")!=null) {
				albaran_siguiente= serie.getInt("albaran_siguiente");
			}
			if (serie.get("pedido_siguiente")!=null) {
				pedido_siguiente= serie.getInt("pedido_siguiente");
			}
			if (serie.get("id_dispositivo")!=null) {
				id_dispositivo= serie.getString("id_dispositivo");
			}
		}
		catch (Exception ex) {
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * With a number, the label is number, dash, name, so serie_ 2 and nombre "Centro" give
	 * "2-Centro". With the default -1, only the name is returned.
	 */
	@Override
	public String toString(){
		String spinner;
		if (serie_ != -1){
			spinner = String.valueOf(serie_).trim() + "-" + nombre;
		}
		else{
			spinner = nombre;
		}
		return spinner;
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
	public String getNif() {
		return nif;
	}
	public void setNif(String nif) {
		this.nif = nif;
	}
	public String getNombre_fiscal() {
		return nombre_fiscal;
	}
	public void setNombre_fiscal(String nombre_fiscal) {
		this.nombre_fiscal = nombre_fiscal;
	}
	public String getNombre_comercial() {
		return nombre_comercial;
	}
	public void setNombre_comercial(String nombre_comercial) {
		this.nombre_comercial = nombre_comercial;
	}
	public String getDireccion() {
		return direccion;
	}
	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}
	public String getPoblacion() {
		return poblacion;
	}
	public void setPoblacion(String poblacion) {
		this.poblacion = poblacion;
	}
	/**
	 * Returns the stored TProvincia itself, so changes made through the result affect this series.
	 */
	public TProvincia getProvincia() {
		return Provincia;
	}
	public void setProvincia(TProvincia provincia) {
		Provincia = provincia;
	}
	public String getCpostal() {
		return cpostal;
	}
	public void setCpostal(String cpostal) {
		this.cpostal = cpostal;
	}
	public String getTelefono1() {
		return telefono1;
	}
	public void setTelefono1(String telefono1) {
		this.telefono1 = telefono1;
	}
	public String getTelefono2() {
		return telefono2;
	}
	public void setTelefono2(String telefono2) {
		this.telefono2 = telefono2;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getWww() {
		return www;
	}
	public void setWww(String www) {
		this.www = www;
	}
	public String getReg_mercantil() {
		return reg_mercantil;
	}
	public void setReg_mercantil(String reg_mercantil) {
		this.reg_mercantil = reg_mercantil;
	}
	public int getFactura_inicial() {
		return factura_inicial;
	}
	public void setFactura_inicial(int factura_inicial) {
		this.factura_inicial = factura_inicial;
	}
	public int getAlbaran_inicial() {
		return albaran_inicial;
	}
	public void setAlbaran_inicial(int albaran_inicial) {
		this.albaran_inicial = albaran_inicial;
	}
	public int getPedido_inicial() {
		return pedido_inicial;
	}
	public void setPedido_inicial(int pedido_inicial) {
		this.pedido_inicial = pedido_inicial;
	}
	public int getFactura_siguiente() {
		return factura_siguiente;
	}
	public void setFactura_siguiente(int factura_siguiente) {
		this.factura_siguiente = factura_siguiente;
	}
	public int getAlbaran_siguiente() {
		return albaran_siguiente;
	}
	public void setAlbaran_siguiente(int albaran_siguiente) {
		this.albaran_siguiente = albaran_siguiente;
	}
	public int getPedido_siguiente() {
		return pedido_siguiente;
	}
	public void setPedido_siguiente(int pedido_siguiente) {
		this.pedido_siguiente = pedido_siguiente;
	}
	public String getId_dispositivo() {
		return id_dispositivo;
	}
	public void setId_dispositivo(String id_dispositivo) {
		this.id_dispositivo = id_dispositivo;
	}
}
