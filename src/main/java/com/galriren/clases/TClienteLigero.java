/*
 * Holds a customer's contact and discount data, defaulting to the OrderLan.CLIENTE_CONTADO code
 * with the name Contado. clienteFromJSONObject overlays values from a TJSONObject, and
 * clienteToJSONObject builds an outgoing TJSONObject whose key names partly differ from the ones
 * it reads. saveCliente hands the object to DSCliente, and getNombreCliente picks the display name
 * according to OrderLan.MOSTRAR_NOMBRE_COMERCIAL.
 */
package com.galriren.clases;

import android.util.Log;

import com.lanronia.javaandroid.TJSONObject;
import com.galriren.datasources.DSCliente;

public class TClienteLigero {

	int cliente_ = OrderLan.CLIENTE_CONTADO;
	String nombre = "Contado";
	String nomcomercial = "";
	String nif = "";
	String direccion = "";
	String poblacion = "";
	/**
	 * Must stay non-null, because the loader sets the province code on this object in place.
	 */
	TProvincia Provincia = new TProvincia();	
	String cpostal = "";
	String tlffijo = "";
	String tlfmovil = "";
	String email = "";
	/**
	 * Read from and written to the JSON key dto.
	 */
	double dto = 0.0d;
	
	/**
	 * Convierte un TJSONObject en un Cliente, rellena todos los campos.
	 * 
	 * @param cliente
	 * @throws Exception
	 */
	public void clienteFromJSONObject(TJSONObject cliente) throws Exception {
		try {
	    	// The customer code is read without a presence check; every other key is optional and
	    	// keeps the current value when absent. Only the two names are trimmed.
	    	cliente_ = cliente.getInt("cliente_");
	    	if (cliente.get("nombre") != null)
	    		setNombre(cliente.getString("nombre").trim());
	    	if (cliente.get("nomcomercial") != null)
	    		setNomcomercial(cliente.getString("nomcomercial").trim());
	    	if (cliente.get("nif") != null)
	    		setNif(cliente.getString("nif"));
	    	if (cliente.get("direccion") != null)
	    		setDireccion(cliente.getString("direccion"));
	    	if (cliente.get("poblacion") != null)
	    		setPoblacion(cliente.getString("poblacion"));
	    	// This changes the existing TProvincia, so any other holder of the same object sees
	    	// the new code too.
	    	if (cliente.get("provincia_") != null)
	    		getProvincia().setProvincia_(cliente.getInt("provincia_"));
	    	if (cliente.get("cpostal") != null)
	    		setCpostal(cliente.getString("cpostal"));
	    	if (cliente.get("tlffijo") != null)
	    		setTlffijo(cliente.getString("tlffijo"));
	    	if (cliente.get("tlfmovil") != null)
	    		setTlfmovil(cliente.getString("tlfmovil"));
	    	if (cliente.get("email") != null)
	    		setEmail(cliente.getString("email"));
	    	if (cliente.get("dto") != null)
	    		setDto(cliente.getDouble("dto"));
		} catch (Exception e) {
			// Failures are rethrown as a plain Exception that carries only the message; fields set
			// before the failure keep their new values.
			throw new Exception(e.getMessage());
		}
    }	

	/**
	 * Genera un objeto JSONObject a partir del objeto
	 * 
	 * @return TJSONObject con el cliente.
	 */
	public TJSONObject clienteToJSONObject() throws Exception {
		TJSONObject JSONCliente = new TJSONObject();
		try {
			// Two key names differ from the ones clienteFromJSONObject reads: cliente instead of
			// cliente_, and nombre_com instead of nomcomercial. As a result, that method cannot
			// read this output back unchanged.
			JSONCliente.addPairs("cliente", this.getCliente_());
			JSONCliente.addPairs("nombre", this.getNombre());
			JSONCliente.addPairs("nombre_com", this.getNomcomercial());
			JSONCliente.addPairs("nif", this.getNif());
			JSONCliente.addPairs("direccion", this.getDireccion());
			JSONCliente.addPairs("cpostal", this.getCpostal());
			JSONCliente.addPairs("poblacion", this.getPoblacion());
			JSONCliente.addPairs("provincia_", this.getProvincia().getProvincia_());
			JSONCliente.addPairs("email", this.getEmail());
			JSONCliente.addPairs("tlffijo", this.getTlffijo());
			JSONCliente.addPairs("tlfmovil", this.getTlfmovil());
			JSONCliente.addPairs("dto", this.dto);
			return JSONCliente;
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Guarda (o actualiza si ya existe) el cliente en BBDD
	 * 
	 * @return TRUE si se ha guardado correctamente
	 */
	public boolean saveCliente() {
		boolean guardado = false;
		
		// Returns whatever DSCliente.saveCliente reports; any exception is logged and turned into
		// false.
		try {
			DSCliente dsCliente = new DSCliente();
			guardado = dsCliente.saveCliente(this);
		} catch (Exception e) {
			Log.e("OrderLan", "Error guardando cliente", e);
		} 
		return guardado;
	}	

	public int getCliente_() {
		return cliente_;
	}
	public void setCliente_(int cliente_) {
		this.cliente_ = cliente_;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getNomcomercial() {
		return nomcomercial;
	}
	public void setNomcomercial(String nomcomercial) {
		this.nomcomercial = nomcomercial;
	}
	public String getNif() {
		return nif;
	}
	public void setNif(String nif) {
		this.nif = nif;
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
	public String getTlffijo() {
		return tlffijo;
	}
	public void setTlffijo(String tlffijo) {
		this.tlffijo = tlffijo;
	}
	public String getTlfmovil() {
		return tlfmovil;
	}
	public void setTlfmovil(String tlfmovil) {
		this.tlfmovil = tlfmovil;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}

	public double getDto() {
		return dto;
	}

	public void setDto(double dto) {
		this.dto = dto;
	}

	/**
	 *  Devuelve el nombre del cliente en función de la configuración.
	 *  
	 * @return Nombre del cliente
	 */
	public String getNombreCliente() {
		// With the flag set, code 12 and trade name Centro give 12-Centro; without it, the legal
		// name is used, so code 12 with name Contado gives 12-Contado.
		if (OrderLan.MOSTRAR_NOMBRE_COMERCIAL)
			return String.valueOf(getCliente_()) + "-" + getNomcomercial();
		else
    		return String.valueOf(getCliente_()) + "-" + getNombre();
	}
}
