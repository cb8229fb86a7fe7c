/*
 * Holds one TLocalizador as plain fields: identifier, tipo, descripcion, salon data, a rectangle
 * with angle, color and size, image references, ticket flags, a tariff code and iBandeja.
 * localizadorFromJSONObject fills a subset of them, overwriting only the keys that are present.
 * The ticket flags, nombreSalon, aparcados, image_path_orderlan, maxOrdenEnviado, sEstadoCocina
 * and iBandeja have no JSON key and change only through setters or a parcel. writeToParcel and the
 * Parcel constructor, reached through CREATOR, carry the fields in one fixed order.
 */
package com.galriren.clases;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.lanronia.javaandroid.TJSONObject;

import java.util.Date;

public class TLocalizador implements Parcelable {
    String localizador_;
    String tipo;
    int salon;
    String nombreSalon;
    boolean aparcados;
    String descripcion;
    int ncomensales;
    /**
     * Geometry is loaded from the JSON keys left, top, width, height and locangle and stored as
     * given, with no unit conversion or bounds check.
     */
    int left;
    int top;
    int width;
    int height;
    int angulo;
    int image_menulan;
    String image_path_menulan;
    String image_path_orderlan;
    boolean hayTicketAparcado;
    boolean hayTicketBorrador;
    boolean esTicketActual;
    boolean estaBloqueado;
    /**
     * Not written to the parcel, so an object rebuilt from a parcel always has this field null.
     */
    Date horaTicketAparcado;
    /**
     * Public, unlike the other fields, and without a getter or setter; callers read and write it
     * directly. It is still written to and read from the parcel.
     */
    public boolean abrirNuevoTicket;
    int maxOrdenEnviado;
    String sEstadoCocina;
    String sCodTarifa;
    /**
     * color and tamano come from the JSON keys color and size. In the parcel they sit between
     * angulo and image_menulan, not at their place in this field list.
     */
    int color;
    int tamano;
    int iBandeja;

    /**
     * Only the strings, flags, maxOrdenEnviado and sEstadoCocina are set here. The other ints,
     * such as salon, left and iBandeja, start at Java's default 0, aparcados starts false and
     * horaTicketAparcado starts null.
     */
    public TLocalizador() {
        this.localizador_ = "";
        this.tipo = "";
        this.descripcion = "";
        this.nombreSalon = "";
        this.image_path_menulan = "";
        this.image_path_orderlan = "";
        this.hayTicketAparcado = false;
        this.hayTicketBorrador = false;
        this.esTicketActual = false;
        this.estaBloqueado = false;
        this.abrirNuevoTicket = false;
        this.maxOrdenEnviado = 0;
        // Starts at "-2", not empty. The JSON loader never touches it, so only the setter or a
        // parcel changes it.
        this.sEstadoCocina = "-2";
        this.sCodTarifa = "";
    }

    /**
     * Applies the same defaults as the no-argument constructor, then the parcel values. A failed
     * read is logged under OrderLan and not rethrown, so the fields after the failure keep their
     * defaults.
     */
    public TLocalizador(Parcel in) {
        this.localizador_ = "";
        this.tipo = "";
        this.descripcion = "";
        this.nombreSalon = "";
        this.image_path_menulan = "";
        this.image_path_orderlan = "";
        this.hayTicketAparcado = false;
        this.hayTicketBorrador = false;
        this.esTicketActual = false;
        this.estaBloqueado = false;
        this.abrirNuevoTicket = false;
        this.maxOrdenEnviado = 0;
        this.sEstadoCocina = "-2";
        this.sCodTarifa = "";
        try {
            //Cargar los datos de un parcel
            this.localizador_ = in.readString();
            this.tipo = in.readString();
            this.descripcion = in.readString();
            this.salon = in.readInt();
            this.nombreSalon = in.readString();
            // Each flag is one byte, and only 1 reads as true.
            this.aparcados = in.readByte() == 0x1;
            this.ncomensales = in.readInt();
            this.left = in.readInt();
            this.top = in.readInt();
            this.width = in.readInt();
            this.height = in.readInt();
            this.angulo = in.readInt();
            this.color = in.readInt();
            this.tamano = in.readInt();
            this.image_menulan = in.readInt();
            this.image_path_menulan = in.readString();
            this.image_path_orderlan = in.readString();
            this.hayTicketAparcado = in.readByte() == 0x1;
            this.hayTicketBorrador = in.readByte() == 0x1;
            this.esTicketActual = in.readByte() == 0x1;
            this.estaBloqueado = in.readByte() == 0x1;
            this.abrirNuevoTicket = in.readByte() == 0x1;
            this.maxOrdenEnviado = in.readInt();
            this.sEstadoCocina = in.readString();
            this.sCodTarifa = in.readString();
            this.iBandeja = in.readInt();
        } catch (Exception e) {
            Log.e("OrderLan", "Error en TLocalizador::TLocalizador(Parcel)", e);
        }
    }

    /**
     * A key is used only when get returns non-null; absent keys keep the current values. Several
     * JSON names differ from the fields: descloc fills descripcion, locangle fills angulo, imagen
     * fills image_menulan, imagen_nombre fills image_path_menulan, tarifa fills sCodTarifa and
     * size fills tamano. Strings are trimmed, and ints are stored as given.
     */
    public void localizadorFromJSONObject(TJSONObject localizador) throws Exception {
        //Cargar los datos de un JSONObject
        try{
            if (localizador.get("localizador_") != null) this.localizador_= localizador.getString("localizador_").trim();
            if (localizador.get("tipo") != null) this.tipo = localizador.getString("tipo").trim();
            if (localizador.get("descloc") != null) this.descripcion = localizador.getString("descloc").trim();
            if (localizador.get("salon") != null) this.salon= localizador.getInt("salon");
            if (localizador.get("ncomensales") != null) this.ncomensales = localizador.getInt("ncomensales");
            if (localizador.get("left") != null) this.left = localizador.getInt("left");
            if (localizador.get("top") != null) this.top = localizador.getInt("top");
            if (localizador.get("width") != null) this.width = localizador.getInt("width");
            if (localizador.get("height") != null) this.height = localizador.getInt("height");
            if (localizador.get("locangle") != null) this.angulo = localizador.getInt("locangle");
            if (localizador.get("imagen") != null) this.image_menulan = localizador.getInt("imagen");
            if (localizador.get("imagen_nombre") != null) this.image_path_menulan = localizador.getString("imagen_nombre").trim();
            if (localizador.get("tarifa") != null) this.sCodTarifa = localizador.getString("tarifa").trim();
            if (localizador.get("color") != null) this.color = localizador.getInt("color");
            if (localizador.get("size") != null) this.tamano = localizador.getInt("size");

        }catch (Exception e){
            // Rethrown as a plain Exception that carries only the message. Fields set from keys
            // before the failing one keep their new values.
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Android finds this static field by name; createFromParcel delegates to the Parcel
     * constructor, and newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<TLocalizador> CREATOR = new Parcelable.Creator<TLocalizador>() {
        public TLocalizador createFromParcel(Parcel in) {
            return new TLocalizador(in);
        }
        public TLocalizador[] newArray(int size) {
            return new TLocalizador[size];
        }
    };
    /**
     * Returns 0 because nothing written to the parcel is a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 26 values, one for each field except horaTicketAparcado, in the order the Parcel
     * constructor reads them. An exception is logged and not rethrown, so a failure can leave a
     * shorter parcel than the reader expects.
     */
    public void writeToParcel(Parcel dest, int flags) {
        try {
            // Guardar todos los datos en el parcelable
                dest.writeString(this.localizador_);
                dest.writeString(this.tipo);
                dest.writeString(this.descripcion);
                dest.writeInt(this.salon);
                dest.writeString(this.nombreSalon);
                dest.writeByte((byte) (this.aparcados ? 0x1 : 0x0));
                dest.writeInt(this.ncomensales);
                dest.writeInt(this.left);
                dest.writeInt(this.top);
                dest.writeInt(this.width);
                dest.writeInt(this.height);
                dest.writeInt(this.angulo);
                dest.writeInt(this.color);
                dest.writeInt(this.tamano);
                dest.writeInt(this. image_menulan);
                dest.writeString(this.image_path_menulan);
                dest.writeString(this.image_path_orderlan);
                dest.writeByte((byte) (this.hayTicketAparcado? 0x1 : 0x0));
                dest.writeByte((byte) (this.hayTicketBorrador? 0x1 : 0x0));
                dest.writeByte((byte) (this.esTicketActual? 0x1 : 0x0));
                dest.writeByte((byte) (this.estaBloqueado? 0x1 : 0x0));
                dest.writeByte((byte) (this.abrirNuevoTicket? 0x1 : 0x0));
                dest.writeInt(this.maxOrdenEnviado);
                dest.writeString(this.sEstadoCocina);
                dest.writeString(this.sCodTarifa);
                dest.writeInt(this.iBandeja);
        }catch (Exception  e){
            Log.e("OrderLan", "Error en TLocalizador::writeToParcel", e);
        }
    }

    public String getLocalizador_() {
        return localizador_;
    }

    public void setLocalizador_(String localizador_) {
        this.localizador_ = localizador_;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public int getSalon() {
        return salon;
    }

    public void setSalon(int salon) {
        this.salon = salon;
    }

    public String getNombreSalon() {
        return nombreSalon;
    }

    public void setNombreSalon(String nombreSalon) {
        this.nombreSalon = nombreSalon;
    }

    public int getNcomensales() {
        return ncomensales;
    }

    public void setNcomensales(int ncomensales) {
        this.ncomensales = ncomensales;
    }

    public boolean isAparcados() {
        return aparcados;
    }

    public void setAparcados(boolean aparcados) {
        this.aparcados = aparcados;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getAngulo() {
        return angulo;
    }

    public void setAngulo(int angulo) {
        this.angulo = angulo;
    }

    public int getImage_menulan() {
        return image_menulan;
    }

    public void setImage_menulan(int image_menulan) {
        this.image_menulan = image_menulan;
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
     * Ticket-flag getters reuse the field names, such as hayTicketAparcado() and esTicketActual(),
     * instead of an is prefix, while their setters use set plus the field name.
     */
    public boolean hayTicketAparcado() {
        return hayTicketAparcado;
    }

    public void setHayTicketAparcado(boolean hayTicketAparcado) {
        this.hayTicketAparcado = hayTicketAparcado;
    }

    public boolean hayTicketBorrador() {
        return hayTicketBorrador;
    }

    public void setHayTicketBorrador(boolean hayTicketBorrador) {
        this.hayTicketBorrador = hayTicketBorrador;
    }

    public boolean esTicketActual() {
        return esTicketActual;
    }

    public void setEsTicketActual(boolean esTicketActual) {
        this.esTicketActual = esTicketActual;
    }

    public boolean estaBloqueado() {
        return estaBloqueado;
    }

    public void setEstaBloqueado(boolean estaBloqueado) {
        this.estaBloqueado = estaBloqueado;
    }

    public Date getHoraTicketAparcado() {
        return horaTicketAparcado;
    }

    public void setHoraTicketAparcado(Date horaTicketAparcado) {
        this.horaTicketAparcado = horaTicketAparcado;
    }

    public int getMaxOrdenEnviado() {
        return maxOrdenEnviado;
    }

    public void setMaxOrdenEnviado(int maxOrdenEnviado) {
        this.maxOrdenEnviado = maxOrdenEnviado;
    }

    public String getsEstadoCocina() {
        return sEstadoCocina;
    }

    public void setsEstadoCocina(String sEstadoCocina) {
        this.sEstadoCocina = sEstadoCocina;
    }

    /**
     * The getter and setter drop the s prefix of sCodTarifa, and the setter's parameter is named
     * sTarifa.
     */
    public String getCodTarifa() {
        return sCodTarifa;
    }

    public void setCodTarifa(String sTarifa) {
        this.sCodTarifa = sTarifa;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getTamano() {
        return tamano;
    }

    public void setTamano(int tamano) {
        this.tamano = tamano;
    }

    /**
     * Read and written only through these accessors and the parcel; no JSON key sets it.
     */
    public int getBandeja() {
        return iBandeja;
    }

    public void setBandeja(int iBandeja) {
        this.iBandeja = iBandeja;
    }

}
