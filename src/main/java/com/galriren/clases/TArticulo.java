/*
 * Models a sale item. The no-argument constructor fills every field with empty or zero defaults,
 * articuloFromJSONObject overlays the values present in a TJSONObject, and articuloToJSONObject
 * writes them back with S/N flags and allergen codes. Beyond plain accessors, tieneGruposExtras
 * and esCombinadoNormal open the shared OrderLan database, query DSExtras or DSArticulo, store the
 * result in the item's own fields and then close the database. hayMinimoExtras reads the possible
 * extras that tieneGruposExtras loads, so it only sees database data after that call.
 */
package com.galriren.clases;

import android.util.Log;

import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSExtras;

import java.util.ArrayList;

public class TArticulo  {

	String nombre;
	String articulo_;
	int posicion;
	int posicionMasVendidos;
	String grupo_;
	int colorboton;
	int fontsize;
	int orden;
	/**
	 * Must stay non-null, because articuloFromJSONObject sets its code in place through
	 * setSubfamilia_ rather than replacing it; the constructor supplies an empty TSubfamilia.
	 */
	TSubfamilia Subfamilia;
	String image_path_menulan;
	String image_path_orderlan;
	ArrayList<TGrupoExtra> GruposExtras;
	/**
	 * If this is set to null, getExtrasSeleccionados recreates it as an empty list.
	 */
	ArrayList<TExtra> ExtrasSeleccionados;
	/**
	 * Filled from the database by tieneGruposExtras and scanned by hayMinimoExtras; it starts as
	 * an empty list.
	 */
	ArrayList<TExtra> ExtrasPosibles;
	boolean combinado_normal;
	boolean extras_auto;
	/**
	 * Updated in place from the JSON keys propiedad_ and valor_, so it also has to be non-null
	 * before loading.
	 */
	TValorPropiedad ValorPropCombinado;
	ArrayList<TPropiedad> Propiedades;
	boolean bVisible = true;
	private double iva;
	private double rec;

	/**
	 * Holds TAlergeno objects, while setAlergenos takes string codes and converts them.
	 */
	ArrayList<TAlergeno> Alergenos;
	private String observaciones;
	private double tarifa1;
	private double tarifa1s;
	private double tarifa2;
	private double tarifa2s;
	private double tarifa3;
	private double tarifa3s;

	/**
	 * Read from and written to the JSON key disponibilidad as S or N.
	 */
	private boolean bGestionDisponibilidad = false;
	
	/**
	 * Goes through the setters so every reference field starts non-null, which the JSON loader
	 * relies on; extras_auto and visible start true, and everything else starts empty or zero.
	 */
	public TArticulo() {
		super();
    	setArticulo_("");
    	setNombre("");
    	setPosicion(0);
    	setPosicionMasVendidos(0);
    	setGrupo_("");
    	setColorboton(0);
    	setFontsize(0);
    	setGruposExtras(new ArrayList<TGrupoExtra>());
    	setExtrasPosibles(new ArrayList<TExtra>());
    	setExtrasSeleccionados(new ArrayList<TExtra>());
    	setCombinado_normal(false);
    	setExtras_auto(true);
    	setSubfamilia(new TSubfamilia());
    	setOrden(0);
    	setImage_path_menulan("");
    	setImage_path_orderlan("");
    	setValorPropCombinado(new TValorPropiedad());
    	setPropiedades(new ArrayList<TPropiedad>());
		setVisible(true);
		setIva(0.0);
		setRec(0.0);
		// An empty code list makes setAlergenos build a fresh, empty TAlergeno list.
		setAlergenos(new ArrayList<String>());
		setObservaciones("");
		setTarifa1(0.0);
		setTarifa1s(0.0);
		setTarifa2(0.0);
		setTarifa2s(0.0);
		setTarifa3(0.0);
		setTarifa3s(0.0);
	}
	
	@Override
	public String toString() {
		// String.valueOf turns a null name into the text null instead of throwing.
		return String.valueOf(nombre);
	}
	
	/**
	 * Convierte un TJSONObject en un artículo, rellena todos los campos.
	 * 
	 * @param JSONArticulo TJSONObject a convertir
	 * @throws Exception Error 
	 */
	public void articuloFromJSONObject(TJSONObject JSONArticulo) throws Exception {
		try {
			// The item code is read without the presence check that every later key gets.
			articulo_ = JSONArticulo.getString("articulo_");
	    	// Each optional key is applied only when present, so a missing key keeps whatever
	    	// value the object already had, which is the default right after construction.
	    	if (JSONArticulo.get("nombre") != null)
		    	setNombre(JSONArticulo.getString("nombre").trim());
	    	if (JSONArticulo.get("grupo_") != null)
	    		setGrupo_(JSONArticulo.getString("grupo_").trim());
	    	if (JSONArticulo.get("posicion") != null)
	    		setPosicion(JSONArticulo.getInt("posicion"));
	    	// JSON names differ from field names here and below: posiciongamv feeds
	    	// posicionMasVendidos, orden_comanda feeds orden, and imagen feeds image_path_menulan.
	    	if (JSONArticulo.get("posiciongamv") != null)
	    		setPosicionMasVendidos(JSONArticulo.getInt("posiciongamv"));
	    	if (JSONArticulo.get("colorboton") != null)			
	    		setColorboton(JSONArticulo.getInt("colorboton"));
	    	if (JSONArticulo.get("fontsize") != null)
		    	setFontsize(JSONArticulo.getInt("fontsize"));
	    	if (JSONArticulo.get("orden_comanda") != null)
		    	setOrden(JSONArticulo.getInt("orden_comanda"));
	    	if (JSONArticulo.get("subfamilia_") != null)
	    		Subfamilia.setSubfamilia_(JSONArticulo.getString("subfamilia_").trim());
	    	if (JSONArticulo.get("extras_auto") != null) {
	    		// A flag is true only for S after upper-casing and trimming, so s and " S " both
	    		// count as yes, and any other present value, such as N, counts as no.
	    		if (JSONArticulo.getString("extras_auto").toUpperCase().trim().equals("S"))
	    			setExtras_auto(true);
	    		else
	    			setExtras_auto(false);
	    	}
	    	if (JSONArticulo.get("imagen") != null)
	    		setImage_path_menulan(JSONArticulo.getString("imagen"));
	    	if (JSONArticulo.get("propiedad_") != null)
	    		ValorPropCombinado.setPropiedad_(JSONArticulo.getString("propiedad_").trim());
	    	if (JSONArticulo.get("valor_") != null)
	    		ValorPropCombinado.setValor(JSONArticulo.getString("valor_").trim());
			if (JSONArticulo.get("visible") != null) {
				if (JSONArticulo.getString("visible").toUpperCase().trim().equals("S"))
					setVisible(true);
				else
					setVisible(false);
			}
			if (JSONArticulo.get("iva") != null) {
				setIva(JSONArticulo.getDouble("iva"));
			}
			if (JSONArticulo.get("rec") != null) {
				setRec(JSONArticulo.getDouble("rec"));
			}
			// Allergens are cleared before reading, so unlike the other fields, an absent
			// alergenos key leaves the list empty rather than keeping earlier entries.
			Alergenos.clear();
			if (JSONArticulo.get("alergenos") != null) {
				TJSONArray JSONAlergenos = JSONArticulo.getJSONArray("alergenos");
				for (int i=0;i<JSONAlergenos.size();i++) {
					String sAlergeno = JSONAlergenos.getString(i);
					// Each code becomes a TAlergeno through TAlergeno.getAlergenoPorCodigo; unlike
					// setAlergenos, this loop does not skip empty codes.
					Alergenos.add(TAlergeno.getAlergenoPorCodigo(sAlergeno));
				}
			}
			if (JSONArticulo.get("observaciones") != null) {
				setObservaciones(JSONArticulo.getString("observaciones"));
			}
			if (JSONArticulo.get("tarifa1") != null) {
				setTarifa1(JSONArticulo.getDouble("tarifa1"));
			}
			if (JSONArticulo.get("tarifa1s") != null) {
				setTarifa1s(JSONArticulo.getDouble("tarifa1s"));
			}
			if (JSONArticulo.get("tarifa2") != null) {
				setTarifa2(JSONArticulo.getDouble("tarifa2"));
			}
			if (JSONArticulo.get("tarifa2s") != null) {
				setTarifa2s(JSONArticulo.getDouble("tarifa2s"));
			}
			if (JSONArticulo.get("tarifa3") != null) {
				setTarifa3(JSONArticulo.getDouble("tarifa3"));
			}
			if (JSONArticulo.get("tarifa3s") != null) {
				setTarifa3s(JSONArticulo.getDouble("tarifa3s"));
			}
			if (JSONArticulo.get("disponibilidad") != null) {
				if (JSONArticulo.getString("disponibilidad").toUpperCase().trim().equals("S"))
					setGestionDisponibilidad(true);
				else
					setGestionDisponibilidad(false);
			}
		} catch (Exception e) {
			// Any failure is rethrown as a plain Exception that carries only the original message,
			// so the cause type and stack trace are dropped; fields set before the failure keep
			// their new values.
			throw new Exception(e.getMessage());
		}
    }	
	
	/**
	 * Genera un objeto JSONObject a partir del objeto
	 * 
	 * @return TJSONObject con el artículo.
	 */
	public TJSONObject articuloToJSONObject() throws Exception {
		TJSONObject JSONArticulo = new TJSONObject();
		try {
			// Every key is always written, so the output carries defaults for values that were
			// never loaded; image paths, properties and extras are not written.
			JSONArticulo.addPairs("articulo_", this.getArticulo_());
			JSONArticulo.addPairs("nombre", this.getNombre());
			JSONArticulo.addPairs("grupo_", this.getGrupo_());
			JSONArticulo.addPairs("posicion", this.getPosicion());
			JSONArticulo.addPairs("posiciongamv", this.getPosicionMasVendidos());
			JSONArticulo.addPairs("colorboton", this.getColorboton());
			JSONArticulo.addPairs("fontsize", this.getFontsize());
			JSONArticulo.addPairs("orden_comanda", this.getOrden());
			// Booleans go out as S or N, the same form the loader accepts, so these flags survive
			// a round trip.
			JSONArticulo.addPairs("extras_auto", this.isExtras_auto() ? "S" : "N");
			JSONArticulo.addPairs("subfamilia_", this.Subfamilia.getSubfamilia_());
			JSONArticulo.addPairs("propiedad_", this.ValorPropCombinado.getPropiedad_());
			JSONArticulo.addPairs("valor_", this.ValorPropCombinado.getValor());
			JSONArticulo.addPairs("visible", this.isVisible() ? "S" : "N");
			JSONArticulo.addPairs("disponibilidad", !this.isGestionDisponibilidad() ? "N" : "S");
			JSONArticulo.addPairs("iva", this.getIva());
			JSONArticulo.addPairs("rec", this.getRec());
			TJSONArray arrayAlergenos = new TJSONArray();
			for (TAlergeno Alergeno : this.getAlergenos()) {
				// Allergens are written as their codes, the same codes the loader turns back into
				// TAlergeno objects.
				arrayAlergenos.add(Alergeno.getCodigo());
			}
			JSONArticulo.addPairs("alergenos", arrayAlergenos);
			JSONArticulo.addPairs("observaciones", this.getObservaciones());
			JSONArticulo.addPairs("tarifa1", this.getTarifa1());
			JSONArticulo.addPairs("tarifa1s", this.getTarifa1s());
			JSONArticulo.addPairs("tarifa2", this.getTarifa2());
			JSONArticulo.addPairs("tarifa2s", this.getTarifa2s());
			JSONArticulo.addPairs("tarifa3", this.getTarifa3());
			JSONArticulo.addPairs("tarifa3s", this.getTarifa3s());
			return JSONArticulo;
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}	

	/**
	 * Indica si el artículo tiene grupos de extras.
	 * 
	 * @return true si el artículo tiene grupos de extras.
	 */
	public boolean tieneGruposExtras() {
		boolean bTiene = false;
		// Opens the shared database for reading around the two DSExtras queries and closes it
		// afterwards; as a side effect, the loaded groups and possible extras replace the item's
		// current lists.
		OrderLan.openDBRead();
		DSExtras dsExtras = new DSExtras();
		this.setGruposExtras(dsExtras.loadGruposExtras(this.getArticulo_()));
		this.setExtrasPosibles(dsExtras.loadExtrasDeArticulo(this.getArticulo_()));
		OrderLan.closeDB();
		// Only the number of groups decides the result; the possible extras loaded alongside them
		// play no part.
		if (this.getGruposExtras().size()>0)
			bTiene = true;
		
		return bTiene;
	}
	
	/**
	 * Indica si el artículo es combinado normal
	 * 
	 * @return True si es un combinado normal
	 */
	public boolean esCombinadoNormal() {
		OrderLan.openDBRead();
		DSArticulo dsArticulo = new DSArticulo();
		// Queries the database on every call and caches the answer in combinado_normal, which
		// isCombinado_normal then returns without a query.
		setCombinado_normal( dsArticulo.esCombinado(this.articulo_) );
		OrderLan.closeDB();
		
		return isCombinado_normal();
	}
	
	public String getArticulo_() {
		return articulo_;
	}

	public void setArticulo_(String articulo_) {
		this.articulo_ = articulo_;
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

	public int getPosicionMasVendidos() {
		return posicionMasVendidos;
	}

	public void setPosicionMasVendidos(int posicionMasVendidos) {
		this.posicionMasVendidos = posicionMasVendidos;
	}

	public String getGrupo_() {
		return grupo_;
	}

	public void setGrupo_(String grupo_) {
		this.grupo_ = grupo_;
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

	public int getOrden() {
		return orden;
	}

	public void setOrden(int orden) {
		this.orden = orden;
	}

	public TSubfamilia getSubfamilia() {
		return Subfamilia;
	}

	public void setSubfamilia(TSubfamilia subfamilia) {
		Subfamilia = subfamilia;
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

	public ArrayList<TGrupoExtra> getGruposExtras() {
		return GruposExtras;
	}

	public void setGruposExtras(ArrayList<TGrupoExtra> gruposExtras) {
		GruposExtras = gruposExtras;
	}

	public ArrayList<TExtra> getExtrasSeleccionados() {
		// Because a null list is recreated here, this getter never returns null.
		if (ExtrasSeleccionados == null)
			ExtrasSeleccionados = new ArrayList<TExtra>();
		return ExtrasSeleccionados;
	}

	public void setExtrasSeleccionados(ArrayList<TExtra> extrasSeleccionados) {
		ExtrasSeleccionados = extrasSeleccionados;
	}

	public ArrayList<TExtra> getExtrasPosibles() {
		return ExtrasPosibles;
	}

	public void setExtrasPosibles(ArrayList<TExtra> extrasPosibles) {
		ExtrasPosibles = extrasPosibles;
	}

	public boolean isCombinado_normal() {
		return combinado_normal;
	}

	public void setCombinado_normal(boolean combinado_normal) {
		this.combinado_normal = combinado_normal;
	}

	public boolean isExtras_auto() {
		return extras_auto;
	}

	public void setExtras_auto(boolean extras_auto) {
		this.extras_auto = extras_auto;
	}
	
	public TValorPropiedad getValorPropCombinado() {
		return ValorPropCombinado;
	}

	public void setValorPropCombinado(TValorPropiedad valorPropCombinado) {
		ValorPropCombinado = valorPropCombinado;
	}

	/**
	 * Indica si para alguno de sus extras hay un mínimo de extras obligatorios
	 * 
	 * @return True si hay alguno que tenga extras mínimos.
	 */
	public boolean hayMinimoExtras() {
		boolean hayMinimo = false;

		// Scans ExtrasPosibles, which is empty after construction; call tieneGruposExtras first to
		// fill it. The result is true if any extra's group has min_extras above zero, for example
		// groups with minimums 0 and 2 give true.
		for (TExtra Extra : ExtrasPosibles) {
			if (Extra.GrupoExtra.min_extras > 0)
				hayMinimo = true;
		}
		
		return hayMinimo;
	}

	public ArrayList<TPropiedad> getPropiedades() {
		return Propiedades;
	}

	public void setPropiedades(ArrayList<TPropiedad> propiedades) {
		Propiedades = propiedades;
	}

	public boolean isVisible() {
		return bVisible;
	}

	public void setVisible(boolean bVisible) {
		this.bVisible = bVisible;
	}

	public double getIva() {
		return iva;
	}

	public void setIva(double iva) {
		this.iva = iva;
	}

	public double getRec() {
		return rec;
	}

	public void setRec(double rec) {
		this.rec = rec;
	}

	/** 
	 * Devuelve la lista de alergenos del artículo
	 * @return ArrayList de TAlergeno con los alergenos
	 */
	public ArrayList<TAlergeno> getAlergenos() {
		return Alergenos;
	}

	/** 
	 * Devuelve la lista de alergenos del artículo
	 * @return ArrayList de String con los códigos de los alergenos
	 */
	public ArrayList<String> getCodigosAlergenos() {
		// Builds the code list in the same order as the TAlergeno list, giving the inverse of
		// setAlergenos.
		ArrayList<String> sAlergenos = new ArrayList<String>();
		for (TAlergeno tAlergeno:getAlergenos()) {
			sAlergenos.add(tAlergeno.getCodigo());
		}
		return sAlergenos;
	}

	public void setAlergenos(ArrayList<String> alergenos) {
		try {
			// The list is replaced rather than cleared, so a list returned earlier by getAlergenos
			// stops tracking the item.
			this.Alergenos = new ArrayList<TAlergeno>();
			for (int i=0;i<alergenos.size();i++){
				String sAlergeno = alergenos.get(i);
				// Empty codes are skipped rather than converted.
				if (!sAlergeno.isEmpty())
					this.Alergenos.add(TAlergeno.getAlergenoPorCodigo(sAlergeno));
			}
		} catch (Exception e) {
			// A failed conversion is logged and swallowed, and allergens converted before the
			// failure stay in the new list.
			Log.e("OrderLan", "Error en TArticulo::setAlergenos", e);
		}
	}

	public String getObservaciones() {
		return observaciones;
	}

	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}

	public double getTarifa1() {
		return tarifa1;
	}

	public void setTarifa1(double tarifa1) {
		this.tarifa1 = tarifa1;
	}

	public double getTarifa1s() {
		return tarifa1s;
	}

	public void setTarifa1s(double tarifa1s) {
		this.tarifa1s = tarifa1s;
	}

	public double getTarifa2() {
		return tarifa2;
	}

	public void setTarifa2(double tarifa2) {
		this.tarifa2 = tarifa2;
	}

	public double getTarifa2s() {
		return tarifa2s;
	}

	public void setTarifa2s(double tarifa2s) {
		this.tarifa2s = tarifa2s;
	}

	public double getTarifa3() {
		return tarifa3;
	}

	public void setTarifa3(double tarifa3) {
		this.tarifa3 = tarifa3;
	}

	public double getTarifa3s() {
		return tarifa3s;
	}

	public void setTarifa3s(double tarifa3s) {
		this.tarifa3s = tarifa3s;
	}

	public boolean isGestionDisponibilidad() {
		return bGestionDisponibilidad;
	}

	public void setGestionDisponibilidad(boolean bGestionDisponibilidad) {
		this.bGestionDisponibilidad = bGestionDisponibilidad;
	}
}
