/*
 * Holds one seller's record (code, names, commission, login, pass, pin, image paths and a set of
 * integer p-fields) that is filled from a TJSONObject and shown as text in a list or spinner. The
 * field initializers are the values that stay in place whenever the JSON lacks a key, because
 * vendedorFromJSONObject only overwrites the fields whose keys are present. toString builds the
 * display label from the code and the short name, and clone gives a field-by-field copy.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

public class TVendedor implements Cloneable {
    /**
     * The string fields start as "" rather than null. toString depends on vendedor_ being
     * non-null, because it calls equals on it.
     */
    String vendedor_="";
    String nombre="";
    String nombre_completo="";
    double comision=0;
    String login="";
    String pass="";
    String pin="";
    String image_path_menulan="";
    String image_path_orderlan="";
    /**
     * These defaults (15 for most, 0 for pUpdates, 4 for the invited and cancelled line fields)
     * remain whenever the matching JSON key is absent.
     */
    int plineasnegativas=15;
    int pborrador=15;
    int pconfiguracion=15;
    int pLineaTicket=15;
    int pLineaComandada=15;
    int pLineaAparcada=15;
    int pTicketsFacturas=15;
    int pUpdates=0;
    int pLineaInvitada=4;
    int pLineaAnulada=4;

    /**
     * The JSON keys do not always match the field names. For example, "imagen" fills
     * image_path_menulan, and "plinea_ticket" fills pLineaTicket. No key fills
     * image_path_orderlan, so it keeps its current value. Unlike TValorPropiedad, the strings here
     * are stored without trimming.
     */
    public void vendedorFromJSONObject(TJSONObject vendedor) throws Exception
    {
        try {
            if (vendedor.get("vendedor_")!=null) setVendedor_(vendedor.getString("vendedor_"));
            if (vendedor.get("nombre")!=null) setNombre(vendedor.getString("nombre"));
            if (vendedor.get("nombre_completo")!=null) setNombre_completo(vendedor.getString("nombre_completo"));
            if (vendedor.get("comision")!=null) setComision(vendedor.getDouble("comision"));
            if (vendedor.get("login")!=null) setLogin(vendedor.getString("login"));
            if (vendedor.get("pass")!=null) setPass(vendedor.getString("pass"));
            if (vendedor.get("pin")!=null) setPin(vendedor.getString("pin"));
            if (vendedor.get("imagen")!=null) setImage_path_menulan(vendedor.getString("imagen"));
            if (vendedor.get("plineasnegativas")!=null) setPlineasnegativas(vendedor.getInt("plineasnegativas"));
            if (vendedor.get("pborrador")!=null) setPborrador(vendedor.getInt("pborrador"));
            if (vendedor.get("pconfiguracion")!=null) setPconfiguracion(vendedor.getInt("pconfiguracion"));
            if (vendedor.get("plinea_ticket")!=null) setPLineaTicket(vendedor.getInt("plinea_ticket"));
            if (vendedor.get("plinea_comandada")!=null) setPLineaComandada(vendedor.getInt("plinea_comandada"));
            if (vendedor.get("plinea_aparcada")!=null) setPLineaAparcada(vendedor.getInt("plinea_aparcada"));
            if (vendedor.get("pticketsfacturas")!=null) setPTicketsFacturas(vendedor.getInt("pticketsfacturas"));
            if (vendedor.get("pupdates")!=null) setPUpdates(vendedor.getInt("pupdates"));
            if (vendedor.get("plinea_invitada")!=null) setPLineaInvitada(vendedor.getInt("plinea_invitada"));
            if (vendedor.get("plinea_anulada")!=null) setPLineaAnulada(vendedor.getInt("plinea_anulada"));

        } catch (Exception e) {
            // Only the message of the original exception is kept in the rethrown one.
            throw new Exception(e.getMessage());
        }

    }

    /**
     * Builds the label shown for this seller. If vendedor_ is "3" and nombre is "Ana", the result
     * is "3 - Ana". If vendedor_ is "", the result is just "Ana".
     */
    @Override
    public String toString(){
        String spinner;
        if (getVendedor_().equals("")){
            spinner = nombre;
        }
        else {
            spinner = getVendedor_()+" - "+nombre;
        }
        return spinner;


    }

    public String getVendedor_() {
        return vendedor_;
    }

    public void setVendedor_(String vendedor_) {
        this.vendedor_ = vendedor_;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getNombre_completo() {
        return nombre_completo;
    }

    public void setNombre_completo(String nombre_completo) {
        this.nombre_completo = nombre_completo;
    }

    public double getComision() {
        return comision;
    }

    public void setComision(double comision) {
        this.comision = comision;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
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

    public int getPlineasnegativas() {
        return plineasnegativas;
    }

    public void setPlineasnegativas(int plineasnegativas) {
        this.plineasnegativas = plineasnegativas;
    }

    public int getPborrador() {
        return pborrador;
    }

    public void setPborrador(int pborrador) {
        this.pborrador = pborrador;
    }

    public int getPconfiguracion() {
        return pconfiguracion;
    }

    public void setPconfiguracion(int pconfiguracion) {
        this.pconfiguracion = pconfiguracion;
    }

    public int getPLineaTicket() {
        return pLineaTicket;
    }

    public void setPLineaTicket(int pLineaTicket) {
        this.pLineaTicket = pLineaTicket;
    }

    public int getPLineaComandada() {
        return pLineaComandada;
    }

    public void setPLineaComandada(int pLineaComandada) {
        this.pLineaComandada = pLineaComandada;
    }

    public int getPLineaAparcada() {
        return pLineaAparcada;
    }

    public void setPLineaAparcada(int pLineaAparcada) {
        this.pLineaAparcada = pLineaAparcada;
    }

    public int getPTicketsFacturas() {
        return pTicketsFacturas;
    }

    public void setPTicketsFacturas(int pTicketsFacturas) {
        this.pTicketsFacturas = pTicketsFacturas;
    }

    public int getPUpdates() {
        return pUpdates;
    }

    public void setPUpdates(int pUpdates) {
        this.pUpdates = pUpdates;
    }

    public int getPLineaAnulada() {
        return pLineaAnulada;
    }

    public void setPLineaAnulada(int pLineaAnulada) {
        this.pLineaAnulada = pLineaAnulada;
    }

    public int getPLineaInvitada() {
        return pLineaInvitada;
    }

    public void setPLineaInvitada(int pLineaInvitada) {
        this.pLineaInvitada = pLineaInvitada;
    }

    /**
     * super.clone copies every field. All fields are primitives or Strings, so changing a setter
     * on the copy does not affect the original.
     */
    @Override
    public TVendedor clone()
    {
        try
        {
            TVendedor clone = (TVendedor) super.clone();
            return clone;
        }
        catch (CloneNotSupportedException e)
        {
            // The class implements Cloneable, so super.clone does not throw here. The wrap only
            // satisfies the checked exception.
            throw new RuntimeException(e);
        }
    }
}
