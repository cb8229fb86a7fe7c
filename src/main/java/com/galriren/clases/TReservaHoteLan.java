/*
 * Holds one hotel reservation line and converts it between three forms.
 * reservaHotelanFromJSONObject fills fields from short JSON keys, and reservaHotelanToJSONObject
 * writes the same keys back. writeToParcel and the Parcel constructor, reached through CREATOR,
 * carry the object through an Android Parcel. The JSON and parcel paths both turn dates into text
 * with the shared OrderLan.dateFormat, so a date written by one path is read with the same
 * pattern. A Parcel has no field names, so the writer and the reader must list fields in exactly
 * the same order and types.
 */
package com.galriren.clases;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.lanronia.javaandroid.TJSONObject;

import java.util.Date;

/**
 * Fields have package access, so other classes in com.galriren.clases can read and set them
 * directly as well as through the getters.
 */
public class TReservaHoteLan implements Parcelable{

	String				habitacion_ = "";

	int                 tipo_ = 0;
	int 				serie_ = 0;                   // Serie de la reserva
	int                 reservahotel_ = 0;            // Número de reserva de hotel
	int                 numerodetalle_ = 0;           // Número de detalle de la reserva

	/**
	 * The fields below have plain defaults, except fecha_in and fecha_out. Those stay null until a
	 * setter, the JSON reader or a parcel carrying a date fills them.
	 */
	String titular = "";
	Date fecha_in;
	Date fecha_out;
	String regimen = "";
	int num_adultos = 0;
	int num_ninos = 0;
	boolean checkin = false;
	boolean checkout = false;
	boolean facturada = false;
	boolean desayuno = false;
	boolean comida = false;
	boolean cena = false;
	
	public TReservaHoteLan(){

	}

    /**
     * Reads values in exactly the order writeToParcel wrote them. A change to the order or types
     * in one method must be mirrored in the other, or every later field is read from the wrong
     * bytes.
     */
    public TReservaHoteLan(Parcel in){
        try{
            habitacion_ = in.readString();
            tipo_ = in.readInt();
            serie_ = in.readInt();
            reservahotel_ = in.readInt();
            numerodetalle_ = in.readInt();
            // A null string means the date was null when written, so it stays null instead of
            // being parsed.
            String fin = in.readString();
            fecha_in = (fin == null) ? null : OrderLan.dateFormat.parse(fin);
            String fout = in.readString();
            fecha_out = (fout == null) ? null : OrderLan.dateFormat.parse(fout);
            titular = in.readString();
            regimen = in.readString();
            num_adultos = in.readInt();
            num_ninos = in.readInt();
            // Each boolean travels as one byte, and only the value 1 reads as true.
            checkin = (in.readByte() == 1);
            checkout = (in.readByte() == 1);
            facturada = (in.readByte() == 1);
            desayuno = (in.readByte() == 1);
            comida = (in.readByte() == 1);
            cena = (in.readByte() == 1);
        }
        catch (Exception ex){
            // If a read or a date parse throws, the error is logged and construction still
            // finishes. Fields read before the failure keep their values, and the rest keep their
            // defaults.
            Log.e("OrderLan", "Error en TReservaHotelan(parcel)", ex);
        }
    }

    /**
     * Copies only the keys whose get result is non-null, so a partial JSON object updates just
     * those fields and leaves the rest as they were. It works the same on a fresh instance or on
     * one already filled.
     */
    public void reservaHotelanFromJSONObject(TJSONObject JSONReserva) throws Exception {
        try {
            if (JSONReserva.get("hab")!=null) {
                habitacion_ = JSONReserva.getString("hab");
            }
            if (JSONReserva.get("tip")!=null) {
                tipo_ = JSONReserva.getInt("tip");
            }
            if (JSONReserva.get("ser")!=null) {
                serie_ = JSONReserva.getInt("ser");
            }
            if (JSONReserva.get("res")!=null) {
                reservahotel_ = JSONReserva.getInt("res");
            }
            if (JSONReserva.get("det")!=null) {
                numerodetalle_ = JSONReserva.getInt("det");
            }
            // Dates are parsed with the shared OrderLan.dateFormat. A string it cannot parse
            // throws and ends the update, so later fields stay unchanged.
            if (JSONReserva.get("fin")!=null) {
                fecha_in = OrderLan.dateFormat.parse(JSONReserva.getString("fin"));
            }
            if (JSONReserva.get("fout")!=null) {
                fecha_out = OrderLan.dateFormat.parse(JSONReserva.getString("fout"));
            }
            // The holder and board texts are trimmed, while the room code above is stored as
            // given.
            if (JSONReserva.get("tit")!=null) {
                titular=JSONReserva.getString("tit").trim();
            }
            if (JSONReserva.get("reg")!=null) {
                regimen=JSONReserva.getString("reg").trim();
            }
            if (JSONReserva.get("adu")!=null) {
                num_adultos=JSONReserva.getInt("adu");
            }
            if (JSONReserva.get("nin")!=null) {
                num_ninos=JSONReserva.getInt("nin");
            }
            // Each flag is true only when its text, upper-cased and trimmed, equals "S". For
            // example, " s" gives true, while "N", "Y" or "" give false.
            if (JSONReserva.get("cin")!=null) {
                checkin = JSONReserva.getString("cin").toUpperCase().trim().equals("S");
            }
            if (JSONReserva.get("cout")!=null) {
                checkout = JSONReserva.getString("cout").toUpperCase().trim().equals("S");
            }
            if (JSONReserva.get("fra")!=null) {
                facturada = JSONReserva.getString("fra").toUpperCase().trim().equals("S");
            }
            if (JSONReserva.get("des")!=null) {
                desayuno = JSONReserva.getString("des").toUpperCase().trim().equals("S");
            }
            if (JSONReserva.get("com")!=null) {
                comida = JSONReserva.getString("com").toUpperCase().trim().equals("S");
            }
            if (JSONReserva.get("cen")!=null) {
                cena = JSONReserva.getString("cen").toUpperCase().trim().equals("S");
            }
        } catch (Exception ex) {
            // Any failure is rethrown as a plain Exception carrying only the message, so callers
            // see neither the original type nor its stack trace.
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Writes every field under the keys reservaHotelanFromJSONObject reads, with flags as "S" or
     * "N" and dates in OrderLan.dateFormat. The result can therefore be fed back to the reader to
     * restore the same values.
     */
    public TJSONObject reservaHotelanToJSONObject() throws Exception {
        TJSONObject JSONReservaHotelan = new TJSONObject();

        try{
            JSONReservaHotelan.addPairs("hab", habitacion_);
            JSONReservaHotelan.addPairs("tip", tipo_);
            JSONReservaHotelan.addPairs("ser", serie_);
            JSONReservaHotelan.addPairs("res", reservahotel_);
            JSONReservaHotelan.addPairs("det", numerodetalle_);
            JSONReservaHotelan.addPairs("fin", OrderLan.dateFormat.format(fecha_in));
            JSONReservaHotelan.addPairs("fout", OrderLan.dateFormat.format(fecha_out));
            JSONReservaHotelan.addPairs("tit", titular);
            JSONReservaHotelan.addPairs("reg", regimen);
            JSONReservaHotelan.addPairs("adu", num_adultos);
            JSONReservaHotelan.addPairs("nin", num_ninos);
            JSONReservaHotelan.addPairs("cin", (checkin?"S":"N"));
            JSONReservaHotelan.addPairs("cout", (checkout?"S":"N"));
            JSONReservaHotelan.addPairs("fra", (facturada?"S":"N"));
            JSONReservaHotelan.addPairs("des", (desayuno?"S":"N"));
            JSONReservaHotelan.addPairs("com", (comida?"S":"N"));
            JSONReservaHotelan.addPairs("cen", (cena?"S":"N"));
        }
        catch(Exception ex){
            throw new Exception(ex.getMessage());
        }
        return JSONReservaHotelan;
    }

    /**
     * Android calls this static CREATOR to rebuild instances and arrays from a Parcel;
     * createFromParcel hands the Parcel to the Parcel constructor.
     */
    public static final Parcelable.Creator<TReservaHoteLan> CREATOR = new Parcelable.Creator<TReservaHoteLan>() {
        @Override
        public TReservaHoteLan createFromParcel(Parcel in) {
            return new TReservaHoteLan(in);
        }

        @Override
        public TReservaHoteLan[] newArray(int size) {
            return new TReservaHoteLan[size];
        }
    };

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is: room string, four ints, the two dates as strings or null, holder, board,
     * two counts, then six flag bytes. The flags argument is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeString(habitacion_);
            dest.writeInt(tipo_);
            dest.writeInt(serie_);
            dest.writeInt(reservahotel_);
            dest.writeInt(numerodetalle_);
            // A null date is written as a null string so the reader restores null rather than
            // parsing it.
            dest.writeString((fecha_in == null) ? null : OrderLan.dateFormat.format(fecha_in));
            dest.writeString((fecha_out == null) ? null : OrderLan.dateFormat.format(fecha_out));
            dest.writeString(titular);
            dest.writeString(regimen);
            dest.writeInt(num_adultos);
            dest.writeInt(num_ninos);
            dest.writeByte((byte) (checkin ? 1 : 0));
            dest.writeByte((byte) (checkout ? 1 : 0));
            dest.writeByte((byte) (facturada ? 1 : 0));
            dest.writeByte((byte) (desayuno ? 1 : 0));
            dest.writeByte((byte) (comida ? 1 : 0));
            dest.writeByte((byte) (cena ? 1 : 0));
        }
        catch (Exception ex){
            // Errors are logged and not rethrown, so the caller gets no exception.
            Log.e("OrderLan", "Error en TReservaHotelan::writeToParcel", ex);
        }
    }

    public String getHabitacion_() {
        return habitacion_;
    }

    public void setHabitacion_(String habitacion_) {
        this.habitacion_ = habitacion_;
    }

    public int getTipo_() {
        return tipo_;
    }

    public void setTipo_(int tipo_) {
        this.tipo_ = tipo_;
    }

    public int getSerie_() {
        return serie_;
    }

    public void setSerie_(int serie_) {
        this.serie_ = serie_;
    }

    public int getReservahotel_() {
        return reservahotel_;
    }

    public void setReservahotel_(int reservahotel_) {
        this.reservahotel_ = reservahotel_;
    }

    /**
     * Joins the series and the reservation number with a slash, so serie_ 3 and reservahotel_ 120
     * give "3/120". The detail number is not included.
     */
    public String getReservaString() {
        return serie_ + "/" + reservahotel_;
    }

    public int getNumerodetalle_() {
        return numerodetalle_;
    }

    public void setNumerodetalle_(int numerodetalle_) {
        this.numerodetalle_ = numerodetalle_;
    }

    public Date getFecha_in() {
        return fecha_in;
    }

    public void setFecha_in(Date fecha_in) {
        this.fecha_in = fecha_in;
    }

    public Date getFecha_out() {
        return fecha_out;
    }

    public void setFecha_out(Date fecha_out) {
        this.fecha_out = fecha_out;
    }

    public String getTitular() {
        return titular;
    }

    public void setTitular(String titular) {
        this.titular = titular;
    }

    public String getRegimen() {
        return regimen;
    }

    public void setRegimen(String regimen) {
        this.regimen = regimen;
    }

    public int getNum_adultos() {
        return num_adultos;
    }

    public void setNum_adultos(int num_adultos) {
        this.num_adultos = num_adultos;
    }

    public int getNum_ninos() {
        return num_ninos;
    }

    public void setNum_ninos(int num_ninos) {
        this.num_ninos = num_ninos;
    }

    public boolean isCheckin() {
        return checkin;
    }

    public void setCheckin(boolean checkin) {
        this.checkin = checkin;
    }

    public boolean isCheckout() {
        return checkout;
    }

    public void setCheckout(boolean checkout) {
        this.checkout = checkout;
    }

    public boolean isFacturada() {
        return facturada;
    }

    public void setFacturada(boolean facturada) {
        this.facturada = facturada;
    }

    public boolean isDesayuno() {
        return desayuno;
    }

    public void setDesayuno(boolean desayuno) {
        this.desayuno = desayuno;
    }

    public boolean isComida() {
        return comida;
    }

    public void setComida(boolean comida) {
        this.comida = comida;
    }

    public boolean isCena() {
        return cena;
    }

    public void setCena(boolean cena) {
        this.cena = cena;
    }
}
