/*
 * Holds one article chosen inside a menu ticket line, with its menu group ordering, price
 * increment, breakdown values and the extras offered and chosen for it. It can be built with
 * defaults, copied from a TLineaTicket, or rebuilt from a Parcel. The Parcel constructor and
 * writeToParcel must read and write the fields in the same order. artMenuToJSONObject turns the
 * article into a JSON array: the article itself first, flagged as a menu line, then one element
 * per selected extra. clone gives a shallow copy, so both extra lists stay shared with the
 * original.
 */
package com.galriren.clases;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;

import java.util.ArrayList;
import java.util.Iterator;

public class TArtMenu implements Parcelable, Cloneable {

	String menu_;
	String articulo_;
	String nombre;
	/**
	 * Starts at 1 in the default constructor, or takes the ticket line's quantity; serialized as
	 * "l".
	 */
	double cantidad;
	int ordgrupo;
	String grupo_;
	String descripcion_grupo_menu;
	String comentario;
	/**
	 * Serialized as "m"; the TLineaTicket constructor fills it from the line's full price.
	 */
	double incprecio;
	int iPosComensal;
	String familia_;
	int orden_comanda;
	boolean orden_enviado;
	boolean impreso_comanda;
	boolean extras_auto; // Si es true, pide extras automaticamente
	int max_platos_grupo;
	int min_platos_grupo;
	/**
	 * Extras that may be offered for this article; hayMinimoExtras scans it for groups that demand
	 * a minimum choice.
	 */
	ArrayList<TExtra> ExtrasPosibles;
	/**
	 * Extras actually chosen; each is emitted as its own JSON element after the article in
	 * artMenuToJSONObject.
	 */
	ArrayList<TExtra> ExtrasSeleccionados;
	int ordenEnGrupo;
	/**
	 * Breakdown fields: the index, property, value and description are written to JSON as "dg",
	 * "pr", "H" and "G".
	 */
	int iDesglose_;
	String sPropiedad;
	String sValor;
	String sDescripcionDesglose;
	boolean actualizar_comanda; //  si se debe actualizar el estado de la línea al crear la comanda

	
	
	// Constructor
	public TArtMenu() {
		
		
		// Strings start empty rather than null so the JSON built later carries empty values;
		// numbers and flags start at zero or false except cantidad and extras_auto.
		setMenu_("");
		setCantidad(1);
		setArticulo_("");
		setNombre("");
		setOrdgrupo(0);
		setGrupo_(grupo_);
		setDescripcion_grupo_menu("");
		setComentario("");
		setIncprecio(0);
		setFamilia_("");
		setOrden_comanda(0);
		setOrden_enviado(false);
		setImpreso_comanda(false);
		setExtras_auto(true); // Si, pedir extras automaticamente
		setMax_platos_grupo(0); // Sin maximo
		setMin_platos_grupo(0);
		ExtrasPosibles=new ArrayList<TExtra>();
		ExtrasSeleccionados=new ArrayList<TExtra>();
		ordenEnGrupo=0;
		iDesglose_=0;
		sPropiedad="";
		sValor="";
		sDescripcionDesglose="";
		iPosComensal=0;
		actualizar_comanda=false;
		
	}

	//Constructor desde TLineaTicket
	public TArtMenu(TLineaTicket tLineaTicket) {
		
		// Copies the ticket line's data; the extra lists start empty, and grupo_ and sPropiedad
		// are not taken from the line.
		setMenu_(tLineaTicket.getCodigomenu());
		setCantidad(tLineaTicket.getCantidad());
		setArticulo_(tLineaTicket.articulo_);
		setNombre(tLineaTicket.concepto);
		setOrdgrupo(tLineaTicket.ordenGrupoMenu);
		setDescripcion_grupo_menu(tLineaTicket.descripcionGrupoMenu);
		setComentario(tLineaTicket.comentario);
		// The line's price becomes the increment this article adds to the menu.
		setIncprecio(tLineaTicket.precio);
		setFamilia_(tLineaTicket.familia_);
		setOrden_comanda(tLineaTicket.orden);
		setOrden_enviado(tLineaTicket.orden_enviado);
		setImpreso_comanda(tLineaTicket.impreso_comanda);
		setExtras_auto(true); // si, pedir extras automaticamente
		setMax_platos_grupo(0); // sin tope
		setMin_platos_grupo(0); // sin minimo
		ExtrasPosibles=new ArrayList<TExtra>();
		ExtrasSeleccionados=new ArrayList<TExtra>();
		ordenEnGrupo=0;
		iDesglose_=0;
		sPropiedad="";
		// Only the breakdown value and description come from the line; the breakdown index stays
		// 0.
		sValor=tLineaTicket.valorDesglose;
		sDescripcionDesglose=tLineaTicket.descripcionDesglose;
		iPosComensal=tLineaTicket.getiPosComensal();
		actualizar_comanda=tLineaTicket.isActualizar_comanda();
		
	}
		
	/**
	 * Builds the array in this order: the article, then every selected extra in list order. For
	 * example, one article with two selected extras yields three objects.
	 */
	public TJSONArray artMenuToJSONObject() throws Exception {
		
		TJSONArray JSONArrayArtMenu= new TJSONArray();
		
		try {
			// articulo del menu
			
			TJSONObject JSONArtMenu= new TJSONObject(); 
			JSONArtMenu.addPairs("y", getMenu_());
			JSONArtMenu.addPairs("a",getArticulo_());
			JSONArtMenu.addPairs("l",getCantidad());
			JSONArtMenu.addPairs("L",getOrdgrupo());
			JSONArtMenu.addPairs("M", getDescripcion_grupo_menu());
			JSONArtMenu.addPairs("v",getOrden_comanda());
			// Booleans are encoded as "S" for true and "N" for false, as in "u", "ea" and "AC"
			// below.
			JSONArtMenu.addPairs("w",(isOrden_enviado())? "S" : "N");
			JSONArtMenu.addPairs("u",(isImpreso_comanda())? "S" : "N");
			JSONArtMenu.addPairs("ea",(isExtras_auto())? "S" : "N");
			JSONArtMenu.addPairs("i",getComentario());
			JSONArtMenu.addPairs("c",getNombre());
			JSONArtMenu.addPairs("K","S"); // linea de menu
			JSONArtMenu.addPairs("m",getIncprecio());
			JSONArtMenu.addPairs("I","N"); // nunca es cabecera
			JSONArtMenu.addPairs("og",getOrdenEnGrupo());
			JSONArtMenu.addPairs("dg",getiDesglose_());
			JSONArtMenu.addPairs("pr",getsPropiedad());
			JSONArtMenu.addPairs("H",getsValor());
			JSONArtMenu.addPairs("G",getsDescripcionDesglose());
			JSONArtMenu.addPairs("PC",getiPosComensal());
			JSONArtMenu.addPairs("AC",(isActualizar_comanda())? "S" : "N");
			
			JSONArrayArtMenu.add(JSONArtMenu);
			
			// articulos tipo extra
			
			for (Iterator<TExtra> iterExtras = ExtrasSeleccionados.iterator(); iterExtras.hasNext(); ) {
			    TExtra Extra = iterExtras.next();	
	
			    TJSONObject JSONArtExtra= Extra.extraToJSONObject();
				    
				JSONArrayArtMenu.add(JSONArtExtra);
			    
			}
			
			

		}catch(Exception e) {
			// Any failure is rethrown as a plain Exception that carries only the message, without
			// the original exception as its cause.
			throw new Exception(e.getMessage());
		}	
		
		return JSONArrayArtMenu;
		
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
	public double getCantidad() {
		return cantidad;
	}
	public void setCantidad(double cantidad) {
		this.cantidad = cantidad;
	}
	public int getOrdgrupo() {
		return ordgrupo;
	}
	public void setOrdgrupo(int ordgrupo) {
		this.ordgrupo = ordgrupo;
	}

	public String getDescripcion_grupo_menu() {
		return descripcion_grupo_menu;
	}

	public void setDescripcion_grupo_menu(String descripcion_grupo_menu) {
		this.descripcion_grupo_menu = descripcion_grupo_menu;
	}

	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}

	public double getIncprecio() {
		return incprecio;
	}

	public void setIncprecio(double incprecio) {
		this.incprecio = incprecio;
	}

	
	public int getiPosComensal() {
		return iPosComensal;
	}

	public void setiPosComensal(int iPosComensal) {
		this.iPosComensal = iPosComensal;
	}

	public String getFamilia_() {
		return familia_;
	}

	public void setFamilia_(String familia_) {
		this.familia_ = familia_;
	}

	public int getOrden_comanda() {
		return orden_comanda;
	}

	public void setOrden_comanda(int orden_comanda) {
		this.orden_comanda = orden_comanda;
	}

	public boolean isOrden_enviado() {
		return orden_enviado;
	}

	public void setOrden_enviado(boolean orden_enviado) {
		this.orden_enviado = orden_enviado;
	}

	public int getMax_platos_grupo() {
		return max_platos_grupo;
	}

	public void setMax_platos_grupo(int max_platos_grupo) {
		this.max_platos_grupo = max_platos_grupo;
	}

	public String getMenu_() {
		return menu_;
	}

	public void setMenu_(String menu_) {
		this.menu_ = menu_;
	}

	public String getGrupo_() {
		return grupo_;
	}

	public void setGrupo_(String grupo_) {
		this.grupo_ = grupo_;
	}

	public int getMin_platos_grupo() {
		return min_platos_grupo;
	}

	public void setMin_platos_grupo(int min_platos_grupo) {
		this.min_platos_grupo = min_platos_grupo;
	}

	public int getOrdenEnGrupo() {
		return ordenEnGrupo;
	}

	public void setOrdenEnGrupo(int ordenEnGrupo) {
		this.ordenEnGrupo = ordenEnGrupo;
	}

	
	
	public int getiDesglose_() {
		return iDesglose_;
	}

	public void setiDesglose_(int iDesglose_) {
		this.iDesglose_ = iDesglose_;
	}

	public String getsPropiedad() {
		return sPropiedad;
	}

	public void setsPropiedad(String sPropiedad) {
		this.sPropiedad = sPropiedad;
	}

	public String getsValor() {
		return sValor;
	}

	public void setsValor(String sValor) {
		this.sValor = sValor;
	}

	
	
	public String getsDescripcionDesglose() {
		return sDescripcionDesglose;
	}

	public void setsDescripcionDesglose(String sDescripcionDesglose) {
		this.sDescripcionDesglose = sDescripcionDesglose;
	}

	public ArrayList<TExtra> getExtrasPosibles() {
		// A null list yields a new empty list that is not stored, so items added to it are lost; a
		// non-null list is returned as is and can be changed by the caller.
		if (ExtrasPosibles==null) {
			return new ArrayList<TExtra>();
		}else {
			return ExtrasPosibles;
		}
	}

	public void setExtrasPosibles(ArrayList<TExtra> extrasPosibles) {
		ExtrasPosibles = extrasPosibles;
	}

	public ArrayList<TExtra> getExtrasSeleccionados() {
		// Same null fallback as getExtrasPosibles: additions to the returned empty list do not
		// reach the field.
		if (ExtrasSeleccionados==null) {
			return new ArrayList<TExtra>();
		}else {
			return ExtrasSeleccionados;
		}
	}

	public void setExtrasSeleccionados(ArrayList<TExtra> extrasSeleccionados) {
		ExtrasSeleccionados = extrasSeleccionados;
	}

	
	
	public boolean isImpreso_comanda() {
		return impreso_comanda;
	}

	public void setImpreso_comanda(boolean impreso_comanda) {
		this.impreso_comanda = impreso_comanda;
	}

	
	
	public boolean isActualizar_comanda() {
		return actualizar_comanda;
	}

	public void setActualizar_comanda(boolean actualizar_comanda) {
		this.actualizar_comanda = actualizar_comanda;
	}

	
	
	/**
	 * Android calls this to rebuild instances from a Parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<TArtMenu> CREATOR
	    = new Parcelable.Creator<TArtMenu>() {
		public TArtMenu createFromParcel(Parcel in) {
		    return new TArtMenu(in);
		}
		
		public TArtMenu[] newArray(int size) {
		    return new TArtMenu[size];
		}
	};


	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them; booleans come back as a
	 * byte where 1 means true.
	 */
	public TArtMenu(Parcel in) {

		setMenu_(in.readString());
		setArticulo_(in.readString());
		setNombre(in.readString());
		setCantidad(in.readDouble());
		setOrdgrupo(in.readInt());
		setGrupo_(in.readString());
		setDescripcion_grupo_menu(in.readString());
		setComentario(in.readString());
		setIncprecio(in.readDouble());
		setFamilia_(in.readString());
		setOrden_comanda(in.readInt());
		setOrden_enviado(in.readByte() == 1);
		setImpreso_comanda(in.readByte() == 1);
		setExtras_auto(in.readByte() == 1);
		setMax_platos_grupo(in.readInt());
		setMin_platos_grupo(in.readInt());
		// The lists are rebuilt with TExtra's class loader, so each element must be a type that
		// Parcel.writeList can write.
		setExtrasPosibles(in.readArrayList(TExtra.class.getClassLoader()));
		setExtrasSeleccionados(in.readArrayList(TExtra.class.getClassLoader()));
		setOrdenEnGrupo(in.readInt());
		setiDesglose_(in.readInt());
		setsPropiedad(in.readString());
		setsValor(in.readString());
		setsDescripcionDesglose(in.readString());
		setiPosComensal(in.readInt());
		setActualizar_comanda(in.readByte() == 1);
		
	}

	/**
	 * Any field added here must be written at the same position that the Parcel constructor reads
	 * it, or every later field would be read wrongly.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeString(menu_);
		dest.writeString(articulo_);
		dest.writeString(nombre);
		dest.writeDouble(cantidad);
        dest.writeInt(ordgrupo);
        dest.writeString(grupo_);
		dest.writeString(descripcion_grupo_menu);
		dest.writeString(comentario);
		dest.writeDouble(incprecio);
		dest.writeString(familia_);
		dest.writeInt(orden_comanda);
		// Booleans are written as one byte, 1 or 0, to match the == 1 checks on reading.
		dest.writeByte((byte) (orden_enviado ? 1 : 0));
		dest.writeByte((byte) (impreso_comanda ? 1 : 0));
		dest.writeByte((byte) (extras_auto ? 1 : 0));
		dest.writeInt(max_platos_grupo);
		dest.writeInt(min_platos_grupo);
		dest.writeList(ExtrasPosibles);
		dest.writeList(ExtrasSeleccionados);
		dest.writeInt(ordenEnGrupo);
		dest.writeInt(iDesglose_);
		dest.writeString(sPropiedad);
		dest.writeString(sValor);
		dest.writeString(sDescripcionDesglose);
		dest.writeInt(iPosComensal);
		dest.writeByte((byte) (actualizar_comanda ? 1 : 0));
		
	}

	
	@Override
	public TArtMenu clone() {
		try {
			// Object.clone copies the fields shallowly: the extra lists and their TExtra objects
			// are shared with the copy.
			return (TArtMenu) super.clone();
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so this branch only wraps the checked exception the
			// signature requires.
			throw new RuntimeException(e);
		}
	}

	
	
	public boolean isExtras_auto() {
		return extras_auto;
	}

	public void setExtras_auto(boolean extras_auto) {
		this.extras_auto = extras_auto;
	}

	
	// Indica si algun extra posible pertenece a un grupo con minimo de extras
	
	public boolean hayMinimoExtras() {
		
		// Returns true if any offered extra's group has min_extras above 0; for groups with
		// minimums 0 and 2 the result is true. ExtrasPosibles and each extra's GrupoExtra must be
		// non-null, as this method has no null fallback.
		boolean hayMinimo=false;
		
		// The loop runs over every extra even after a match, so the result does not depend on list
		// order.
		for (TExtra Extra : ExtrasPosibles) {
			if (Extra.GrupoExtra.min_extras>0) {
				hayMinimo=true;
			}
		}
	
		return hayMinimo;
		
	}
	
	

}
