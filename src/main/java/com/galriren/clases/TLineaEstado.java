/*
 * Holds one TLineaEstado as plain fields and moves it between three forms: a TJSONObject, an
 * Android Parcel and a shallow clone. lineaEstadoToJSONObject writes every field under short keys,
 * and lineaEstadoFromJSONObject reads the same keys back, overwriting only the fields whose key is
 * present. writeToParcel and the Parcel constructor, reached through CREATOR, must handle the
 * fields in one identical order, because a Parcel carries no names. Both constructors start every
 * field at zero, false or an empty string, so values that are never loaded stay at those defaults.
 */
package com.galriren.clases;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.lanronia.javaandroid.TJSONObject;

/**
 * Implements Cloneable so that clone() can call Object.clone; a class without the interface gets
 * CloneNotSupportedException from that call.
 */
public class TLineaEstado implements Parcelable, Cloneable {
    /**
     * Each field has a one-letter JSON key, or cmon and dmon for the last two, and a fixed slot in
     * the parcel; a new field needs both, in matching positions.
     */
    int iNumLin;
    String sConcepto;
    String sEstadoCocina;
    boolean bFinalizado;
    boolean bEsExtra;
    boolean bParteDeMenu;
    boolean bAnulada;
    String sVendedor_;
    String sNomVendedor;
    /**
     * Read with getDouble from key "u" and written with writeDouble, so fractional quantities such
     * as 0.5 keep their value in both forms.
     */
    double dCantComanda;
    int iOrdenEnviado;
    int iOrdenArt;
    String sComentario;
    String sIncidencia;
    String sCodMonitor;
    String sDescMonitor;

    /**
     * A fresh object therefore returns empty strings rather than null from its string getters
     * until a setter stores something else.
     */
    public TLineaEstado() {
        this.iNumLin = 0;
        this.sConcepto = "";
        this.sEstadoCocina = "";
        this.bFinalizado = false;
        this.bEsExtra = false;
        this.bParteDeMenu = false;
        this.bAnulada = false;
        this.sVendedor_ ="";
        this.sNomVendedor ="";
        this.dCantComanda = 0;
        this.iOrdenEnviado = 0;
        this.iOrdenArt = 0;
        this.sComentario = "";
        this.sIncidencia = "";
        this.sCodMonitor="";
        this.sDescMonitor="";

    }
    /**
     * Sets the same defaults as the no-argument constructor before reading, so if a read throws
     * partway, the fields not yet reached keep those defaults. The error is logged under tag
     * OrderLan and not rethrown, so the caller still receives an object.
     */
    public TLineaEstado(Parcel in){
        this.iNumLin = 0;
        this.sConcepto = "";
        this.sEstadoCocina = "";
        this.bFinalizado = false;
        this.bEsExtra = false;
        this.bParteDeMenu = false;
        this.bAnulada = false;
        this.sVendedor_ ="";
        this.sNomVendedor ="";
        this.dCantComanda = 0;
        this.iOrdenEnviado = 0;
        this.iOrdenArt = 0;
        this.sComentario = "";
        this.sIncidencia = "";
        this.sCodMonitor="";
        this.sDescMonitor="";
        // The reads must follow writeToParcel exactly: int, two strings, four flag bytes, two
        // strings, a double, two ints, then four strings; one shifted read misaligns every value
        // after it.
        try {
            this.iNumLin = in.readInt();
            this.sConcepto = in.readString();
            this.sEstadoCocina = in.readString();
            // Each flag is one byte; only the value 1 gives true, and any other byte gives false.
            this.bFinalizado = in.readByte() == 0x1;
            this.bEsExtra = in.readByte() == 0x1;
            this.bParteDeMenu = in.readByte() == 0x1;
            this.bAnulada = in.readByte() == 0x1;
            this.sVendedor_ = in.readString();
            this.sNomVendedor = in.readString();
            this.dCantComanda = in.readDouble();
            this.iOrdenEnviado = in.readInt();
            this.iOrdenArt = in.readInt();
            this.sComentario = in.readString();
            this.sIncidencia = in.readString();
            this.sCodMonitor = in.readString();
            this.sDescMonitor = in.readString();
        } catch (Exception e) {
            Log.e("OrderLan", "Error en TLineaEstado(parcel)", e);
        }
    }


    //Cargar los datos de la línea de un JSONObject
    public void lineaEstadoFromJSONObject(TJSONObject JSONLineaEstado) throws Exception {
        // Every key is optional: when get returns null the field keeps its current value, so
        // calling this on an already filled object merges the new data into it rather than
        // replacing it.
        try{
            if (JSONLineaEstado.get("d") != null) this.iNumLin= JSONLineaEstado.getInt("d");
            if (JSONLineaEstado.get("c") != null) this.sConcepto = JSONLineaEstado.getString("c").trim();
            if (JSONLineaEstado.get("e") != null) this.sEstadoCocina = JSONLineaEstado.getString("e").trim();
            // Flags arrive as text that is upper-cased and trimmed, so " s" becomes "S" and sets
            // the flag. Any other value, including "N", leaves the flag as it was instead of
            // clearing it, so a flag that is already true stays true.
            if (JSONLineaEstado.get("f") != null) if (JSONLineaEstado.getString("f").toUpperCase().trim().equals("S")) this.bFinalizado = true;
            if (JSONLineaEstado.get("x") != null) if (JSONLineaEstado.getString("x").toUpperCase().trim().equals("S")) this.bEsExtra = true;
            if (JSONLineaEstado.get("p") != null) if (JSONLineaEstado.getString("p").toUpperCase().trim().equals("S")) this.bParteDeMenu = true;
            if (JSONLineaEstado.get("a") != null) if (JSONLineaEstado.getString("a").toUpperCase().trim().equals("S")) this.bAnulada = true;
            // String values are trimmed on load but not on write, so "  Ana " is stored as "Ana".
            if (JSONLineaEstado.get("v") != null) this.sVendedor_ = JSONLineaEstado.getString("v").trim();
            if (JSONLineaEstado.get("n") != null) this.sNomVendedor = JSONLineaEstado.getString("n").trim();
            if (JSONLineaEstado.get("u") != null) this.dCantComanda = JSONLineaEstado.getDouble("u");
            if (JSONLineaEstado.get("o") != null) this.iOrdenEnviado = JSONLineaEstado.getInt("o");
            if (JSONLineaEstado.get("l") != null) this.iOrdenArt = JSONLineaEstado.getInt("l");
            if (JSONLineaEstado.get("m") != null) this.sComentario = JSONLineaEstado.getString("m").trim();
            if (JSONLineaEstado.get("i") != null) this.sIncidencia = JSONLineaEstado.getString("i").trim();
            if (JSONLineaEstado.get("cmon") != null) this.sCodMonitor = JSONLineaEstado.getString("cmon").trim();
            if (JSONLineaEstado.get("dmon") != null) this.sDescMonitor = JSONLineaEstado.getString("dmon").trim();


        }catch (Exception e){
            // Any failure is rethrown as a plain Exception that carries only the message, so the
            // original exception type and stack trace do not reach the caller; fields assigned
            // before the failing key keep their new values.
            throw new Exception(e.getMessage());
        }
    }

    //Devolver un JSONObject con los datos de la línea
    public TJSONObject lineaEstadoToJSONObject() throws Exception{
        // A new object is built on every call, so changing the returned JSON never affects this
        // line.
        TJSONObject JSONLineaEstado = new TJSONObject();

        try{
            // Writes every field, even empty or zero ones, under the keys the loader reads. Flags
            // become "S" or "N"; loading that output into a fresh object gives back the same
            // values, since "N" leaves the default false.
            JSONLineaEstado.addPairs("d",this.iNumLin);
            JSONLineaEstado.addPairs("c",this.sConcepto);
            JSONLineaEstado.addPairs("e",this.sEstadoCocina);
            JSONLineaEstado.addPairs("f",this.bFinalizado?"S":"N");
            JSONLineaEstado.addPairs("x",this.bEsExtra?"S":"N");
            JSONLineaEstado.addPairs("p",this.bParteDeMenu?"S":"N");
            JSONLineaEstado.addPairs("a",this.bAnulada?"S":"N");
            JSONLineaEstado.addPairs("v",this.sVendedor_);
            JSONLineaEstado.addPairs("n",this.sNomVendedor);
            JSONLineaEstado.addPairs("u",this.dCantComanda);
            JSONLineaEstado.addPairs("o",this.iOrdenEnviado);
            JSONLineaEstado.addPairs("l",this.iOrdenArt);
            JSONLineaEstado.addPairs("m",this.sComentario);
            JSONLineaEstado.addPairs("i",this.sIncidencia);
            JSONLineaEstado.addPairs("cmon",this.sCodMonitor);
            JSONLineaEstado.addPairs("dmon",this.sDescMonitor);
        }catch (Exception e){
            throw new Exception(e.getMessage());
        }

        return JSONLineaEstado;
    }

    /**
     * Android finds this static field by its exact name when unparceling; createFromParcel
     * delegates to the Parcel constructor, and newArray only allocates an array of nulls of the
     * given size.
     */
    public static final Parcelable.Creator<TLineaEstado> CREATOR = new Parcelable.Creator<TLineaEstado>() {
        public TLineaEstado createFromParcel(Parcel in) {
            return new TLineaEstado(in);
        }
        public TLineaEstado[] newArray(int size) {
            return new TLineaEstado[size];
        }
    };
    /**
     * Returns 0 because the parcel holds only primitives and strings, with no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the 16 fields in the order the Parcel constructor reads them. An exception is logged
     * under OrderLan and not rethrown, so a failure midway can leave fewer values in the parcel
     * than the reader expects.
     */
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeInt(this.iNumLin);
            dest.writeString(this.sConcepto);
            dest.writeString(this.sEstadoCocina);
            dest.writeByte((byte) (this.bFinalizado ? 0x1 : 0x0));
            dest.writeByte((byte) (this.bEsExtra ? 0x1 : 0x0));
            dest.writeByte((byte) (this.bParteDeMenu ? 0x1 : 0x0));
            dest.writeByte((byte) (this.bAnulada ? 0x1 : 0x0));
            dest.writeString(this.sVendedor_);
            dest.writeString(this.sNomVendedor);
            dest.writeDouble(this.dCantComanda);
            dest.writeInt(this.iOrdenEnviado);
            dest.writeInt(this.iOrdenArt);
            dest.writeString(this.sComentario);
            dest.writeString(this.sIncidencia);
            dest.writeString(this.sCodMonitor);
            dest.writeString(this.sDescMonitor);
        }catch (Exception  e){
            Log.e("OrderLan", "Error en TLineaEstado::writeToParcel", e);
        }
    }

    /**
     * Shallow copy by Object.clone. Every field is a primitive or an immutable String, so the copy
     * can be changed without touching the original. The checked exception is wrapped in a
     * RuntimeException so that callers need not catch it.
     */
    @Override
    public TLineaEstado clone(){
        try {
            return (TLineaEstado) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public int getiNumLin() {
        return iNumLin;
    }

    public void setiNumLin(int iNumLin) {
        this.iNumLin = iNumLin;
    }

    public String getsConcepto() {
        return sConcepto;
    }

    public void setsConcepto(String sConcepto) {
        this.sConcepto = sConcepto;
    }

    public String getsEstadoCocina() {
        return sEstadoCocina;
    }

    public void setsEstadoCocina(String sEstadoCocina) {
        this.sEstadoCocina = sEstadoCocina;
    }

    /**
     * Flag getters drop the b prefix that their setters keep: isFinalizado pairs with
     * setbFinalizado, and isExtra with setbEsExtra.
     */
    public boolean isFinalizado() {
        return bFinalizado;
    }

    public void setbFinalizado(boolean bFinalizado) {
        this.bFinalizado = bFinalizado;
    }

    public boolean isExtra() {
        return bEsExtra;
    }

    public void setbEsExtra(boolean bEsExtra) {
        this.bEsExtra = bEsExtra;
    }

    public boolean isParteDeMenu() { return bParteDeMenu; }

    public void setbParteDeMenu(boolean bParteDeMenu) { this.bParteDeMenu = bParteDeMenu; }

    public boolean isAnulada() {
        return bAnulada;
    }

    public void setbAnulada(boolean bAnulada) {
        this.bAnulada = bAnulada;
    }

    public String getsVendedor_() {
        return sVendedor_;
    }

    public void setsVendedor_(String sVendedor_) {
        this.sVendedor_ = sVendedor_;
    }

    public String getsNomVendedor() {
        return sNomVendedor;
    }

    public void setsNomVendedor(String sNomVendedor) {
        this.sNomVendedor = sNomVendedor;
    }

    public double getdCantComanda() {
        return dCantComanda;
    }

    public void setdCantComanda(double dCantComanda) {
        this.dCantComanda = dCantComanda;
    }

    public int getiOrdenEnviado() {
        return iOrdenEnviado;
    }

    public void setiOrdenEnviado(int iOrdenEnviado) {
        this.iOrdenEnviado = iOrdenEnviado;
    }

    public int getiOrdenArt() {
        return iOrdenArt;
    }

    public void setiOrdenArt(int iOrdenArt) {
        this.iOrdenArt = iOrdenArt;
    }

    public String getsComentario() {
        return sComentario;
    }

    public void setsComentario(String sComentario) {
        this.sComentario = sComentario;
    }

    public String getsIncidencia() {
        return sIncidencia;
    }

    public void setsIncidencia(String sIncidencia) {
        this.sIncidencia = sIncidencia;
    }

    public String getsCodMonitor() {
        return sCodMonitor;
    }

    public void setsCodMonitor(String sCodMonitor) {
        this.sCodMonitor = sCodMonitor;
    }

    public String getsDescMonitor() {
        return sDescMonitor;
    }

    public void setsDescMonitor(String sDescMonitor) {
        this.sDescMonitor = sDescMonitor;
    }
}
