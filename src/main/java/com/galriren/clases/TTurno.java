/*
 * A shift record holds caja_, turno, almacen_, serie_, a TVendedor and an opening date.
 * turnoToJSONObject writes the keys turnoFromJSONObject reads, so its output can be read back.
 * clone gives a copy whose seller can be changed on its own.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

import java.util.Date;

public class TTurno implements Cloneable{
	
	int caja_ ;
	int turno ;
	String almacen_;
	int serie_;
	TVendedor Vendedor;
	Date fecha_apertura;

	/**
	 * caja_ and turno default to -1, which toString shows as an empty label. The opening date
	 * starts as the time of construction.
	 */
	public TTurno(){
		setCaja_(-1);
		setTurno(-1);
		setAlmacen_("");
		setSerie_(-1);
		setVendedor(new TVendedor());
		setFecha_apertura(new Date());
	}

	/**
	 * Only non-null keys are applied. The opening date is parsed with OrderLan.dateFormat, the
	 * same formatter turnoToJSONObject uses.
	 */
	public void turnoFromJSONObject(TJSONObject JSONTurno) throws Exception {
		try {
			if (JSONTurno.get("caja_")!=null) {
				caja_ = JSONTurno.getInt("caja_");
			}
			if (JSONTurno.get("turno")!=null) {
				turno = JSONTurno.getInt("turno");
			}
			if (JSONTurno.get("almacen_")!=null) {
				almacen_ = JSONTurno.getString("almacen_").trim();
			}
			if (JSONTurno.get("serie_")!=null) {
				serie_ = JSONTurno.getInt("serie_");
			}
			if (JSONTurno.get("vendedor_")!=null) {
				// Sets the code on this shift's own Vendedor.
				Vendedor.vendedor_ = JSONTurno.getString("vendedor_");
			}
			if (JSONTurno.get("fecha_apertura")!=null) {
				fecha_apertura = OrderLan.dateFormat.parse(JSONTurno.getString("fecha_apertura"));
			}
		} catch (Exception ex) {
			throw new Exception(ex.getMessage());
		}
	}

    public TJSONObject turnoToJSONObject() throws Exception {
        TJSONObject JSONTurno = new TJSONObject();

        try {
            JSONTurno.addPairs("caja_", getCaja_());
            JSONTurno.addPairs("turno", getTurno());
            JSONTurno.addPairs("almacen_", getAlmacen_());
            JSONTurno.addPairs("serie_", getSerie_());
            JSONTurno.addPairs("vendedor_", getVendedor().getVendedor_());
            JSONTurno.addPairs("fecha_apertura", OrderLan.dateFormat.format(getFecha_apertura()));
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }

        return JSONTurno;
    }


	/**
	 * Returns "" only when both caja_ and turno are -1, and otherwise the turn number alone. For
	 * example, caja_ 2 with turno 7 gives "7", and caja_ -1 with turno 3 gives "3".
	 */
	@Override
	public String toString(){
		String spinner;
		if (getCaja_() == -1 && getTurno() == -1){
			spinner = "";
		}
		else{
			spinner = String.valueOf(getTurno());
		}
		return spinner;
	}
	
	public int getCaja_() {
		return caja_;
	}

	public void setCaja_(int caja_) {
		this.caja_ = caja_;
	}

	public int getTurno() {
		return turno;
	}

	public void setTurno(int turno) {
		this.turno = turno;
	}

	public String getAlmacen_() {
		return almacen_;
	}

	public void setAlmacen_(String almacen_) {
		this.almacen_ = almacen_;
	}

	public int getSerie_() {
		return serie_;
	}

	public void setSerie_(int serie_) {
		this.serie_ = serie_;
	}

	public TVendedor getVendedor() {
		return Vendedor;
	}

	public void setVendedor(TVendedor vendedor) {
		Vendedor = vendedor;
	}

	public Date getFecha_apertura() {
		return fecha_apertura;
	}

	public void setFecha_apertura(Date fecha_apertura) {
		this.fecha_apertura = fecha_apertura;
	}

	/**
	 * fecha_apertura is not copied, so clone and original hold the same Date and a change to it
	 * through one shows in the other. CloneNotSupportedException cannot occur here because the
	 * class implements Cloneable.
	 */
	@Override
	public TTurno clone() {
		try {
			// call clone in Object. The seller is copied too, so loading the clone leaves the
			// original's seller alone.
			TTurno clone = (TTurno) super.clone();
			clone.Vendedor = Vendedor.clone();
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

}
