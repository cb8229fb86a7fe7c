/*
 * Holds one sales ticket: its header, its amounts and payments, its state flags and an ordered
 * list of TLineaTicket lines. It converts the ticket to and from a JSON object with short keys.
 * The constructors take their starting header values from the global OrderLan turn and seller.
 * calcular first renumbers the lines through pack, then adds up base, VAT and surcharge from each
 * line, and can also apply the client discount. The query helpers walk the list in order and
 * expect each non-extra line to be followed by its own extras or menu parts. impresionMovil sends
 * the ticket to the printer objects held in OrderLan, and several methods open the shared read
 * database before loading lookup data.
 */
package com.galriren.clases;

import android.util.Log;

import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSLocalizador;
import com.galriren.datasources.DSSerie;
import com.galriren.datasources.DSVendedor;
import com.galriren.orderlan.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.UUID;

public class TTicket {
    /**
     * Ticket number; 0 means not numbered yet, and ticketToJSONObject then leaves out key "a".
     */
    int ticket_;
    /**
     * Stays -1 when no turn was open at construction; serialization then writes Turno.caja_ under
     * "b". serie_ and almacen_ ("" instead of -1) follow the same fallback.
     */
    int caja_;
    int serie_;
    String almacen_;
    TTurno Turno;
    TVendedor Vendedor;
    /**
     * Code of the table or location; the empty string means none, and key "g" is then left out.
     */
    String localizador_;
    String tipoLocalizador;
    /**
     * Only -1 suppresses key "h" on output. Neither constructor sets this field unless a location
     * is loaded, so it keeps Java's default 0 and is written as 0.
     */
    int nComensales;
    String descripcionLocalizador;
    String sCodTarifaLocalizador;
    TClienteLigero Cliente;
    Date fechaAperturaTurno;
    Date fechaApertura;
    Date fechaCierre;
    double imp_iva;
    double imp_rec;
    double por_dto;
    double imp_dto;
    double base;
    double total;
    double contado;
    double cuenta;
    double tarjeta;
    double vale;
    double cambio;
    double aPagar;
    double bonificacion;
    String observaciones;
    String referencia;
    /**
     * List order matters: pack numbers lines by position and links each extra to the nearest
     * earlier non-extra line. The menu and extra lookups read the lines that come right after a
     * parent line.
     */
    ArrayList<TLineaTicket> lineas;
    boolean impreso_borrador;
    /**
     * Not written to JSON and not read from it, so it exists only on this device.
     */
    int posTicketAparcado;
    int num_comanda;
    int serie_def;
    int numero_def;
    boolean bloqueado;
    /**
     * Written as "v":"S" only when true; the reader treats any value other than S (ignoring case
     * and spaces) as false.
     */
    boolean aparcado;
    int serie_aparcado;
    int caja_aparcado;
    int numero_aparcado;
    TSerie Serie;
    /**
     * Highest order already sent to the kitchen; setMax_orden_enviado only raises it or resets it
     * to 0.
     */
    int max_orden_enviado = 0;
    /**
     * Sorts lines by ascending num_linea; ticketFromJSONObject uses it after loading lines. The
     * sign of the subtraction is correct only while the two numbers differ by less than the int
     * range.
     */
    public Comparator<TLineaTicket> LineasComparator = new Comparator<TLineaTicket>() {
        @Override
        public int compare(TLineaTicket m1, TLineaTicket m2) {
            return m1.getNum_linea() - m2.getNum_linea();
        }
    };
    /**
     * FECHA_BLANCO marks that the bill has not been printed; the value is still written under "HC"
     * in every case.
     */
    Date horaImpCuenta;
    /**
     * Set to this device's id on creation and replaced by "Y" when loaded, so a ticket keeps the
     * terminal that created it.
     */
    String id_terminal;
    /**
     * Kept as a string; new tickets start at "-2", and the value is always written under "EC".
     */
    String sEstadoCocina;
    /**
     * A new random UUID for each constructed ticket. Loading "ID" replaces it, so a ticket loaded
     * from JSON keeps its identity.
     */
    String sGUID;
    /**
     * Optional; when it is null the hotel keys are left out of the JSON.
     */
    TReservaHoteLan mReservaHoteLan;
    /**
     * Neither constructor sets this, so it stays null until setTipoDoc or a "DOC" key supplies it,
     * and it is still written under "DOC".
     */
    String sTipoDoc;

    // CONSTRUCTOR LIMPIO
    public TTicket(){
        // A new ticket starts unnumbered. When OrderLan.Turno is set, caja, serie, almacén and
        // turn opening date come from it; otherwise the fallback markers below are used.
        this.setTicket_(0);
        if (OrderLan.Turno != null) {
            this.setCaja_(OrderLan.Turno.getCaja_());
            this.setSerie_(OrderLan.Turno.getSerie_());
            this.setAlmacen_(OrderLan.Turno.getAlmacen_());
            this.Turno = OrderLan.Turno.clone();
            this.setFechaAperturaTurno(OrderLan.Turno.getFecha_apertura());
        }
        else {
            // These -1 and empty values are placeholders that ticketToJSONObject replaces with the
            // fields of the empty TTurno built below.
            this.setCaja_(-1);
            this.setSerie_(-1);
            this.setAlmacen_("");
            this.Turno = new TTurno();
        }
        // The turn is checked for null but the global seller is not, so OrderLan.Vendedor must be
        // set before any ticket is built.
        this.Vendedor = OrderLan.Vendedor.clone();
        this.setLocalizador_("");
        this.setTipoLocalizador("");
        this.setDescripcionLocalizador("");
        this.setCodTarifaLocalizador("");
        this.Cliente = new TClienteLigero();
        this.setFechaApertura(new Date());
        // FECHA_BLANCO marks an open ticket; "l" is written only once fechaCierre is later than
        // this value.
        this.setFechaCierre(OrderLan.FECHA_BLANCO);
        this.setImp_iva(0.0);
        this.setImp_rec(0.0);
        this.setPor_dto(0.0);
        this.setImp_dto(0.0);
        this.setBase(0.0);
        this.setTotal(0.0);
        this.setContado(0);
        this.setCuenta(0);
        this.setTarjeta(0);
        this.setVale(0);
        this.setCambio(0);
        this.setaPagar(0);
        this.setImpreso_borrador(false);
        this.setPosTicketAparcado(0);
        this.setNum_comanda(0);
        this.setSerie_def(0);
        this.setNumero_def(0);
        this.setBloqueado(false);
        this.setAparcado(false);
        this.setSerie_aparcado(0);
        this.setCaja_aparcado(0);
        this.setNumero_aparcado(0);
        this.setObservaciones("");
        this.setReferencia("");
        // Starts empty, so calcular on a new ticket gives zero base and zero total.
        this.lineas = new ArrayList<>();
        this.horaImpCuenta = OrderLan.FECHA_BLANCO;
        this.id_terminal = OrderLan.DEVICE_ID;
        // Same starting kitchen state and fresh identity as the second constructor.
        this.sEstadoCocina = "-2";
        this.sGUID = UUID.randomUUID().toString();
    }

    // CONSTRUCTOR CON LOCALIZADOR
    public TTicket(String loc){
        // Unlike the no-argument constructor, this one reads OrderLan.Turno without a null check,
        // so a turn must be open.
        this.setTicket_(0);
        this.setCaja_(OrderLan.Turno.getCaja_());
        this.setSerie_(OrderLan.Turno.getSerie_());
        this.setAlmacen_(OrderLan.Turno.getAlmacen_());
        this.Turno = OrderLan.Turno.clone();
        this.setFechaAperturaTurno(OrderLan.Turno.getFecha_apertura());
        this.Vendedor = OrderLan.Vendedor.clone();
        this.setLocalizador_("");
        this.setTipoLocalizador("");
        // An empty code leaves the ticket without a location. descripcionLocalizador and
        // sCodTarifaLocalizador then stay null, which getDescripcionLocalizador handles by looking
        // up the location or falling back to its code.
        if (loc.equals("") == false) {
            this.setLocalizador_(loc);
            // The read database must be open before the data source is used, so this call comes
            // first.
            OrderLan.openDBRead();
            DSLocalizador dsLoc = new DSLocalizador();
            TLocalizador Localizador = dsLoc.loadLocalizador(loc);
            this.setTipoLocalizador(Localizador.getTipo());
            // The code passed in is replaced with the one stored on the loaded TLocalizador.
            this.setLocalizador_(Localizador.getLocalizador_());
            // A location without a description falls back to its code, so the description is never
            // null after a successful load.
            this.setDescripcionLocalizador((Localizador.getDescripcion() == null) ? Localizador.getLocalizador_() : Localizador.getDescripcion());
            this.setnComensales(Localizador.getNcomensales());
            this.setCodTarifaLocalizador(Localizador.getCodTarifa());
        }
        // This constructor leaves observaciones and referencia null; ticketToJSONObject checks
        // both for null before writing them.
        this.Cliente = new TClienteLigero();
        this.setFechaApertura(new Date());
        this.setFechaCierre(OrderLan.FECHA_BLANCO);
        this.setImp_iva(0.0);
        this.setImp_rec(0.0);
        this.setPor_dto(0.0);
        this.setImp_dto(0.0);
        this.setBase(0.0);
        this.setTotal(0.0);
        this.setContado(0);
        this.setCuenta(0);
        this.setTarjeta(0);
        this.setVale(0);
        this.setCambio(0);
        this.setaPagar(0);
        this.setImpreso_borrador(false);
        this.setPosTicketAparcado(0);
        this.setNum_comanda(0);
        this.setSerie_def(0);
        this.setNumero_def(0);
        this.setBloqueado(false);
        this.setAparcado(false);
        this.setSerie_aparcado(0);
        this.setCaja_aparcado(0);
        this.setNumero_aparcado(0);
        this.lineas = new ArrayList<>();
        this.horaImpCuenta = OrderLan.FECHA_BLANCO;
        this.id_terminal = OrderLan.DEVICE_ID;
        this.sEstadoCocina = "-2";
        this.sGUID = UUID.randomUUID().toString();
    }

    public TJSONObject ticketToJSONObject() throws Exception {
        // Key names are single letters or short codes. Zero numbers, empty strings and false flags
        // are left out, so a reader must treat a missing key as "keep the default". Flags are
        // written as "S".
        TJSONObject JSONTicket = new TJSONObject();
        TJSONArray JSONLineasTicket = new TJSONArray();

        // Key "j" formats fechaAperturaTurno and key "k" formats fechaApertura with no check, so
        // both dates must be set. The caja, serie, almacén and vendedor keys fall back to the
        // Turno fields or to the global seller instead of being left out.
        try {
            // La cabecera
            //Ticket
            if (this.ticket_ != 0)
                JSONTicket.addPairs("a",this.ticket_);
            //Caja
            if (this.caja_ != -1)
                JSONTicket.addPairs("b",this.caja_);
            else
                JSONTicket.addPairs("b",this.Turno.caja_);
            //Serie
            if (this.serie_ != -1)
                JSONTicket.addPairs("c",this.serie_);
            else
                JSONTicket.addPairs("c",this.Turno.serie_);
            //Almacén
            if (this.almacen_.isEmpty() == false)
                JSONTicket.addPairs("d",this.almacen_);
            else
                JSONTicket.addPairs("d",this.Turno.almacen_);
            //Turno
            if (this.Turno.turno != -1)
                JSONTicket.addPairs("e",this.Turno.turno);
            //Vendedor
            if (this.Vendedor != null && this.Vendedor.vendedor_.equals("") == false)
                JSONTicket.addPairs("f",this.Vendedor.vendedor_);
            else
                JSONTicket.addPairs("f",OrderLan.Vendedor.vendedor_);
            //Localizador
            if (this.localizador_.isEmpty() == false)
                JSONTicket.addPairs("g",this.localizador_);
            //Cliente
            if (this.Cliente.cliente_ != 0)
                JSONTicket.addPairs("i",this.Cliente.cliente_);
            //Fecha apertura turno
            JSONTicket.addPairs("j",OrderLan.datetimeFormat.format(this.fechaAperturaTurno));
            //Tipo localizador
            if (this.tipoLocalizador.isEmpty() == false)
                JSONTicket.addPairs("E",this.tipoLocalizador);
            //Nº comensales
            if (this.nComensales != -1)
                JSONTicket.addPairs("h", this.nComensales);
            //Fecha apertura
            JSONTicket.addPairs("k",OrderLan.datetimeFormat.format(this.fechaApertura));
            //Fecha cierre
            if (this.fechaCierre.compareTo(OrderLan.FECHA_BLANCO) > 0)
                JSONTicket.addPairs("l",OrderLan.datetimeFormat.format(this.fechaCierre));
            //Impuesto IVA
            if (this.imp_iva != 0)
                JSONTicket.addPairs("n",this.imp_iva);
            //Impuesto REC
            if (this.imp_rec != 0)
                JSONTicket.addPairs("o",this.imp_rec);
            //Porcentaje dto.
            if (this.por_dto != 0)
                JSONTicket.addPairs("p",this.por_dto);
            //Importe dto.
            if (this.imp_dto != 0)
                JSONTicket.addPairs("q",this.imp_dto);
            //Base
            if (this.base != 0)
                JSONTicket.addPairs("r",this.base);
            //Total
            if (this.total != 0)
                JSONTicket.addPairs("s",this.total);
            //Importe contado
            if (this.contado != 0)
                JSONTicket.addPairs("F",this.contado);
            //Importe cuenta
            if (this.cuenta != 0)
                JSONTicket.addPairs("G",this.cuenta);
            //Importe tarjeta
            if (this.tarjeta != 0)
                JSONTicket.addPairs("H",this.tarjeta);
            //Importe vale
            if (this.vale != 0)
                JSONTicket.addPairs("I",this.vale);
            //Importe cambio
            if (this.cambio != 0)
                JSONTicket.addPairs("J",this.cambio);
            //Importe a Pagar
            if (this.aPagar != 0)
                JSONTicket.addPairs("K",this.aPagar);
            //Importe bonificación
            if (this.bonificacion != 0)
                JSONTicket.addPairs("N",this.bonificacion);
            //Observaciones
            if (this.observaciones != null && this.observaciones.isEmpty() == false)
                JSONTicket.addPairs("m",this.observaciones);
            //Referencia
            if (this.referencia != null && this.referencia.isEmpty() == false)
                JSONTicket.addPairs("Z",this.referencia);
            //Impreso borrador
            if (this.impreso_borrador)
                JSONTicket.addPairs("t","S");
            //Nº Comanda
            if (this.num_comanda != 0)
                JSONTicket.addPairs("z",this.num_comanda);
            //Serie definitiva
            if (this.serie_def != 0)
                JSONTicket.addPairs("A",this.serie_def);
            //Número definitivo
            if (this.numero_def != 0)
                JSONTicket.addPairs("B",this.numero_def);
            //Bloqueado
            if (this.bloqueado)
                JSONTicket.addPairs("u","S");
            //Aparcado
            if (this.aparcado)
                JSONTicket.addPairs("v","S");
            //Serie aparcado
            if (this.serie_aparcado != 0)
                JSONTicket.addPairs("x",this.serie_aparcado);
            //Caja aparcado
            if (this.caja_aparcado != -1)
                JSONTicket.addPairs("y",this.caja_aparcado);
            //Número aparcado
            if (this.numero_aparcado != 0)
                JSONTicket.addPairs("w",this.numero_aparcado);
            //Máxima línea comandada
            if (this.max_orden_enviado != 0)
                JSONTicket.addPairs("C",this.max_orden_enviado);

            // Ahora cada línea de ticket
            Iterator<TLineaTicket> iter = getLineas().iterator();
            // Each line serializes itself, and the lines are added to array "D" in list order.
            while (iter.hasNext()) {
                TLineaTicket LineaTicket = iter.next();
                TJSONObject JSONLinea = new TJSONObject();

                // The TJSONObject created on the line above is thrown away; only the object
                // returned by the line is added.
                JSONLinea = LineaTicket.lineaTicketToJSONObject();
                JSONLineasTicket.add(JSONLinea);
            }
            // Añadir el Array JSON al JSONObject
            JSONTicket.addPairs("D",JSONLineasTicket);

            // These four keys are written every time, even when they still hold their starting
            // values.
            JSONTicket.addPairs("HC",OrderLan.datetimeFormat.format(this.horaImpCuenta));
            JSONTicket.addPairs("Y",this.id_terminal);
            JSONTicket.addPairs("EC",this.sEstadoCocina);
            JSONTicket.addPairs("ID",this.sGUID);

            // The reservation is written as four hot_* keys. ticketFromJSONObject does not read
            // these keys; it rebuilds a reservation only from a separate "hab" key.
            if (mReservaHoteLan!=null) {
                JSONTicket.addPairs("hot_ser",mReservaHoteLan.getSerie_());
                JSONTicket.addPairs("hot_res",mReservaHoteLan.getReservahotel_());
                JSONTicket.addPairs("hot_det",mReservaHoteLan.getNumerodetalle_());
                JSONTicket.addPairs("hot_hab",mReservaHoteLan.getHabitacion_());
            }

            // When sTipoDoc is still null, the call receives null.
            JSONTicket.addPairs("DOC",this.sTipoDoc);

        } catch (Exception ex) {
            // Only the message is passed on; the original exception type and stack trace are
            // dropped.
            throw new Exception(ex.getMessage());
        }

        return JSONTicket;
    }

    public void ticketFromJSONObject(TJSONObject JSONTicket) throws Exception {


        try {
            // Loads into this existing object. Each field changes only if its key is present, so
            // missing keys keep whatever the constructor or an earlier load set.
            if (JSONTicket.get("a") != null)
                this.ticket_ = JSONTicket.getInt("a");
            if (JSONTicket.get("b") != null)
                this.caja_ = JSONTicket.getInt("b");
            // Each series number read also loads the full TSerie from the database into Serie.
            if (JSONTicket.get("c") != null) {
                this.serie_ = JSONTicket.getInt("c");
                //Obtener el objeto serie desde el DataSet
                OrderLan.openDBRead();
                DSSerie dsSerie = new DSSerie();
                this.setSerie(dsSerie.loadSerie(this.serie_));
            }
            if (JSONTicket.get("d") != null)
                this.almacen_ = JSONTicket.getString("d");
            if (JSONTicket.get("e") != null)
                this.Turno.turno = JSONTicket.getInt("e");
            // The seller code is first written into the current Vendedor object, which therefore
            // must not be null. The object is then replaced, either by the global seller when the
            // codes match or by a record loaded from the database.
            if (JSONTicket.get("f") != null) {
                this.Vendedor.vendedor_ = JSONTicket.getString("f");
                //Obtener el objeto vendedor
                if (this.Vendedor.vendedor_.equals(OrderLan.Vendedor.vendedor_))
                    this.Vendedor = OrderLan.Vendedor;
                else {
                    OrderLan.openDBRead();
                    DSVendedor dsVendedor = new DSVendedor();
                    TVendedor VendedorAux = dsVendedor.loadVendedor(this.Vendedor.vendedor_);
                    this.Vendedor = VendedorAux;
                }
            }
            else {
                // With no "f" key the ticket ends up using the same TVendedor instance as
                // OrderLan. Changing the seller through this ticket then also changes the global
                // seller.
                this.Vendedor.vendedor_ = OrderLan.Vendedor.vendedor_;
                this.Vendedor = OrderLan.Vendedor;
            }
            if (JSONTicket.get("g") != null)
                this.localizador_ = JSONTicket.getString("g");
            // Only the client number comes from JSON; the whole TClienteLigero, including the dto
            // that calcular uses, is reloaded from the database.
            if (JSONTicket.get("i") != null) {
                this.Cliente.cliente_ = JSONTicket.getInt("i");
                //Obtener el objeto cliente
                OrderLan.openDBRead();
                DSCliente dsCliente = new DSCliente();
                TClienteLigero ClienteAux = dsCliente.loadCliente(this.Cliente.cliente_);
                this.Cliente = ClienteAux;
            }
            // Dates are parsed with the same OrderLan.datetimeFormat used on output. A parse
            // failure throws and ends the load, leaving the ticket partly updated.
            if (JSONTicket.get("j") != null)
                this.fechaAperturaTurno = OrderLan.datetimeFormat.parse(JSONTicket.getString("j"));
            if (JSONTicket.get("E") != null)
                this.tipoLocalizador = JSONTicket.getString("E");
            if (JSONTicket.get("h") != null)
                this.nComensales = JSONTicket.getInt("h");
            if (JSONTicket.get("k") != null)
                this.fechaApertura = OrderLan.datetimeFormat.parse(JSONTicket.getString("k"));
            if (JSONTicket.get("l") != null)
                this.fechaCierre = OrderLan.datetimeFormat.parse(JSONTicket.getString("l"));
            if (JSONTicket.get("n") != null)
                this.imp_iva = JSONTicket.getDouble("n");
            if (JSONTicket.get("o") != null)
                this.imp_rec = JSONTicket.getDouble("o");
            if (JSONTicket.get("p") != null)
                this.por_dto = JSONTicket.getDouble("p");
            if (JSONTicket.get("q") != null)
                this.imp_dto = JSONTicket.getDouble("q");
            if (JSONTicket.get("r") != null)
                this.base = JSONTicket.getDouble("r");
            if (JSONTicket.get("s") != null)
                this.total = JSONTicket.getDouble("s");
            if (JSONTicket.get("F") != null)
                this.contado = JSONTicket.getDouble("F");
            if (JSONTicket.get("G") != null)
                this.cuenta = JSONTicket.getDouble("G");
            if (JSONTicket.get("H") != null)
                this.tarjeta = JSONTicket.getDouble("H");
            if (JSONTicket.get("I") != null)
                this.vale = JSONTicket.getDouble("I");
            if (JSONTicket.get("J") != null)
                this.cambio = JSONTicket.getDouble("J");
            if (JSONTicket.get("K") != null)
                this.aPagar = JSONTicket.getDouble("K");
            if (JSONTicket.get("N") != null)
                this.bonificacion = JSONTicket.getDouble("N");
            if (JSONTicket.get("m") != null)
                this.observaciones = JSONTicket.getString("m");
            if (JSONTicket.get("Z") != null)
                this.referencia = JSONTicket.getString("Z");
            // Flags are true only for "S" after upper-casing and trimming; any other value sets
            // them to false.
            if (JSONTicket.get("t") != null)
                this.impreso_borrador = JSONTicket.getString("t").toUpperCase().trim().equals("S");
            if (JSONTicket.get("z") != null)
                this.num_comanda = JSONTicket.getInt("z");
            if (JSONTicket.get("A") != null)
                this.serie_def = JSONTicket.getInt("A");
            if (JSONTicket.get("B") != null)
                this.numero_def = JSONTicket.getInt("B");
            if (JSONTicket.get("u") != null)
                this.bloqueado = JSONTicket.getString("u").toUpperCase().trim().equals("S");
            if (JSONTicket.get("v") != null)
                this.aparcado = JSONTicket.getString("v").toUpperCase().trim().equals("S");
            if (JSONTicket.get("w") != null)
                this.numero_aparcado = JSONTicket.getInt("w");
            if (JSONTicket.get("x") != null)
                this.serie_aparcado = JSONTicket.getInt("x");
            if (JSONTicket.get("y") != null)
                this.caja_aparcado = JSONTicket.getInt("y");
            if (JSONTicket.get("C") != null)
                this.max_orden_enviado = JSONTicket.getInt("C");

            // "D" replaces the whole line list; when the key is absent the existing lines stay
            // untouched.
            if (JSONTicket.get("D") != null)
            {
                //Primero vaciar el ArrayList que contiene las líneas de ticket
                lineas.clear();
                //Después obtener el array de JSONs de las líneas
                TJSONArray JSONLineas = JSONTicket.getJSONArray("D");
                // Each line is read in array order, and the sort at the end of the method then
                // puts the lines in num_linea order.
                for(int i = 0; i < JSONLineas.size(); i++){
                    TLineaTicket LineaTicket = new TLineaTicket();
                    TJSONObject JSONLinea = JSONLineas.getAsJsonObject(i);
                    LineaTicket.lineaTicketFromJSONObject(JSONLinea);
                    lineas.add(LineaTicket);
                }
            }

            if (JSONTicket.get("Y") != null)
                this.id_terminal = JSONTicket.getString("Y");

            if (JSONTicket.get("HC") != null)
                this.horaImpCuenta = OrderLan.datetimeFormat.parse(JSONTicket.getString("HC"));

            if (JSONTicket.get("EC") != null)
                this.sEstadoCocina = JSONTicket.getString("EC");
            if (JSONTicket.get("ID") != null)
                this.sGUID = JSONTicket.getString("ID");

            if (JSONTicket.get("DOC") != null)
                this.sTipoDoc = JSONTicket.getString("DOC");

            // A reservation is created only from "hab" and carries just the room; the serie,
            // reserva and detalle values are not set here.
            if (JSONTicket.get("hab") != null) {
                TReservaHoteLan mReservaHotelan=new TReservaHoteLan();
                mReservaHotelan.setHabitacion_(JSONTicket.getString("hab"));
                setReservaHotelan(mReservaHotelan);
            }

            // Sorting by num_linea makes the list follow the stored numbering whatever order "D"
            // arrived in. pack relies on that order when it renumbers.
            Collections.sort(lineas, LineasComparator);

        } catch (Exception ex) {
            // As on output, the error is rethrown with only its message, and every field assigned
            // before the failure keeps its new value.
            throw new Exception(ex.getMessage());
        }

    }

    public int getTicket_() {
        return ticket_;
    }

    public void setTicket_(int ticket_) {
        this.ticket_ = ticket_;
    }

    public int getCaja_() {
        return caja_;
    }

    public void setCaja_(int caja_) {
        this.caja_ = caja_;
    }

    public int getSerie_() {
        return serie_;
    }

    public void setSerie_(int serie_) {
        this.serie_ = serie_;
    }

    public String getAlmacen_() {
        return almacen_;
    }

    public void setAlmacen_(String almacen_) {
        this.almacen_ = almacen_;
    }

    public TTurno getTurno() {
        return Turno;
    }

    public void setTurno(TTurno turno) {
        Turno = turno;
    }

    public TVendedor getVendedor() {
        return Vendedor;
    }

    public void setVendedor(TVendedor vendedor) {
        Vendedor = vendedor;
    }

    public String getLocalizador_() {
        return localizador_;
    }

    public void setLocalizador_(String localizador_) {
        this.localizador_ = localizador_;
    }

    public TClienteLigero getCliente() {
        return Cliente;
    }

    public void setCliente(TClienteLigero Cliente) {
        this.Cliente = Cliente;
    }

    public Date getFechaAperturaTurno() {
        return fechaAperturaTurno;
    }

    public void setFechaAperturaTurno(Date fechaAperturaTurno) {
        this.fechaAperturaTurno = fechaAperturaTurno;
    }

    public String getTipoLocalizador() {
        return tipoLocalizador;
    }

    public void setTipoLocalizador(String tipoLocalizador) {
        this.tipoLocalizador = tipoLocalizador;
    }

    public int getnComensales() {
        return nComensales;
    }

    public void setnComensales(int nComensales) {
        this.nComensales = nComensales;
    }

    public Date getFechaApertura() {
        return fechaApertura;
    }

    public void setFechaApertura(Date fechaApertura) {
        this.fechaApertura = fechaApertura;
    }

    public Date getFechaCierre() {
        return fechaCierre;
    }

    public void setFechaCierre(Date fechaCierre) {
        this.fechaCierre = fechaCierre;
    }

    public double getImp_iva() {
        return imp_iva;
    }

    public void setImp_iva(double imp_iva) {
        this.imp_iva = imp_iva;
    }

    public double getImp_rec() {
        return imp_rec;
    }

    public void setImp_rec(double imp_rec) {
        this.imp_rec = imp_rec;
    }

    public double getPor_dto() {
        return por_dto;
    }

    public void setPor_dto(double por_dto) {
        this.por_dto = por_dto;
    }

    public double getImp_dto() {
        return imp_dto;
    }

    public void setImp_dto(double imp_dto) {
        this.imp_dto = imp_dto;
    }

    public double getBase() {
        return base;
    }

    public void setBase(double base) {
        this.base = base;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getContado() {
        return contado;
    }

    public void setContado(double contado) {
        this.contado = contado;
    }

    public double getCuenta() {
        return cuenta;
    }

    public void setCuenta(double cuenta) {
        this.cuenta = cuenta;
    }

    public double getTarjeta() {
        return tarjeta;
    }

    public void setTarjeta(double tarjeta) {
        this.tarjeta = tarjeta;
    }

    public double getVale() {
        return vale;
    }

    public void setVale(double vale) {
        this.vale = vale;
    }

    public double getCambio() {
        return cambio;
    }

    public void setCambio(double cambio) {
        this.cambio = cambio;
    }

    public double getaPagar() {
        return aPagar;
    }

    public void setaPagar(double aPagar) {
        this.aPagar = aPagar;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    /**
     * Returns the live list, not a copy, so callers that add, remove or reorder lines change this
     * ticket directly.
     */
    public ArrayList<TLineaTicket> getLineas() {
        return lineas;
    }

    /**
     * Swaps in the list as given; it is neither sorted nor renumbered until pack or calcular runs.
     */
    public void setLineas(ArrayList<TLineaTicket> lineas) {
        this.lineas = lineas;
    }

    public double getBonificacion() {
        return bonificacion;
    }

    public void setBonificacion(double bonificacion) {
        this.bonificacion = bonificacion;
    }

    public TSerie getSerie() {
        return Serie;
    }

    public void setSerie(TSerie serie) {
        Serie = serie;
    }

    /**
     * When no description is stored, it is looked up from the database on every call and not
     * cached. A lookup that throws returns the raw code, and a stored description of null falls
     * back to the code too.
     */
    public String getDescripcionLocalizador() {
        if (descripcionLocalizador==null || descripcionLocalizador.isEmpty()) {
            try {
                OrderLan.openDBRead();
                DSLocalizador dsLoc = new DSLocalizador();
                TLocalizador Localizador = dsLoc.loadLocalizador(localizador_);
                return (Localizador.getDescripcion() == null) ? Localizador.getLocalizador_() : Localizador.getDescripcion();
            }
            catch (Exception ex) {
                return localizador_;
            }
        }
        return descripcionLocalizador;
    }

    public void setDescripcionLocalizador(String descripcionLocalizador) {
        this.descripcionLocalizador = descripcionLocalizador;
    }

    public String getCodTarifaLocalizador() {
        return sCodTarifaLocalizador;
    }

    public void setCodTarifaLocalizador(String sCodTarifaLocalizador) {
        this.sCodTarifaLocalizador = sCodTarifaLocalizador;
    }

    public boolean isImpreso_borrador() {
        return impreso_borrador;
    }

    public void setImpreso_borrador(boolean impreso_borrador) {
        this.impreso_borrador = impreso_borrador;
    }

    public int getPosTicketAparcado() {
        return posTicketAparcado;
    }

    public void setPosTicketAparcado(int posTicketAparcado) {
        this.posTicketAparcado = posTicketAparcado;
    }

    public int getNum_comanda() {
        return num_comanda;
    }

    public void setNum_comanda(int num_comanda) {
        this.num_comanda = num_comanda;
    }

    public int getSerie_def() {
        return serie_def;
    }

    public void setSerie_def(int serie_def) {
        this.serie_def = serie_def;
    }

    public int getNumero_def() {
        return numero_def;
    }

    public void setNumero_def(int numero_def) {
        this.numero_def = numero_def;
    }

    public boolean isBloqueado() {
        return bloqueado;
    }

    public void setBloqueado(boolean bloqueado) {
        this.bloqueado = bloqueado;
    }

    public boolean isAparcado() {
        return aparcado;
    }

    public void setAparcado(boolean aparcado) {
        this.aparcado = aparcado;
    }

    public int getSerie_aparcado() {
        return serie_aparcado;
    }

    public void setSerie_aparcado(int serie_aparcado) {
        this.serie_aparcado = serie_aparcado;
    }

    public int getCaja_aparcado() {
        return caja_aparcado;
    }

    public void setCaja_aparcado(int caja_aparcado) {
        this.caja_aparcado = caja_aparcado;
    }

    public int getNumero_aparcado() {
        return numero_aparcado;
    }

    public void setNumero_aparcado(int numero_aparcado) {
        this.numero_aparcado = numero_aparcado;
    }


    public String getsEstadoCocina() {
        return sEstadoCocina;
    }

    public void setsEstadoCocina(String sEstadoCocina) {
        this.sEstadoCocina = sEstadoCocina;
    }

    public String getsGUID() {
        return sGUID;
    }

    public void setsGUID(String sGUID) {
        this.sGUID = sGUID;
    }

    //index de la línea dentro del ArrayList<TLinea> lineas
    public int getIndexLinea(int iNumLinea){
        //Se busca la línea en el array de líneas
        int iIndexLinea = -1;
        // Returns the list position of the line whose num_linea matches, or -1 when none does. The
        // loop does not stop at a match, so with duplicate numbers the result comes from the last
        // matching line.
        try {
            Iterator<TLineaTicket> iterLineas = getLineas().iterator();
            while (iterLineas.hasNext()) {
                TLineaTicket Linea = iterLineas.next();
                // indexOf scans the list again, so the position comes from the list's own equality
                // test rather than the loop counter.
                if (Linea.getNum_linea() == iNumLinea)
                    iIndexLinea = getLineas().indexOf(Linea);
            }
        }
        catch (Exception ex) {
            Log.e("OrderLan", "Error obteniendo index de línea", ex);
        }

        return iIndexLinea;
    }

    public void calcular(){
        // Runs without the client discount.
        calcular(false,false);
    }

    public void calcular(boolean bAplicarDescuentoCliente){
        // Runs with the given choice on the client discount.
        calcular(bAplicarDescuentoCliente,false);
    }

    public void calcular(boolean bAplicarDescuentoCliente, boolean bParaDividir){
        //Empaquetar el ticket antes de recorrer las líneas para calcular
        pack();

        //Ahora para calcular
        //Obtener iterador
        Iterator<TLineaTicket> iterLineas = getLineas().iterator();
        //Puede que no esté sincronizado todo porque no haya conexión con el servidor y modo desconectado no esté activado
        boolean isSincronizado = true;
        //También hay que tener en cuenta el modo_desconectado
        boolean modo_desconectado = OrderLan.bdPrefs.getBoolean(OrderLan.context.getResources().getString(R.string.key_modo_desconectado), false);


        // pack runs first, so num_linea and linea_asociada match the list before totals are built.
        // The offline-mode preference is read up front. The five header totals are reset so that
        // the loop rebuilds them from scratch; the header por_dto is left as it was unless the
        // client discount applies.
        setImp_dto(0);
        setImp_iva(0);
        setImp_rec(0);
        setBase(0);
        setTotal(0);

        try{

            // Any line whose VAT code is -1 marks the ticket as not synchronized. This still
            // happens for menu parts and extras, which add nothing to the sums.
            while (iterLineas.hasNext())
            {
                TLineaTicket lineaTicket = iterLineas.next();

                //Si el IVA del artículo no está asignado, significa que no está sincronizado
                if (lineaTicket.getIva_() == -1)
                    isSincronizado = false;

                //Sólo se calculan si no son parte de menú o extras
                if (lineaTicket.isParteDeMenu() == false && lineaTicket.isExtra() == false){
                    // The line discount is worked out on the gross price before VAT is removed.
                    // When OrderLan.IVA_INC is set, the price is divided by (100+VAT)/100 to get
                    // the net price. Example: price 12.10, quantity 2, VAT 21, dto 10. imp_dto =
                    // 12.10·2·0.10 = 2.42, net price 10.00, base = 20 − 2 = 18.00, VAT = 3.78.
                    double cantidad = lineaTicket.getCantidad();
                    double precio = lineaTicket.getPrecio();

                    //Calcular importe de dto. para la línea
                    double imp_dto_linea = precio * cantidad * (lineaTicket.getPor_dto()/100);
                    lineaTicket.setImp_dto(imp_dto_linea);

                    //El precio neto sin iva es el precio incluyendo el IVA entre su IVA+100 y aplicar el dto.
                    if (OrderLan.IVA_INC)
                        precio = precio / ((100 + lineaTicket.getPor_iva())/100);

                    //Calcular base
                    double base_linea = (cantidad * precio) - (cantidad * precio * (lineaTicket.getPor_dto()/100));
                    lineaTicket.setBase(base_linea);
                    //Calcular impuesto de IVA
                    double imp_iva_linea = lineaTicket.getBase() * (lineaTicket.getPor_iva()/100);

                    // VAT and surcharge are taken from the stored line base, so they already
                    // include the line discount.
                    lineaTicket.setImp_iva(imp_iva_linea);
                    double rec_iva_linea = lineaTicket.getBase() * (lineaTicket.getPor_rec()/100);
                    lineaTicket.setImp_rec(rec_iva_linea);

                    //Aplicar valores a las variables globales de la clase Ticket
                    setBase(getBase() + lineaTicket.getBase());
                    // Only main lines add to the header totals; menu parts and extras keep
                    // whatever values they already had.
                    setImp_iva(getImp_iva() + lineaTicket.getImp_iva());
                    setImp_rec(getImp_rec() + lineaTicket.getImp_rec());
                }
            }

            //Si hay dto. de cliente se aplica el dto. de cliente a la base
            //Siempre y cuando se indique en el parámetro de entrada
            //Recuperar el dto. cliente desde el objeto cliente
            if (bAplicarDescuentoCliente && Cliente.dto > 0){
                // The client discount applies to the summed base, VAT and surcharge, and imp_dto
                // is taken before base is reduced. Example: base 100, VAT 21, dto 10: imp_dto 10,
                // base 90, VAT 18.9, total 108.9. When the discount is not applied, imp_dto stays
                // 0, because the line discounts are not added into it.
                por_dto = Cliente.dto;
                imp_dto = base * (Cliente.dto/100);
                base = base - (base * (Cliente.dto/100));
                imp_iva = imp_iva - (imp_iva * (Cliente.dto/100));
                // After this, total = base + VAT + surcharge. In offline mode with any line not
                // synchronized, total is forced to 0 while base and taxes keep their sums.
                imp_rec = imp_rec - (imp_rec * (Cliente.dto/100));
            }

            // Ahora total
            total = base + imp_iva + imp_rec;

            //Si modo desconectado está activo y no se han sincronizado todas las líneas se indica total = 0
            if (modo_desconectado && isSincronizado == false)
                total = 0;

        }
        catch(Exception ex){
            // A failure stops the loop and is only logged, so the header totals hold partial sums.
            Log.e("OrderLan", "Error calculando ticket", ex);
        }
    }

    //Renumerar las líneas y asociar los extras a su línea de cabecera
    public void pack()
    {
        //Obtener iterador
        Iterator<TLineaTicket> iterLineas = getLineas().iterator();
        int i = 0;
        //Crear una variable integer que indique la línea de cabecera del último plato
        int iLinCabecera = 0;
        try {
            while (iterLineas.hasNext()) {
                TLineaTicket LineaTicket = iterLineas.next();
                LineaTicket.setNum_linea(i);
                //Si es extra asociarlo a la línea de cabecera
                if (LineaTicket.isExtra()){
                    // Only extras get linea_asociada here; the link value on non-extra lines is
                    // left as it was.
                    LineaTicket.setLinea_asociada(iLinCabecera);
                }
                else {
                    // Menu parts are not extras, so each one becomes the header that later extras
                    // are linked to.
                    iLinCabecera = i;
                }
                i++;
            }
        }
        catch(Exception ex){
            // A failure is only logged, and lines after it keep their old numbers.
            Log.e("OrderLan", "Error empacketando ticket", ex);
        }
    }

    //Obtener los extras de una línea (en un ArrayList<Extra>)
    public ArrayList<TExtra> getExtrasSeleccionados(int iNumLinea) {
        // Relies on linea_asociada, which pack sets, so the result matches the list only after
        // pack or calcular has run since the last change. Extras with no TExtra object are
        // skipped; no match gives an empty list.
        ArrayList<TExtra> ExtrasSeleccionados = new ArrayList<TExtra>();
        //Iterar por los elementos de la línea
        try{
            //Obtener iterador
            Iterator<TLineaTicket> iterLineas = getLineas().iterator();
            while (iterLineas.hasNext()) {
                TLineaTicket Linea = iterLineas.next();
                // Matches by the linked number rather than by position, so extras anywhere in the
                // list count.
                if (Linea.isExtra() && Linea.getLinea_asociada() == iNumLinea){
                    TExtra Extra = Linea.getExtra();
                    if (Extra != null)
                        ExtrasSeleccionados.add(Extra);
                }
            }
        }
        catch(Exception ex){
            Log.e("OrderLan", "Error obteniendo extras de línea", ex);
        }

        return ExtrasSeleccionados;
    }

    //Obtener los platos de un menú (en un ArrayList<TArtMenu>)
    public ArrayList<TArtMenu> getPlatosSeleccionados(int iNumLinea) {
        // Starts collecting on the line after the one numbered iNumLinea. Menu parts that are not
        // extras become dishes, and menu-part extras are attached to the dish collected last. The
        // first line that is not a menu part stops the collecting.
        ArrayList<TArtMenu> PlatosSeleccionados = new ArrayList<TArtMenu>();
        //Hay que recorrer las líneas y parar en la que el índice es = al indicado
        //Desde ahí se buscan todas las líneas parteDeMenu() != null y agregarlas al array
        try{
            boolean bBuscarPlatos = false;
            //Obtener iterador
            Iterator<TLineaTicket> iterLineas = getLineas().iterator();
            // This starting object is never added; it is replaced by each line's TArtMenu.
            TArtMenu ArtMenu = new TArtMenu();
            while (iterLineas.hasNext()) {
                TLineaTicket Linea = iterLineas.next();
                if (bBuscarPlatos){
                    if (Linea.isParteDeMenu() && Linea.isExtra() == false){
                        ArtMenu = Linea.getArtMenu();
                        if (ArtMenu != null)
                            PlatosSeleccionados.add(ArtMenu);
                    }
                    else if (Linea.isParteDeMenu() && Linea.isExtra())
                    {
                        //Añadir el extra al último plato
                        TExtra Extra = Linea.getExtra();
                        // A menu-part extra that comes before any dish makes get(-1) throw. The
                        // error is caught and logged, and the dishes collected so far are
                        // returned.
                        if (Extra != null) {
                            Extra.setParteDeMenu(true);
                            PlatosSeleccionados.get(PlatosSeleccionados.size()-1).getExtrasSeleccionados().add(Extra);
                        }
                    }
                    else {
                        // Collecting stops for good unless a later line carries the same number
                        // again.
                        bBuscarPlatos = false;
                    }
                }

                // The number is checked after the collecting branch, so the header line itself is
                // never treated as a dish.
                if (Linea.getNum_linea() == iNumLinea)
                    bBuscarPlatos = true;
            }
        }
        catch(Exception ex){
            Log.e("OrderLan", "Error obteniendo platos seleccionados de un menú", ex);
        }

        return PlatosSeleccionados;
    }

    //Obtener el orden máximo de los artículos (p.e para comandas)
    public int getMaxOrden() {
        // Starts at 1, so an empty ticket, or one whose orders are all below 1, reports 1.
        int iMaxOrden = 1;

        try {
            //Obtener iterador
            Iterator<TLineaTicket> iterLineas = getLineas().iterator();
            while (iterLineas.hasNext()) {
                TLineaTicket Linea = iterLineas.next();
                if (Linea.getOrden() > iMaxOrden)
                    iMaxOrden = Linea.getOrden();
            }
        }
        catch (Exception e) {
            Log.e("OrderLan", "Error en Ticket::getMaxOrden", e);
        }

        return iMaxOrden;
    }

    public int getMax_orden_enviado() {
        return max_orden_enviado;
    }

    /**
     * Works as a ratchet: a value of 0 or less resets to 0, a larger value raises it, and a
     * smaller positive value is ignored. Example with 3 stored: 2 leaves 3, 5 sets 5, 0 sets 0.
     */
    public void setMax_orden_enviado(int max_orden_enviadoAux) {
        //Específico para el tratamiento de comandas
        if (max_orden_enviadoAux <= 0)
            max_orden_enviado = 0;
        else if (max_orden_enviadoAux > max_orden_enviado)
            max_orden_enviado = max_orden_enviadoAux;
    }

    //Saber si alguna línea se ha mandado ya a comanda
    public boolean isAlgoComandado() {
        // True once any line has been printed to the kitchen; an empty ticket gives false. The
        // scan continues past the first match.
        boolean isAlgoComandado = false;

        try {
            //Obtener iterador
            Iterator<TLineaTicket> iterLineas = getLineas().iterator();
            while (iterLineas.hasNext()) {
                TLineaTicket Linea = iterLineas.next();
                if (Linea.isImpreso_comanda())
                    isAlgoComandado = true;
            }
        }
        catch (Exception e) {
            Log.e("OrderLan", "Error en Ticket::isAlgoComandado", e);
        }

        return isAlgoComandado;
    }

    public boolean hayComandasPendientes() {
        // True when at least one line has not been printed to the kitchen; an empty ticket has
        // nothing pending.
        boolean bComandasPendientes = false;

        try {
            //Obtener iterador
            Iterator<TLineaTicket> iterLineas = getLineas().iterator();
            while (iterLineas.hasNext()) {
                TLineaTicket Linea = iterLineas.next();
                if (Linea.isImpreso_comanda() == false)
                    bComandasPendientes = true;
            }
        }
        catch (Exception e) {
            Log.e("OrderLan", "Error en Ticket::hayComandasPendientes", e);
        }

        return bComandasPendientes;
    }

    public String getId_terminal() {
        return id_terminal;
    }

    public void setId_terminal(String id_terminal) {
        this.id_terminal = id_terminal;
    }

    public Date getHoraImpCuenta() {
        return horaImpCuenta;
    }


    public void setReservaHotelan(TReservaHoteLan mReservaAux) {
        this.mReservaHoteLan=mReservaAux;
    }

    /**
     * Returns "" when there is no reservation, so callers never receive null from this method.
     */
    public String getHabitacionHotelan () {
        if (mReservaHoteLan!=null) {
            return mReservaHoteLan.getHabitacion_();
        }
        else {
            return "";
        }
    }

    public void setHoraImpCuenta(Date horaImpCuenta) {
        this.horaImpCuenta = horaImpCuenta;
    }


    //Obtener el index del último plato excluyendo extras
    public int getUltimoIndexSinExtras() {
        // Returns a list position, not a num_linea, for the last line that is not an extra, or -1
        // when the list is empty or holds only extras. Menu parts count as non-extra lines.
        int iUltimoIndex = -1;
        int i = -1;

        try {
            //Obtener iterador
            Iterator<TLineaTicket> iterLineas = getLineas().iterator();
            while (iterLineas.hasNext()) {
                TLineaTicket Linea = iterLineas.next();
                i++;
                if (Linea.isExtra() == false)
                    iUltimoIndex = i;
            }
        }
        catch (Exception e) {
            Log.e("OrderLan", "Error en Ticket::getUltimoIndexPlato", e);
        }

        return iUltimoIndex;
    }

    //imprimir en la impresora disponible del dispositivo móvil
    //tipo 0 ticket, 1 cuenta, 2 factura
    public void impresionMovil(int iTipo) throws Exception {
        // Type constants map to the ticket, bill and invoice routines of each printer handler. Any
        // other type prints nothing and ends in the exception below.
        boolean bImpreso = false;
        try {
            // The first two handlers are alternatives and need a connected flag; only the first
            // one connected is used.
            if(OrderLan.ImpresionBixolon_2 != null && OrderLan.ImpresionBixolon_2.conectado){
                OrderLan.ImpresionBixolon_2.init();
                switch (iTipo) {
                    case OrderLan.TIPO_TICKET:
                        OrderLan.ImpresionBixolon_2.ImprimirTicketBixolon(this);
                        bImpreso = true;
                        break;
                    case OrderLan.TIPO_TICKET_BORRADOR:
                        OrderLan.ImpresionBixolon_2.ImprimirCuentaBixolon(this);
                        bImpreso = true;
                        break;
                    case OrderLan.TIPO_FACTURA:
                        OrderLan.ImpresionBixolon_2.ImprimirFacturaBixolon(this);
                        bImpreso = true;
                        break;
                    default:
                        break;
                }
            }
            else if (OrderLan.ImpresionBTStd != null && OrderLan.ImpresionBTStd.conectado){
                OrderLan.ImpresionBTStd.init();
                switch (iTipo) {
                    case OrderLan.TIPO_TICKET:
                        OrderLan.ImpresionBTStd.ImprimirTicketBT(this);
                        bImpreso = true;
                        break;
                    case OrderLan.TIPO_TICKET_BORRADOR:
                        OrderLan.ImpresionBTStd.ImprimirCuentaBT(this);
                        bImpreso = true;
                        break;
                    case OrderLan.TIPO_FACTURA:
                        OrderLan.ImpresionBTStd.ImprimirFacturaBT(this);
                        bImpreso = true;
                        break;
                    default:
                        break;
                }
            }

            // The next two handlers are checked on their own whether or not an earlier one
            // printed, and without a connected flag. More than one device can therefore print the
            // same document.
            if(OrderLan.ImpresionSunmi != null){
                OrderLan.ImpresionSunmi.init();
                switch (iTipo) {
                    case OrderLan.TIPO_TICKET:
                        OrderLan.ImpresionSunmi.ImprimirTicket(this);
                        bImpreso = true;
                        break;
                    case OrderLan.TIPO_TICKET_BORRADOR:
                        OrderLan.ImpresionSunmi.ImprimirCuenta(this);
                        bImpreso = true;
                        break;
                    case OrderLan.TIPO_FACTURA:
                        OrderLan.ImpresionSunmi.ImprimirFactura(this);
                        bImpreso = true;
                        break;
                    default:
                        break;
                }
            }

            if(OrderLan.ImpresionRockchip != null){
                OrderLan.ImpresionRockchip.init();
                switch (iTipo) {
                    case OrderLan.TIPO_TICKET:
                        OrderLan.ImpresionRockchip.ImprimirTicket(this);
                        bImpreso = true;
                        break;
                    case OrderLan.TIPO_TICKET_BORRADOR:
                        OrderLan.ImpresionRockchip.ImprimirCuenta(this);
                        bImpreso = true;
                        break;
                    case OrderLan.TIPO_FACTURA:
                        OrderLan.ImpresionRockchip.ImprimirFactura(this);
                        bImpreso = true;
                        break;
                    default:
                        break;
                }
            }

            // A failure is raised only when no handler took the job; an exception from a handler
            // leaves through the same catch.
            if (!bImpreso)
                throw new Exception ("No se ha podido imprimir");

        } catch (Exception e) {
            Log.e("OrderLan", "Error en Ticket::impresionMovil", e);
            // Logs the error and rethrows the same exception object, so callers see its original
            // type.
            throw e;
        }
    }

    //Obtener el array de líneas del ticket que conforman la línea completa (se pasa como parámetro el número de la línea padre)
    public ArrayList<TLineaTicket> getLineaCompleta(int iNumLinea) {

        // Collects the line numbered iNumLinea and the lines right after it that belong to it. For
        // a menu line these are the following menu parts; for any other line they are the extras
        // linked to that number. Collection stops at the first line that fits neither case.
        ArrayList<TLineaTicket> ListaElementosLinea = new ArrayList<TLineaTicket>();
        // A placeholder until the parent is found; it is read only after bComprobar is true, when
        // it already holds the real parent.
        TLineaTicket LineaPadre = new TLineaTicket();

        try {
            //Recorrer el array de líneas del ticket hasta encontrar línea con número = iNumLinea
            boolean bComprobar = false;
            //Obtener iterador
            Iterator<TLineaTicket> iterLineas = getLineas().iterator();
            while (iterLineas.hasNext()) {
                TLineaTicket Linea = iterLineas.next();
                if (bComprobar) {
                    // For a menu parent the extras that follow are taken in as long as they are
                    // menu parts, and they do not need to be linked to iNumLinea.
                    if (LineaPadre.esMenu() && Linea.isParteDeMenu()) {
                        ListaElementosLinea.add(Linea);
                    }
                    else if (Linea.isExtra() && Linea.getLinea_asociada() == iNumLinea) {
                        ListaElementosLinea.add(Linea);
                    }
                    else
                        bComprobar = false;
                }
                // The parent is matched after the child test, so it is added once and not taken as
                // its own child.
                if (Linea.getNum_linea() == iNumLinea) {
                    bComprobar = true;
                    ListaElementosLinea.add(Linea);
                    LineaPadre = Linea;
                }
            }
        }
        catch (Exception ex) {
            Log.e("OrderLan", "Error en TTicket::getLineaCompleta", ex);
        }

        // Returns a new list, though it holds the same line objects, so changes to those lines
        // still reach the ticket.
        return new ArrayList<TLineaTicket>(ListaElementosLinea);
    }

    public String getTipoDoc() {
        return sTipoDoc;
    }

    public void setTipoDoc(String sTipoDoc) {
        this.sTipoDoc = sTipoDoc;
    }

    /**
     * True as soon as one line's article manages availability, either itself or through the
     * articles it is combined from. Each line costs up to two database lookups, and an empty
     * ticket gives false.
     */
    public boolean isGestionDisponibilidad() {
        boolean bGestionDisponibilidad = false;
        //Obtener iterador
        ListIterator<TLineaTicket> iterLineas = getLineas().listIterator();
        // Unlike the other scans here, this method catches nothing, so data source errors reach
        // the caller.
        OrderLan.openDBRead();
        DSArticulo dsArticulo = new DSArticulo();
        while (bGestionDisponibilidad == false && iterLineas.hasNext())
        {
            TLineaTicket LineaTicket = iterLineas.next();
            TArticulo Articulo = dsArticulo.loadArticulo(LineaTicket.getArticulo_());
            // A false result from the combined-article check leaves the flag false, so the loop
            // continues with the next line.
            if (Articulo.isGestionDisponibilidad())
                bGestionDisponibilidad = true;
            else
                //Si el artículo es de tipo combinado hay que revisar los artículos del combinado
                bGestionDisponibilidad = dsArticulo.esCombinadoGestionDisponibilidad(LineaTicket.getArticulo_());
        }

        return bGestionDisponibilidad;
    }
}
