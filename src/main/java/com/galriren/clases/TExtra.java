/*
 * Holds an extra option: its group, order, article code, display text, increment, factor and menu
 * flag. It is read from and written to short single-letter JSON keys, and passed between Android
 * components as a Parcelable whose write and read orders mirror each other. getTextoMostrar fills
 * in display data from the article table on demand, and clone gives a shallow copy that shares the
 * same TGrupoExtra.
 */
package com.galriren.clases;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.lanronia.javaandroid.TJSONObject;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSExtras;

public class TExtra implements Parcelable, Cloneable{
	
	/**
	 * The group the extra belongs to. The parcel carries only its code and its min and max counts.
	 */
	TGrupoExtra GrupoExtra;
	int 		ordExtra;	// Orden
	String 		articulo_;
	String 		concepto;	// Nombre a mostrar
	int			linea_referencia;
	double 		incExtra;	// Incremento que se le aplicará al articulo_
	double		factor;
	int			colorboton;
	String image_path_orderlan;
	boolean		parteDeMenu;
	
	/**
	 * Defaults are a reference line of -1 and a factor of 1.0, with empty strings or zero
	 * everywhere else.
	 */
	public TExtra() {
		GrupoExtra = new TGrupoExtra(); 
		setOrdExtra(0);
		setArticulo_("");
		setConcepto("");
		setLinea_referencia(-1);
		setIncExtra(0.0);
		setFactor(1.0);
		setColorboton(0);
		setImage_path_orderlan("");
		setParteDeMenu(false);
	}
	
	/**
	 * Key J names an extra group, which is loaded through DSExtras after the database is opened
	 * for reading; this replaces the current group object. The other keys are applied only when
	 * present. K is true only for S in either case after trimming.
	 */
	public void extraFromJSONObject(TJSONObject JSONExtra) throws Exception{
		try {

			if (JSONExtra.get("J")!=null) {
				OrderLan.openDBRead();
				DSExtras	dsExtras= new DSExtras();
				this.GrupoExtra = dsExtras.loadGrupoExtra(JSONExtra.getString("J").trim());
			}

			if (JSONExtra.get("oe")!=null) setOrdExtra(JSONExtra.getInt("oe"));
			if (JSONExtra.get("a")!=null) setArticulo_(JSONExtra.getString("a").trim());
			if (JSONExtra.get("c")!=null) setConcepto(JSONExtra.getString("c").trim());
			if (JSONExtra.get("lr")!=null) setLinea_referencia(JSONExtra.getInt("lr"));
			if (JSONExtra.get("T")!=null) setIncExtra(JSONExtra.getDouble("T"));
			if (JSONExtra.get("U")!=null) setFactor(JSONExtra.getDouble("U"));
			if (JSONExtra.get("K")!=null){ 
				if (JSONExtra.getString("K").toUpperCase().trim().equals("S")) setParteDeMenu(true);
				else setParteDeMenu(false);
			}

		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}	
	}
	
	public TJSONObject extraToJSONObject() throws Exception{
		TJSONObject JSONExtra = new TJSONObject();

		try {

			JSONExtra.addPairs("J", this.GrupoExtra.codigo_); 
			
			JSONExtra.addPairs("oe"	, this.getOrdExtra());
			JSONExtra.addPairs("a"	, this.getArticulo_());
			JSONExtra.addPairs("c"	, this.getConcepto());
			JSONExtra.addPairs("lr"	, this.getLinea_referencia());
			JSONExtra.addPairs("T"	, this.getIncExtra());
			JSONExtra.addPairs("U"	, this.getFactor());
			JSONExtra.addPairs("K"	, (this.isParteDeMenu()? "S":"N"));
			JSONExtra.addPairs("I"	, "S");
			
			return JSONExtra;

		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}		
	}
	
	/**
	 * With an empty article code nothing is loaded and the current concept is returned. Otherwise
	 * the article's button colour is copied, and its image path too when it is non-null. The
	 * article's name becomes the concept only if no concept was set.
	 */
	public String getTextoMostrar(){
		DSArticulo		dsArticulo;
		TArticulo		Articulo;
		
		if (!this.articulo_.isEmpty()){
			OrderLan.openDBRead();
			dsArticulo = new DSArticulo();
			Articulo = dsArticulo.loadArticulo(this.articulo_);
			setArticulo_(this.articulo_);
			setColorboton(Articulo.getColorboton());
			if (Articulo.getImage_path_orderlan()!=null) setImage_path_orderlan(Articulo.getImage_path_orderlan());
			OrderLan.closeDB();
			if (getConcepto().isEmpty()) setConcepto(Articulo.getNombre());
		}
		return (getConcepto());
	}
	
	@Override
	public String toString(){
		return (this.concepto);
	}

	public TGrupoExtra getGrupoExtra() {
		return GrupoExtra;
	}

	public void setGrupoExtra(TGrupoExtra grupoExtra) {
		GrupoExtra = grupoExtra;
	}

	public int getOrdExtra() {
		return ordExtra;
	}

	public void setOrdExtra(int ordExtra) {
		this.ordExtra = ordExtra;
	}

	public String getArticulo_() {
		if (articulo_==null) return (""); else return (articulo_);
	}

	public void setArticulo_(String articulo_) {
		this.articulo_ = articulo_;
	}

	public String getConcepto() {
		if (concepto==null) return(""); else return (concepto);
	}

	public void setConcepto(String concepto) {
		this.concepto = concepto;
	}

	public int getLinea_referencia() {
		return linea_referencia;
	}

	public void setLinea_referencia(int linea_referencia) {
		this.linea_referencia = linea_referencia;
	}

	public double getIncExtra() {
		return incExtra;
	}

	public void setIncExtra(double incExtra) {
		this.incExtra = incExtra;
	}

	public int getColorboton() {
		return colorboton;
	}

	public void setColorboton(int colorboton) {
		this.colorboton = colorboton;
	}

	public String getImage_path_orderlan() {
		return image_path_orderlan;
	}

	public void setImage_path_orderlan(String image_path_orderlan) {
		this.image_path_orderlan = image_path_orderlan;
	}
	
	public boolean isParteDeMenu() {
		return parteDeMenu;
	}

	public void setParteDeMenu(boolean parteDeMenu) {
		this.parteDeMenu = parteDeMenu;
	}
	
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so a change to one needs the
	 * same change in the other. The group's description and order are not in the parcel and keep
	 * the TGrupoExtra defaults. An error is logged, and any fields not yet read keep Java's zero
	 * or null defaults.
	 */
	public TExtra(Parcel in) {
		
		try {

			this.GrupoExtra = new TGrupoExtra();
			this.GrupoExtra.codigo_				= in.readString();
			this.GrupoExtra.min_extras			= in.readInt();
			this.GrupoExtra.max_extras			= in.readInt();
			this.ordExtra 						= in.readInt();
			this.articulo_						= in.readString();
			this.concepto						= in.readString();
			this.linea_referencia				= in.readInt();
			this.incExtra						= in.readDouble();
			this.factor							= in.readDouble();
			this.parteDeMenu					= (in.readByte()==1);
			this.colorboton						= in.readInt();
			this.image_path_orderlan			= in.readString();
			
		} catch (Exception e) {
			Log.e("OrderLan","Error en TExtra(parcel)", e);
		}
	}
	
	public static final Parcelable.Creator<TExtra> CREATOR = new Parcelable.Creator<TExtra>()
	   {
	         public TExtra createFromParcel(Parcel incomingParcel)
	         {
	                return new TExtra(incomingParcel);
	         }
	    	
	    	public TExtra[] newArray(int size) {
	    		return new TExtra[size];
	    	}
	    	
	   };
	
	public void writeToParcel(Parcel dest, int flags) {
		try {
			dest.writeString(this.GrupoExtra.codigo_);
			dest.writeInt(	 this.GrupoExtra.min_extras);
			dest.writeInt(	 this.GrupoExtra.max_extras);
			dest.writeInt(this.ordExtra);
			dest.writeString(this.articulo_);
			dest.writeString(this.concepto);
			dest.writeInt(this.linea_referencia);
			dest.writeDouble(this.incExtra);
			dest.writeDouble(this.factor);
			// The boolean travels as a byte, 1 for true and 0 for false, matching the == 1 test
			// when read.
			dest.writeByte(this.parteDeMenu? (byte) 1:(byte) 0);
			dest.writeInt(this.colorboton);
			dest.writeString(this.image_path_orderlan);
		} catch (Exception e) {
			Log.e("OrderLan","Error en TEXtra::writeToParcel", e);
		}
		
	}
	
	/**
	 * Two extras match when their article code, concept and increment are equal; group, order,
	 * factor and menu flag are ignored. The getters turn null strings into empty ones before the
	 * comparison.
	 */
	public boolean equals(TExtra Extra){
		if (this.getArticulo_().equals(Extra.getArticulo_()) && this.getConcepto().equals(Extra.getConcepto()) && this.getIncExtra()==Extra.getIncExtra()) return true;
		else return false;
	}
	
	/**
	 * Object.clone copies each field as it stands, so the copy and the original share the same
	 * TGrupoExtra instance.
	 */
	public TExtra clone(){
		try {
			return (TExtra)super.clone();
		} catch (CloneNotSupportedException e) {
				throw new RuntimeException(e);
		}
	}

	public double getFactor() {
		return factor;
	}

	public void setFactor(double factor) {
		this.factor = factor;
	}

}
