/*
 * Represents one line of a sales ticket and converts it to and from a compact JSON object. The
 * constructors fill the fields from a TTicket plus an item source: a TArtMenu, a TArticulo with a
 * caller-given price, a base and combined TArticulo pair, a TArticulo used as menu code, a
 * TArticulo with a breakdown value, or a TExtra. Each of these takes ticket_, caja_ and serie_
 * from the ticket, num_linea from its current line count and sCodTarifa from its rate code.
 * lineaTicketToJSONObject writes each field under a short key only when it differs from its
 * default, and lineaTicketFromJSONObject reads those keys back into an existing instance, mostly
 * leaving a field unchanged when its key is absent. Both JSON methods use OrderLan.datetimeFormat
 * for hora, and the non-default constructors store the shared OrderLan.Vendedor object on the
 * line.
 */
package com.galriren.clases;

import android.util.Log;

import com.lanronia.javaandroid.TJSONObject;

import java.util.Date;

/**
 * Cloneable lets clone() rely on Object.clone, which copies fields one by one, so a clone shares
 * the Vendedor and hora objects with its original while primitives and Strings are independent.
 */
public class TLineaTicket implements Cloneable {
    int ticket_;
    int caja_;
    int serie_;
    /**
     * Zero-based position: each item constructor sets it to the number of lines the ticket already
     * holds, so it is written to JSON even when 0, and toString and getExtra expose it.
     */
    int num_linea;
    /**
     * Item code; the combined-article constructor stores both codes joined by " & ", and an extra
     * without its own article leaves it empty, so key a is omitted for that line.
     */
    String articulo_ = "";
    String magnitud_ = "";
    /**
     * The combined-article constructor sets -1, and lineaTicketToJSONObject omits key e for that
     * value only; 0 and every other value are written.
     */
    int iva_;
	String subfamilia_ = "";
	String familia_ = "";
	String proveedor_ = "";
	/**
	 * The default constructor gives each line its own TVendedor, while the other constructors
	 * store the OrderLan.Vendedor object itself, so for those lines a write to Vendedor.vendedor_,
	 * such as the one in lineaTicketFromJSONObject, also changes OrderLan.Vendedor.
	 */
	TVendedor Vendedor;
	String concepto = ""; 
	String comentario = "";
	String valorDesglose = "";
	String descripcionDesglose = "";
	String grupo = "";
	String codigomenu = "";
	String descripcionGrupoMenu = "";
	int linea_asociada = -1; // Guarda el nºlinea de la línea asociada, si tuviera
	String codigoGrupoExtra = ""; // Guarda el código del grupo de extras si tuviera
	/**
	 * Filled only by the combined-article constructor with the two separate codes, written as keys
	 * N and O when non-empty.
	 */
	String art_base = "";
	String art_comb = "";
	String art_comb_propiedad = "";  // Propiedad de Combinado
	String art_comb_valor = "";  // Valor Combinado

	/**
	 * Set only by the plain-article constructor from TArticulo.esCombinadoNormal(); written as R
	 * with value S when true.
	 */
	boolean combinado_normal;
	boolean invitacion;
	/**
	 * True from the TArtMenu constructor, copied from the TExtra for extras, false otherwise; it
	 * decides whether getArtMenu returns an object and keeps esMenu false.
	 */
	boolean parteDeMenu;
	boolean pedirPrecio;
	/**
	 * setImpreso_comanda(true) copies this value into uds_comandadas, and calcImpreso_comanda
	 * compares the two, so set cantidad before marking the line printed.
	 */
	double cantidad;
	double precio;
	double precioAux;
	double coste;
	double base;
	double por_dto;
	double imp_dto;
	double por_iva;
	double imp_iva;
	double por_rec;
	double imp_rec;	
	/**
	 * Stamped with the creation time by every constructor and exchanged as text under key x
	 * through OrderLan.datetimeFormat.
	 */
	Date hora;	
	boolean impreso_comanda;
	boolean actualizar_comanda;
	/**
	 * Copied from the source's order value (ArtMenu.getOrden_comanda or Articulo.getOrden) or set
	 * to 0; written as key v when non-zero and reused as OrdExtra by getExtra.
	 */
	int orden;
	boolean orden_enviado;
	int ordenGrupoMenu; // Sirve para compatibilización con menús
	/**
	 * Constructors start at false, but lineaTicketFromJSONObject sets true unless key W holds N,
	 * so a line read from JSON counts as synchronized by default.
	 */
	boolean sincronizado;
	boolean extra; // Indica si la línea es un extra
	boolean tieneExtras; // Indica si la línea tiene extras asociados
	boolean anulada; 
	/**
	 * Meaningful only while anulada is true: it is written as key B only then, and reading JSON
	 * resets it to -1 whenever anulada is false or B is absent.
	 */
	int linea_anulada = -1; // Guarda el nºlinea de la anulación de la línea
	/**
	 * Written as key U only when not exactly 1.0; the extra constructor copies it from the TExtra.
	 */
	double factor = 1.0; // Factor aplicado a la cantidad
	double uds_comandadas = 0.0; // Controla cuántas uds. se han comandado del artículo. Inicial=0.0
	String id_terminal = ""; // Sirve para indicar el terminal que ha creado el artículo
	double dCosteExtra = 0.0; // Guarda el coste del extra
	boolean aparcada = false; // Indica si la línea está aparcada
	boolean oferta_aplicada = false; // Si TRUE, indica que se ha aplicado una oferta al artículo
	int iOferta = 0; // Oferta aplicada a la línea
	
	int iPosComensal = 0; // Indicará el comensal asignado
	boolean bArtComandaAutomatica = false;
	
	// Almacena el estado del artículo (0 -> Inicial)
	int iEstado = OrderLan.LINEA_ESTADO_NO_SERVIDO;
	
	String sCodTarifa = ""; // Guarda el código de tarifa que se le ha aplicado a la línea
	
	/**
	 * Leaves the declaration defaults in place (zero numbers, empty strings, linea_asociada and
	 * linea_anulada -1, factor 1.0) and gives the line a fresh TVendedor, which
	 * lineaTicketFromJSONObject requires since it dereferences Vendedor.
	 */
	public TLineaTicket() {
		this.setTicket_(0);
		this.setVendedor(new TVendedor());
        this.setHora(new Date());		
	}
	
    /**
     * Builds a menu-part line: quantity 1, price from ArtMenu.getIncprecio(), parteDeMenu true and
     * codigomenu empty, so esMenu() is false; print, order and tieneExtras state come from
     * ArtMenu.
     */
    public TLineaTicket(TTicket Ticket, TArtMenu ArtMenu, int iIva) {
    	
    	this.setTicket_(Ticket.getTicket_());
    	this.setCaja_(Ticket.getCaja_());
    	this.setSerie_(Ticket.getSerie_());
    	// Uses the line count before this line is added, e.g. a ticket holding 3 lines gives
    	// num_linea 3.
    	this.setNum_linea(Ticket.getLineas().size());
    	this.setArticulo_(ArtMenu.getArticulo_());
    	this.setMagnitud_("");
    	this.setIva_(iIva);
    	this.setSubfamilia_("");
    	this.setFamilia_(ArtMenu.getFamilia_());
    	this.setProveedor_("");
    	this.setVendedor(OrderLan.Vendedor);  
    	this.setConcepto(ArtMenu.getNombre());
    	// Appends the breakdown description after a space, e.g. name Coffee and description Large
    	// give the concept Coffee Large; an empty description leaves the name alone.
    	if(!ArtMenu.getsDescripcionDesglose().isEmpty())
    		this.setConcepto(this.getConcepto()+" "+ArtMenu.getsDescripcionDesglose());
    	this.setComentario(ArtMenu.getComentario());
    	this.setValorDesglose(ArtMenu.getsValor());
    	this.setDescripcionDesglose(ArtMenu.getsDescripcionDesglose());  
    	this.setGrupo("");
    	this.setOrdenGrupoMenu(ArtMenu.getOrdgrupo());
    	this.setCodigomenu("");
    	this.setDescripcionGrupoMenu(ArtMenu.descripcion_grupo_menu);
    	this.setArt_base("");
    	this.setArt_comb("");
    	this.art_comb_propiedad = "";
    	this.art_comb_valor = "";    	
    	this.setCombinado_normal(false);
    	this.setHora(new Date());
    	this.setInvitacion(false);
    	this.setParteDeMenu(true);
    	this.setPedirPrecio(false);
    	this.setCantidad(1);
    	this.setPrecio(ArtMenu.getIncprecio());
    	this.setCoste(0);
    	this.setBase(0);
    	this.setPor_dto(0);
    	this.setImp_dto(0);
    	this.setPor_iva(0);
    	this.setImp_iva(0);
    	this.setPor_rec(0);
    	this.setImp_rec(0);
    	// Runs after setCantidad(1), so if ArtMenu was already printed uds_comandadas becomes 1.
    	this.setImpreso_comanda(ArtMenu.isImpreso_comanda());
    	this.setActualizar_comanda(false);
    	this.setOrden(ArtMenu.getOrden_comanda());
    	this.setOrden_enviado(ArtMenu.isOrden_enviado());   	
    	this.setSincronizado(false); 
    	this.anulada= false;
    	this.linea_anulada=-1;
    	if (ArtMenu.getExtrasSeleccionados().size()>0) this.setTieneExtras(true); else this.setTieneExtras(false); 
    	this.setExtra(false);
        codigoGrupoExtra = "";
    	this.setLinea_asociada(-1);
    	this.oferta_aplicada= false;
    	this.iOferta = 0;
    	this.iPosComensal = 0;
    	this.bArtComandaAutomatica = false;
    	this.iEstado = OrderLan.LINEA_ESTADO_NO_SERVIDO;
    	this.sCodTarifa = Ticket.getCodTarifaLocalizador();
    	// Overrides the false assigned a few steps earlier; this later assignment is the one that
    	// takes effect, so it must stay after the reset.
    	actualizar_comanda = ArtMenu.isActualizar_comanda();

    } 
    
    /**
     * Builds a plain article line with the caller's price, iIva and quantity; grupo, orden and
     * combinado_normal come from the article, and the menu and breakdown fields stay empty.
     */
    public TLineaTicket(TTicket Ticket, TArticulo Articulo, double dPrecio, int iIva, double dCantidad) {

    	this.setTicket_(Ticket.getTicket_());
    	this.setCaja_(Ticket.getCaja_());
    	this.setSerie_(Ticket.getSerie_());
    	this.setNum_linea(Ticket.getLineas().size());
    	this.setArticulo_(Articulo.getArticulo_());
    	this.setMagnitud_("");
    	this.setIva_(iIva);
    	// Dereferences the article's subfamily and that subfamily's family, so both must be
    	// present or the constructor throws NullPointerException.
    	this.setSubfamilia_(Articulo.getSubfamilia().getSubfamilia_());
    	this.setFamilia_(Articulo.getSubfamilia().getFamilia().getFamilia_());
    	this.setProveedor_("");
    	this.setVendedor(OrderLan.Vendedor);  
    	this.setConcepto(Articulo.getNombre());
    	this.setComentario("");
    	this.setValorDesglose("");
    	this.setDescripcionDesglose("");  
    	this.setGrupo(Articulo.getGrupo_());
    	this.setOrdenGrupoMenu(0);
    	this.setCodigomenu("");   
    	this.setDescripcionGrupoMenu("");
    	this.setArt_base("");
    	this.setArt_comb("");
    	this.art_comb_propiedad = "";
    	this.art_comb_valor = "";
    	this.setCombinado_normal(Articulo.esCombinadoNormal());
    	this.setHora(new Date());
    	this.setInvitacion(false);
    	this.setParteDeMenu(false);
    	this.setPedirPrecio(false);
    	this.setCantidad(dCantidad);
    	this.setPrecio(dPrecio);
    	this.setCoste(0);
    	this.setBase(0);
    	this.setPor_dto(0);
    	this.setImp_dto(0);
    	this.setPor_iva(0);
    	this.setImp_iva(0);
    	this.setPor_rec(0);
    	this.setImp_rec(0);
    	this.setImpreso_comanda(false); 
    	this.setActualizar_comanda(false);
    	this.setOrden(Articulo.getOrden());
    	this.setOrden_enviado(false);    	
    	this.setSincronizado(false); 
    	this.anulada= false;
    	this.linea_anulada=-1;
    	// tieneExtras is true when at least one extra is selected, which makes
    	// lineaTicketToJSONObject write key F.
    	if (Articulo.getExtrasSeleccionados().size()>0) this.setTieneExtras(true); else this.setTieneExtras(false); 
    	this.setExtra(false);
        codigoGrupoExtra = "";
    	this.setLinea_asociada(-1);
    	this.oferta_aplicada= false;
    	this.iOferta = 0;
    	this.iPosComensal = 0;
    	this.bArtComandaAutomatica = false;
    	this.iEstado = OrderLan.LINEA_ESTADO_NO_SERVIDO;
    	this.sCodTarifa = Ticket.getCodTarifaLocalizador();

    }
    
    /**
     * Builds a line for a base article combined with another: codes and names are joined with " &
     * ", price and orden are 0, and the separate codes go to art_base and art_comb.
     */
    public TLineaTicket(TTicket Ticket, TArticulo ArticuloBase, TArticulo ArticuloCombinado, TValorPropiedad Valor, double dCantidad) {    	

    	this.setTicket_(Ticket.getTicket_());
    	this.setCaja_(Ticket.getCaja_());
    	this.setSerie_(Ticket.getSerie_());
    	this.setNum_linea(Ticket.getLineas().size());
    	// e.g. codes 10 and 25 give articulo_ "10 & 25".
    	this.setArticulo_(ArticuloBase.getArticulo_()+" & "+ArticuloCombinado.getArticulo_());
    	this.setMagnitud_("");
    	// -1 makes lineaTicketToJSONObject leave out key e for this line.
    	this.setIva_(-1);
    	this.setSubfamilia_(ArticuloBase.getSubfamilia().getSubfamilia_());
    	this.setFamilia_(ArticuloBase.getSubfamilia().getFamilia().getFamilia_());
    	this.setProveedor_("");
    	this.setVendedor(OrderLan.Vendedor); 
    	// A Valor with a non-empty description appends it after a space, e.g. Gin & Tonic plus
    	// Lemon gives "Gin & Tonic Lemon"; a null Valor or an empty description gives just the two
    	// joined names.
    	if (Valor!=null && !Valor.getDescripcion().isEmpty())
           	this.concepto = ArticuloBase.getNombre()+" & "+ArticuloCombinado.getNombre()+" "+Valor.getDescripcion();
    	else
   	       	this.concepto = ArticuloBase.getNombre()+" & "+ArticuloCombinado.getNombre();    	    	
    	this.setComentario("");    	
    	// Without a Valor both property fields stay empty, so keys P and Q are omitted on
    	// serialization.
    	if (Valor==null) {
    		this.art_comb_propiedad = "";
    		this.art_comb_valor = "";    		
    	} else {
    		this.art_comb_valor = Valor.getValor();
    		this.art_comb_propiedad = Valor.getPropiedad_();
    	}
    	this.setGrupo("");
    	this.setOrdenGrupoMenu(0);
    	this.setCodigomenu("");     
    	this.setDescripcionGrupoMenu("");
    	this.setArt_base(ArticuloBase.getArticulo_());
    	this.setArt_comb(ArticuloCombinado.getArticulo_());
    	this.setCombinado_normal(false); 
    	this.setHora(new Date());
    	this.setInvitacion(false);
    	this.setParteDeMenu(false);
    	this.setPedirPrecio(false);
    	this.setCantidad(dCantidad);
    	this.setPrecio(0);
    	this.setCoste(0);
    	this.setBase(0);
    	this.setPor_dto(0);
    	this.setImp_dto(0);
    	this.setPor_iva(0);
    	this.setImp_iva(0);
    	this.setPor_rec(0);
    	this.setImp_rec(0);
    	this.setImpreso_comanda(false);
    	this.setActualizar_comanda(false);
    	this.setOrden(0);
    	this.setOrden_enviado(false);
    	this.setSincronizado(false);
    	this.anulada= false;
    	this.linea_anulada=-1;
    	this.setTieneExtras(false); 
    	this.setExtra(false);
        codigoGrupoExtra = "";
    	this.setLinea_asociada(-1);
    	this.oferta_aplicada=false;
    	this.iOferta = 0;
    	this.iPosComensal = 0;
    	this.bArtComandaAutomatica = false;
    	this.iEstado = OrderLan.LINEA_ESTADO_NO_SERVIDO;
    	this.sCodTarifa = Ticket.getCodTarifaLocalizador();

    } 
    
    /**
     * Builds the header line of a menu: codigomenu receives the article's own code while
     * parteDeMenu stays false, which is what esMenu() tests, and the concept is taken from
     * sConcepto rather than the article name.
     */
    public TLineaTicket(TTicket Ticket, TArticulo ArticuloMenu, String sConcepto, double dPrecio, int iIva, double dCantidad, boolean bDesglosar) {
    	
    	this.setTicket_(Ticket.getTicket_());
    	this.setCaja_(Ticket.getCaja_());
    	this.setSerie_(Ticket.getSerie_());
    	this.setNum_linea(Ticket.getLineas().size());
    	this.setArticulo_(ArticuloMenu.getArticulo_());
    	this.setMagnitud_("");
    	this.setIva_(iIva);
    	this.setSubfamilia_(ArticuloMenu.getSubfamilia().getSubfamilia_());
    	this.setFamilia_(ArticuloMenu.getSubfamilia().getFamilia().getFamilia_());
    	this.setProveedor_("");
    	this.setVendedor(OrderLan.Vendedor);   
    	this.setConcepto(sConcepto);
    	this.setComentario("");  
    	// bDesglosar is stored as the text S or N in valorDesglose, so key H is always written for
    	// these lines.
    	if (bDesglosar)
    		this.setValorDesglose("S");
    	else
    		this.setValorDesglose("N");
    	this.setDescripcionDesglose("");  
    	this.setGrupo("");
    	this.setOrdenGrupoMenu(0);
    	this.setCodigomenu(ArticuloMenu.getArticulo_());
    	this.setDescripcionGrupoMenu("");
    	this.setArt_base("");
    	this.setArt_comb("");
    	this.art_comb_propiedad = "";
    	this.art_comb_valor = "";    	
    	this.setCombinado_normal(false);
    	this.setHora(new Date());
    	this.setInvitacion(false);
    	this.setParteDeMenu(false);
    	this.setPedirPrecio(false);
    	this.setCantidad(dCantidad);  
    	this.setPrecio(dPrecio);
    	this.setCoste(0);
    	this.setBase(0);
    	this.setPor_dto(0);
    	this.setImp_dto(0);
    	this.setPor_iva(0);
    	this.setImp_iva(0);
    	this.setPor_rec(0);
    	this.setImp_rec(0);
    	this.setImpreso_comanda(false);
    	this.setActualizar_comanda(false);
    	this.setOrden(0);
    	this.setOrden_enviado(false);    	
    	this.setSincronizado(false);   
    	this.anulada= false;
    	this.linea_anulada=-1;
    	this.setTieneExtras(false); 
    	this.setExtra(false);
        codigoGrupoExtra = "";
    	this.linea_asociada = -1; // menos uno significa que no tiene ningún artículo asociado
    	this.oferta_aplicada=false;
    	this.iOferta = 0;
    	this.iPosComensal = 0;
    	this.bArtComandaAutomatica = false;
    	this.iEstado = OrderLan.LINEA_ESTADO_NO_SERVIDO;
    	this.sCodTarifa = Ticket.getCodTarifaLocalizador();

    } 
    
    /**
     * Builds an article line for one breakdown option: grupo_, descripcion and valor go to grupo,
     * descripcionDesglose and valorDesglose, written as keys V, G and H.
     */
    public TLineaTicket(TTicket Ticket, TArticulo Articulo, String grupo_, String descripcion, String valor, double dPrecio, int iIva, double dCantidad) {

   	this.setTicket_(Ticket.getTicket_());
   	this.setCaja_(Ticket.getCaja_());
   	this.setSerie_(Ticket.getSerie_());
   	this.setNum_linea(Ticket.getLineas().size());
   	this.setArticulo_(Articulo.getArticulo_());
   	this.setMagnitud_("");
   	this.setIva_(iIva);
   	this.setSubfamilia_(Articulo.getSubfamilia().getSubfamilia_());
   	this.setFamilia_(Articulo.getSubfamilia().getFamilia().getFamilia_());
   	this.setProveedor_("");
   	this.setVendedor(OrderLan.Vendedor);  
   	// The space is added even when descripcion is empty, e.g. name Water and an empty descripcion
   	// give "Water ".
   	this.setConcepto(Articulo.getNombre()+" "+descripcion);
   	this.setComentario("");  
   	this.setValorDesglose(valor);
   	this.setDescripcionDesglose(descripcion);  
   	this.setGrupo(grupo_);
   	this.setOrdenGrupoMenu(0);
   	this.setCodigomenu("");   
   	this.setDescripcionGrupoMenu("");
   	this.setArt_base("");
   	this.setArt_comb("");
   	this.art_comb_propiedad = "";
   	this.art_comb_valor = "";
   	this.setCombinado_normal(false);
   	this.setHora(new Date());
   	this.setInvitacion(false);
   	this.setParteDeMenu(false);
   	this.setPedirPrecio(false);
   	this.setCantidad(dCantidad);
   	this.setPrecio(dPrecio);
   	this.setCoste(0);
   	this.setBase(0);
   	this.setPor_dto(0);
   	this.setImp_dto(0);
   	this.setPor_iva(0);
   	this.setImp_iva(0);
   	this.setPor_rec(0);
   	this.setImp_rec(0);
   	this.setImpreso_comanda(false);
   	this.setActualizar_comanda(false);
   	this.setOrden(Articulo.getOrden());
   	this.setOrden_enviado(false);    	
   	this.setSincronizado(false); 
   	this.anulada= false;
   	this.linea_anulada=-1;
   	if (Articulo.getExtrasSeleccionados().size()>0) this.setTieneExtras(true); else this.setTieneExtras(false); 
   	this.setExtra(false);
    codigoGrupoExtra = "";
   	this.setLinea_asociada(-1);
   	this.oferta_aplicada = false; 
   	this.iOferta = 0;
   	this.iPosComensal = 0;
   	this.bArtComandaAutomatica = false;
   	this.iEstado = OrderLan.LINEA_ESTADO_NO_SERVIDO;
   	this.sCodTarifa = Ticket.getCodTarifaLocalizador();

   }

    // Crea una línea de ticket a partir del extra seleccionado
    public TLineaTicket(TTicket Ticket, TExtra Extra, int iIva) {
     	
    	this.setTicket_(Ticket.getTicket_());
    	this.setCaja_(Ticket.getCaja_());
    	this.setSerie_(Ticket.getSerie_());
    	this.setNum_linea(Ticket.getLineas().size());    	
    	// An extra tied to an article keeps its code and an empty comment; an extra without one
    	// gets an empty articulo_ and its concept is also copied into comentario, so key i carries
    	// the text while key a is omitted.
    	if (Extra.getArticulo_()!=null && !Extra.getArticulo_().isEmpty()) {
        	this.setArticulo_(Extra.getArticulo_());
        	this.setComentario(""); 
    	} else {
    		this.setArticulo_(""); 
        	this.setComentario(Extra.getConcepto()); 
    	}    
    	this.setConcepto(Extra.getConcepto());
    	this.setMagnitud_("");
    	this.setIva_(iIva);
    	this.setSubfamilia_("");
    	this.setFamilia_("");
    	this.setProveedor_("");
    	this.setVendedor(OrderLan.Vendedor);   
    	this.setValorDesglose("");
    	this.setDescripcionDesglose("");  
    	this.setGrupo("");
    	this.setOrdenGrupoMenu(0);
    	this.setCodigomenu("");   
    	this.setDescripcionGrupoMenu("");
    	this.setArt_base("");
    	this.setArt_comb("");
    	this.art_comb_propiedad = "";
    	this.art_comb_valor = "";
    	this.setCombinado_normal(false);
    	this.setHora(new Date());
    	this.setInvitacion(false);
    	// parteDeMenu follows the extra, so an extra chosen inside a menu is flagged as a menu
    	// part and getArtMenu will build an object for it.
    	this.setParteDeMenu(Extra.isParteDeMenu());
    	this.setPedirPrecio(false);
    	this.setCantidad(1);
    	this.setPrecio(Extra.getIncExtra());
    	this.setCoste(0);
    	this.setBase(0);
    	this.setPor_dto(0);
    	this.setImp_dto(0);
    	this.setPor_iva(0);
    	this.setImp_iva(0);
    	this.setPor_rec(0);
    	this.setImp_rec(0);
    	this.setImpreso_comanda(false);
    	this.setActualizar_comanda(false);
    	this.setOrden(0);
    	this.setOrden_enviado(false);    	
    	this.setSincronizado(false); 
    	this.anulada= false;
    	this.linea_anulada=-1;
    	this.setTieneExtras(false); 
    	// Marks the line as an extra and links it to its parent: codigoGrupoExtra comes from the
    	// extra's group, which must be non-null, and linea_asociada from the extra's reference
    	// line.
    	this.setExtra(true);
        codigoGrupoExtra = Extra.getGrupoExtra().getCodigo_();
    	this.setLinea_asociada(Extra.getLinea_referencia());
        this.setFactor(Extra.getFactor());
    	this.oferta_aplicada = false; 
    	this.iOferta = 0;
    	this.iPosComensal = 0;
    	this.bArtComandaAutomatica = false;
    	this.iEstado = OrderLan.LINEA_ESTADO_NO_SERVIDO;
    	this.sCodTarifa = Ticket.getCodTarifaLocalizador();

    }
    
    /**
     * Writes only non-default values: numbers when non-zero (num_linea when >= 0, iva_ when not
     * -1, factor when not 1.0), strings when non-empty and booleans as S when true, so a false
     * flag or a zero amount has no key. Any failure is logged under the OrderLan tag and rethrown
     * as a plain Exception carrying only the message.
     */
    public TJSONObject lineaTicketToJSONObject() throws Exception {
    	TJSONObject JSONLineaTicket = new TJSONObject();
    	try {
    		// ticket_, caja_ and serie_ are omitted when 0, so a reader starting from a
    		// default-constructed line keeps them at 0.
    		if (this.ticket_!=0) JSONLineaTicket.addPairs("C",this.ticket_);
    		if (this.caja_!=0) JSONLineaTicket.addPairs("D",this.caja_);
    		if (this.serie_!=0) JSONLineaTicket.addPairs("E",this.serie_);
    		if (this.num_linea>=0) JSONLineaTicket.addPairs("b",this.num_linea);
    		if (!this.articulo_.isEmpty()) JSONLineaTicket.addPairs("a",this.articulo_);
    		if ((this.magnitud_!=null) &&(!this.magnitud_.isEmpty())) JSONLineaTicket.addPairs("d",this.magnitud_);
    		if (this.iva_!=-1) JSONLineaTicket.addPairs("e",this.iva_);
    		if (!this.subfamilia_.isEmpty()) JSONLineaTicket.addPairs("f",this.subfamilia_);
    		if (!this.familia_.isEmpty()) JSONLineaTicket.addPairs("g",this.familia_);
    		if (!this.proveedor_.isEmpty()) JSONLineaTicket.addPairs("h",this.proveedor_);
    		// Key j is always written: the line's own seller code when the line has one, otherwise
    		// the code of OrderLan.Vendedor.
    		if (this.getVendedor()!=null && !this.getVendedor().getVendedor_().equals(""))
    			JSONLineaTicket.addPairs("j",this.getVendedor().getVendedor_());
    		else JSONLineaTicket.addPairs("j",OrderLan.Vendedor.getVendedor_());
    		if (!this.concepto.isEmpty()) JSONLineaTicket.addPairs("c",this.concepto);
    		if (!this.comentario.isEmpty()) JSONLineaTicket.addPairs("i",this.comentario);
    		if (!this.valorDesglose.isEmpty()) JSONLineaTicket.addPairs("H",this.valorDesglose);
    		if (!this.descripcionDesglose.isEmpty()) JSONLineaTicket.addPairs("G",this.descripcionDesglose);
    		if (!this.grupo.isEmpty()) JSONLineaTicket.addPairs("V",this.grupo);
    		if (this.ordenGrupoMenu!=0) JSONLineaTicket.addPairs("L",this.ordenGrupoMenu);
    		if (!this.codigomenu.isEmpty()) JSONLineaTicket.addPairs("y",this.codigomenu);  
    		if (!this.descripcionGrupoMenu.isEmpty()) JSONLineaTicket.addPairs("M",this.descripcionGrupoMenu);
    		if (!this.art_base.isEmpty()) JSONLineaTicket.addPairs("N",this.art_base);
    		if (!this.art_comb.isEmpty()) JSONLineaTicket.addPairs("O",this.art_comb);
    		if (this.combinado_normal) JSONLineaTicket.addPairs("R","S");
    		if (!this.art_comb_propiedad.isEmpty()) JSONLineaTicket.addPairs("P",this.art_comb_propiedad); // Propiedad Combinado
    		if (!this.art_comb_valor.isEmpty()) JSONLineaTicket.addPairs("Q",this.art_comb_valor); // Valor Combinado
    		if (this.invitacion) JSONLineaTicket.addPairs("k","S");
    		if (this.parteDeMenu) JSONLineaTicket.addPairs("K","S");
    		if (this.pedirPrecio) JSONLineaTicket.addPairs("M","S");
    		if (this.cantidad!=0) JSONLineaTicket.addPairs("l",this.cantidad);
    		if (this.precio!=0) JSONLineaTicket.addPairs("m",this.precio);
    		if (this.coste!=0) JSONLineaTicket.addPairs("co",this.coste);
    		if (this.base!=0) JSONLineaTicket.addPairs("n",this.base);
    		if (this.por_dto!=0) JSONLineaTicket.addPairs("q",this.por_dto);
    		if (this.imp_dto!=0) JSONLineaTicket.addPairs("r",this.imp_dto);
    		if (this.por_iva!=0) JSONLineaTicket.addPairs("o",this.por_iva);
    		if (this.imp_iva!=0) JSONLineaTicket.addPairs("p",this.imp_iva);
    		if (this.por_rec!=0) JSONLineaTicket.addPairs("s",this.por_rec);
    		if (this.imp_rec!=0) JSONLineaTicket.addPairs("t",this.imp_rec);
    		// Formatted with the shared OrderLan.datetimeFormat so lineaTicketFromJSONObject can
    		// parse it with the same pattern.
    		if (this.hora!=null) JSONLineaTicket.addPairs("x",OrderLan.datetimeFormat.format(this.hora));
    		if (this.impreso_comanda) JSONLineaTicket.addPairs("u","S"); 
    		if (this.actualizar_comanda) JSONLineaTicket.addPairs("AC","S"); 
    		if (this.orden!=0) JSONLineaTicket.addPairs("v",this.orden);  
    		if (this.orden_enviado)  JSONLineaTicket.addPairs("w","S");
    		if (this.sincronizado)  JSONLineaTicket.addPairs("W","S");	
    		if (this.linea_asociada!=-1) JSONLineaTicket.addPairs("S",this.linea_asociada);
    		if (this.extra)  JSONLineaTicket.addPairs("I","S");
    		if (this.tieneExtras) JSONLineaTicket.addPairs("F","S");
    		if (!this.codigoGrupoExtra.isEmpty()) JSONLineaTicket.addPairs("J",this.codigoGrupoExtra); 
    		if (this.anulada) JSONLineaTicket.addPairs("A","S");
    		// Key B is tied to anulada, matching the reader, which takes B only when the line is
    		// flagged as anulada.
    		if (this.anulada && this.linea_anulada!=-1) JSONLineaTicket.addPairs("B",this.linea_anulada);
    		if (this.factor!=1.0) JSONLineaTicket.addPairs("U",this.factor);
    		if (this.uds_comandadas!=0) JSONLineaTicket.addPairs("X",this.uds_comandadas);
            if (!this.id_terminal.isEmpty()) JSONLineaTicket.addPairs("Y", this.id_terminal);
            if (this.aparcada)  JSONLineaTicket.addPairs("Z","S");
    		if (this.oferta_aplicada) JSONLineaTicket.addPairs("OF","S");
    		// iOferta, iPosComensal and iEstado are written only when positive; zero or negative
    		// values produce no key.
    		if (this.iOferta>0) JSONLineaTicket.addPairs("OC",this.iOferta);
    		if (this.iPosComensal>0) JSONLineaTicket.addPairs("PC",this.iPosComensal);
    		if (this.iEstado>0) JSONLineaTicket.addPairs("ST",this.iEstado);
    		if (this.bArtComandaAutomatica) JSONLineaTicket.addPairs("CA","S");
    		if (!this.sCodTarifa.isEmpty()) JSONLineaTicket.addPairs("CT",this.sCodTarifa);
    		    		    	
    	} catch(Exception e) {
    		Log.e("OrderLan", "Error en ::lineaTicketToJSONObject", e);
    		throw new Exception(e.getMessage());
    	}
    	return JSONLineaTicket;
    }
   
    /**
     * Reads into this existing object, so a new TLineaTicket() gives a clean result. A missing key
     * leaves the current value, except for pedirPrecio, sincronizado and linea_anulada, which are
     * reset below. A flag is true only when its text is S after trimming and upper-casing, so "s "
     * counts. Read or parse failures are rethrown as a plain Exception with the message only.
     */
    public void lineaTicketFromJSONObject(TJSONObject LineaTicket) throws Exception {
    	try {
    		if (LineaTicket.get("C")!=null) this.ticket_ = LineaTicket.getInt("C");
    		if (LineaTicket.get("D")!=null) this.caja_ = LineaTicket.getInt("D");
    		if (LineaTicket.get("E")!=null) this.serie_ = LineaTicket.getInt("E");
    		if (LineaTicket.get("b")!=null) this.num_linea = LineaTicket.getInt("b");
    		if (LineaTicket.get("a")!=null) this.articulo_ = LineaTicket.getString("a");
    		if (LineaTicket.get("d")!=null) this.magnitud_ = LineaTicket.getString("d");
    		if (LineaTicket.get("e")!=null) this.iva_ = LineaTicket.getInt("e");
    		if (LineaTicket.get("f")!=null) this.subfamilia_ = LineaTicket.getString("f");
    		if (LineaTicket.get("g")!=null) this.familia_ = LineaTicket.getString("g");
    		if (LineaTicket.get("h")!=null) this.proveedor_ = LineaTicket.getString("h");
    		// Writes the code into the existing Vendedor object instead of replacing it, so
    		// Vendedor must be non-null; without key j the code of OrderLan.Vendedor is used.
    		if (LineaTicket.get("j")!=null) this.Vendedor.vendedor_ = LineaTicket.getString("j");
    		else this.Vendedor.vendedor_ = OrderLan.Vendedor.vendedor_;
    		if (LineaTicket.get("c")!=null) this.concepto = LineaTicket.getString("c");
    		if (LineaTicket.get("i")!=null) this.comentario = LineaTicket.getString("i");
    		if (LineaTicket.get("H")!=null) this.valorDesglose = LineaTicket.getString("H");
    		if (LineaTicket.get("G")!=null) this.descripcionDesglose = LineaTicket.getString("G");
    		if (LineaTicket.get("V")!=null) this.grupo = LineaTicket.getString("V");
    		if (LineaTicket.get("L")!=null) this.ordenGrupoMenu = LineaTicket.getInt("L");
    		if (LineaTicket.get("y")!=null) this.codigomenu = LineaTicket.getString("y");   
    		if (LineaTicket.get("M")!=null) this.descripcionGrupoMenu = LineaTicket.getString("M");
    		if (LineaTicket.get("N")!=null) this.art_base = LineaTicket.getString("N");
    		if (LineaTicket.get("O")!=null) this.art_comb = LineaTicket.getString("O");  
       		if (LineaTicket.get("P")!=null) this.art_comb_propiedad = LineaTicket.getString("P"); // Propiedad Combinado   
       		if (LineaTicket.get("Q")!=null) this.art_comb_valor = LineaTicket.getString("Q");    // Valor Combinado    		
    		if (LineaTicket.get("R")!=null) this.combinado_normal = (LineaTicket.getString("R").toUpperCase().trim().equals("S"));    		
    		// Parsed with the same OrderLan.datetimeFormat that the writer uses; a malformed value
    		// raises ParseException, which leaves through the catch below.
    		if (LineaTicket.get("x")!=null) this.hora = OrderLan.datetimeFormat.parse(LineaTicket.getString("x"));
    		if (LineaTicket.get("k")!=null) this.invitacion = (LineaTicket.getString("k").toUpperCase().trim().equals("S"));
    		if (LineaTicket.get("K")!=null) this.parteDeMenu = (LineaTicket.getString("K").toUpperCase().trim().equals("S"));
        	// pedirPrecio is reset before reading, so a missing key means false even when the
        	// object held true.
        	this.pedirPrecio = false;
    		if (LineaTicket.get("M")!=null) this.pedirPrecio = (LineaTicket.getString("M").toUpperCase().trim().equals("S"));
    		if (LineaTicket.get("l")!=null) this.cantidad = LineaTicket.getDouble("l");
    		if (LineaTicket.get("m")!=null) this.precio = LineaTicket.getDouble("m");
    		if (LineaTicket.get("co")!=null) this.coste = LineaTicket.getDouble("co");
    		if (LineaTicket.get("n")!=null) this.base = LineaTicket.getDouble("n");
    		if (LineaTicket.get("q")!=null) this.por_dto = LineaTicket.getDouble("q");
    		if (LineaTicket.get("r")!=null) this.imp_dto = LineaTicket.getDouble("r");
    		if (LineaTicket.get("o")!=null) this.por_iva = LineaTicket.getDouble("o");
    		if (LineaTicket.get("p")!=null) this.imp_iva = LineaTicket.getDouble("p");
    		if (LineaTicket.get("s")!=null) this.por_rec = LineaTicket.getDouble("s");
    		if (LineaTicket.get("t")!=null) this.imp_rec = LineaTicket.getDouble("t");
    		if (LineaTicket.get("u")!=null) this.impreso_comanda = (LineaTicket.getString("u").toUpperCase().trim().equals("S"));
       		// Both act_com and AC are accepted; AC is read second, so it wins when both are
       		// present.
       		if (LineaTicket.get("act_com")!=null) this.actualizar_comanda = (LineaTicket.getString("act_com").toUpperCase().trim().equals("S"));
       		if (LineaTicket.get("AC")!=null) this.actualizar_comanda = (LineaTicket.getString("AC").toUpperCase().trim().equals("S"));
       		if (LineaTicket.get("v")!=null) this.orden = LineaTicket.getInt("v");
    		if (LineaTicket.get("w")!=null) this.orden_enviado = (LineaTicket.getString("w").toUpperCase().trim().equals("S"));    		    		
    		// Defaults to true, and only a W value of N (any case, trimmed) turns it off, e.g. "n
    		// " gives false and "S" gives true.
    		this.sincronizado = true;
    		if (LineaTicket.get("W")!=null) this.sincronizado = (!LineaTicket.getString("W").toUpperCase().trim().equals("N"));
      		if (LineaTicket.get("S")!=null) this.linea_asociada = LineaTicket.getInt("S");
      		if (LineaTicket.get("I")!=null) { 
      			if (LineaTicket.getString("I").toUpperCase().trim().equals("S")) {
      				this.extra = true;
      				if (LineaTicket.get("T")!=null) this.precio = LineaTicket.getDouble("T");
      			}
      			else this.extra = false;
      		}
            if (LineaTicket.get("J")!=null) this.codigoGrupoExtra = LineaTicket.getString("J");
      		if (LineaTicket.get("F")!=null) this.tieneExtras = (LineaTicket.getString("F").toUpperCase().trim().equals("S")); 
      		if (LineaTicket.get("A")!=null) this.anulada = (LineaTicket.getString("A").toUpperCase().trim().equals("S"));
      		// Must follow the read of A: linea_anulada takes B only when the line is now anulada
      		// and becomes -1 in every other case.
      		if (this.anulada && LineaTicket.get("B")!=null) this.linea_anulada = LineaTicket.getInt("B"); else this.linea_anulada = -1;
      		if (LineaTicket.get("U")!=null) this.factor = LineaTicket.getDouble("U");
      		if (LineaTicket.get("X")!=null) this.uds_comandadas = LineaTicket.getDouble("X");
            if (LineaTicket.get("Y") != null) this.id_terminal = LineaTicket.getString("Y");
            if (LineaTicket.get("Z") != null) this.aparcada = (LineaTicket.getString("Z").toUpperCase().trim().equals("S")); 
       		if (LineaTicket.get("OF")!=null) this.oferta_aplicada = LineaTicket.getString("OF").toUpperCase().trim().equals("S"); 
       		if (LineaTicket.get("OC")!=null) this.iOferta = LineaTicket.getInt("OC");    		
       		if (LineaTicket.get("PC")!=null) this.iPosComensal = LineaTicket.getInt("PC");  		
       		if (LineaTicket.get("ST")!=null) this.iEstado = LineaTicket.getInt("ST"); 
       		if (LineaTicket.get("CA")!=null) this.bArtComandaAutomatica = LineaTicket.getString("CA").toUpperCase().trim().equals("S"); 
       		if (LineaTicket.get("CT")!=null) this.sCodTarifa = LineaTicket.getString("CT");
       		if (LineaTicket.get("ce")!=null) this.dCosteExtra = LineaTicket.getDouble("ce");    		    		    		
	   	} catch(Exception e) {
			throw new Exception(e.getMessage());
		}
    }
    
    @Override
    public String toString() {
        return String.valueOf(num_linea);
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

	public int getNum_linea() {
		return num_linea;
	}

	public void setNum_linea(int num_linea) {
		this.num_linea = num_linea;
	}

	public String getArticulo_() {
		return articulo_;
	}

	public void setArticulo_(String articulo_) {
		this.articulo_ = articulo_;
	}

	public String getMagnitud_() {
		return magnitud_;
	}

	public void setMagnitud_(String magnitud_) {
		this.magnitud_ = magnitud_;
	}

	public int getIva_() {
		return iva_;
	}

	public void setIva_(int iva_) {
		this.iva_ = iva_;
	}

	public String getSubfamilia_() {
		return subfamilia_;
	}

	public void setSubfamilia_(String subfamilia_) {
		this.subfamilia_ = subfamilia_;
	}

	public String getFamilia_() {
		return familia_;
	}

	public void setFamilia_(String familia_) {
		this.familia_ = familia_;
	}

	public String getProveedor_() {
		return proveedor_;
	}

	public void setProveedor_(String proveedor_) {
		this.proveedor_ = proveedor_;
	}

	public TVendedor getVendedor() {
		return Vendedor;
	}

	public void setVendedor(TVendedor Vendedor) {
		this.Vendedor = Vendedor;
	}

	public String getConcepto() {
		return concepto;
	}

	public void setConcepto(String concepto) {
		this.concepto = concepto;
	}
	 
	public String getComentario() {
		return comentario;
	}


	public void setComentario(String comentario) {
		this.comentario = comentario;
	}


	public String getValorDesglose() {
		return valorDesglose;
	}


	public void setValorDesglose(String valorDesglose) {
		this.valorDesglose = valorDesglose;
	}


	public String getDescripcionDesglose() {
		return descripcionDesglose;
	}


	public void setDescripcionDesglose(String descripcionDesglose) {
		this.descripcionDesglose = descripcionDesglose;
	}


	public String getGrupo() {
		return grupo;
	}


	public void setGrupo(String grupo) {
		this.grupo = grupo;
	}


	public int getOrdenGrupoMenu() {
		return ordenGrupoMenu;
	}


	public void setOrdenGrupoMenu(int ordenGrupoMenu) {
		this.ordenGrupoMenu = ordenGrupoMenu;
	}

	/**
	 * True only for a menu header: codigomenu non-empty and parteDeMenu false. The menu-header
	 * constructor with a non-empty article code gives true; menu-part lines, which set
	 * parteDeMenu, give false.
	 */
	public boolean esMenu() {
		boolean bEsMenu = false;
		if (this.codigomenu!=null && !this.codigomenu.isEmpty() && !this.isParteDeMenu()) bEsMenu = true;
		return bEsMenu;
	}	

	/**
	 * Replaces a null codigomenu with the empty string before returning, so callers never receive
	 * null from it.
	 */
	public String getCodigomenu() {
		if (this.codigomenu==null) this.codigomenu= "";
		return codigomenu;
	}


	public void setCodigomenu(String codigomenu) {
		this.codigomenu = codigomenu;
	}


	public String getArt_base() {
		return art_base;
	}


	public void setArt_base(String art_base) {
		this.art_base = art_base;
	}


	public String getArt_comb() {
		return art_comb;
	}


	public void setArt_comb(String art_comb) {
		this.art_comb = art_comb;
	}


	public boolean isInvitacion() {
		return invitacion;
	}


	public void setInvitacion(boolean invitacion) {
		this.invitacion = invitacion;
	}


	public boolean isParteDeMenu() {
		return parteDeMenu;
	}


	public void setParteDeMenu(boolean parteDeMenu) {
		this.parteDeMenu = parteDeMenu;
	}


	public boolean isPedirPrecio() {
		return pedirPrecio;
	}


	public void setPedirPrecio(boolean pedirPrecio) {
		this.pedirPrecio = pedirPrecio;
	}


	public double getCantidad() {
		return cantidad;
	}


	public void setCantidad(double cantidad) {
		this.cantidad = cantidad;
	}


	public double getPrecio() {
		return precio;
	}


	public void setPrecio(double precio) {
		this.precio = precio;
	}


	public double getCoste() {
		return coste;
	}


	public void setCoste(double coste) {
		this.coste = coste;
	}


	public double getBase() {
		return base;
	}


	public void setBase(double base) {
		this.base = base;
	}


	public double getImp_dto() {
		return imp_dto;
	}


	public void setImp_dto(double imp_dto) {
		this.imp_dto = imp_dto;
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


	public Date getHora() {
		return hora;
	}


	public void setHora(Date hora) {
		this.hora = hora;
	}


	public double getPor_dto() {
		return por_dto;
	}


	public void setPor_dto(double por_dto) {
		this.por_dto = por_dto;
	}


	public double getPor_iva() {
		return por_iva;
	}


	public void setPor_iva(double por_iva) {
		this.por_iva = por_iva;
	}


	public double getPor_rec() {
		return por_rec;
	}


	public void setPor_rec(double por_rec) {
		this.por_rec = por_rec;
	}


	public boolean isImpreso_comanda() {
		return impreso_comanda;
	}


	/**
	 * Marking the line printed records the current cantidad as uds_comandadas; clearing the flag
	 * leaves uds_comandadas untouched.
	 */
	public void setImpreso_comanda(boolean impreso_comanda) {
		this.impreso_comanda = impreso_comanda;
        if (impreso_comanda)
            this.uds_comandadas = this.cantidad;
	}

    /**
     * Recomputes the flag from the counts: true only when uds_comandadas equals cantidad exactly
     * and cantidad is positive, e.g. 2 of 3 gives false, 3 of 3 gives true and 0 of 0 gives false.
     */
    public void calcImpreso_comanda() {
        try {
            this.impreso_comanda = ((this.uds_comandadas==this.cantidad) && (this.cantidad>0.0));
        } catch(Exception e) {
            this.impreso_comanda = false;
        }
    }

	public boolean isActualizar_comanda() {
		return actualizar_comanda;
	}

	public void setActualizar_comanda(boolean actualizar_comanda) {
		this.actualizar_comanda = actualizar_comanda;
	}


	public int getOrden() {
		return orden;
	}


	public void setOrden(int orden) {
		this.orden = orden;
	}


	public boolean isOrden_enviado() {
		return orden_enviado;
	}


	public void setOrden_enviado(boolean orden_enviado) {
		this.orden_enviado = orden_enviado;
	}


	public String getDescripcionGrupoMenu() {
		return descripcionGrupoMenu;
	}


	public void setDescripcionGrupoMenu(String descripcionGrupoMenu) {
		this.descripcionGrupoMenu = descripcionGrupoMenu;
	}

	public int getLinea_asociada() {
		return linea_asociada;
	}

	public void setLinea_asociada(int linea_asociada) {
		this.linea_asociada = linea_asociada;
	}

	public boolean isExtra() {
		return extra;
	}
	
	public void setExtra(boolean extra) {
		this.extra = extra;
	}

	public boolean isTieneExtras() {
		return tieneExtras;
	}

	public void setTieneExtras(boolean tieneExtras) {
		this.tieneExtras = tieneExtras;
	}

	public int getiPosComensal() {
		return iPosComensal;
	}
	
	public void setiPosComensal(int iPosComensal) {
		this.iPosComensal = iPosComensal;
	}

	public boolean isbArtComandaAutomatica() {
		return bArtComandaAutomatica;
	}
	
	public void setbArtComandaAutomatica(boolean bArtComandaAutomatica) {
		this.bArtComandaAutomatica = bArtComandaAutomatica;
	}	

	public int getiEstado() {
		return iEstado;
	}

	public void setiEstado(int iEstado) {
		this.iEstado = iEstado;
	}
	
	/**
	 * Shallow copy: the clone shares Vendedor and hora with this line, so mutating either object
	 * affects both; the catch is not reached while the class implements Cloneable.
	 */
	@Override
	public TLineaTicket clone() {
    	try {
    		TLineaTicket clone;
    		clone = (TLineaTicket) super.clone();
    		return clone;
    	} catch (CloneNotSupportedException e) {
    		throw new RuntimeException(e);
    	}               
    }

	/**
	 * Returns null unless the line is an extra. Otherwise it rebuilds a TExtra with a new
	 * TGrupoExtra holding codigoGrupoExtra. It also copies the line's code, concept and precio,
	 * uses orden as OrdExtra and sets the line's own num_linea as Linea_referencia.
	 */
	public TExtra getExtra() {
		TExtra Extra = null;
		if (this.isExtra()) {
			Extra = new TExtra();       
	        Extra.GrupoExtra = new TGrupoExtra();
	        Extra.GrupoExtra.codigo_ = this.codigoGrupoExtra;
	        Extra.setArticulo_(this.getArticulo_()); 
	        Extra.setConcepto(this.getConcepto());
	        Extra.setIncExtra(this.getPrecio());      
	        Extra.setLinea_referencia(this.getNum_linea());
	        Extra.setOrdExtra(this.getOrden());
	        Extra.setParteDeMenu(this.isParteDeMenu());		
		}
		return Extra;		
	}
	
	/**
	 * Returns null unless the line is a menu part; otherwise builds a TArtMenu from this line.
	 */
	public TArtMenu getArtMenu() {
		TArtMenu ArtMenu = null;
		if (this.isParteDeMenu()) {
			ArtMenu = new TArtMenu(this);		
		}
		return ArtMenu;		
	}

	public boolean isCombinado_normal() {
		return combinado_normal;
	}

	public void setCombinado_normal(boolean combinado_normal) {
		this.combinado_normal = combinado_normal;
	}

	public String getArt_comb_propiedad() {
		return art_comb_propiedad;
	}

	public void setArt_comb_propiedad(String art_comb_propiedad) {
		this.art_comb_propiedad = art_comb_propiedad;
	}

	public String getArt_comb_valor() {
		return art_comb_valor;
	}

	public void setArt_comb_valor(String art_comb_valor) {
		this.art_comb_valor = art_comb_valor;
	}

	public void setSincronizado(boolean sincronizado) {
		this.sincronizado = sincronizado;
	}
    
    public boolean isSincronizado() {
		return sincronizado;
	}

	public boolean isAnulada() {
		return anulada;
	}

	/**
	 * Clearing anulada does not reset linea_anulada, but lineaTicketToJSONObject then omits key B
	 * for it.
	 */
	public void setAnulada(boolean anulada) {
		this.anulada = anulada;
	}

	public int getLinea_anulada() {
		return linea_anulada;
	}

	public void setLinea_anulada(int linea_anulada) {
		this.linea_anulada = linea_anulada;
	}

	public double getFactor() {
		return factor;
	}

	public void setFactor(double factor) {
		this.factor = factor;
	}

	public double getUds_comandadas() {
		return uds_comandadas;
	}
	
	/**
	 * Sets the ordered units directly without touching impreso_comanda; calcImpreso_comanda brings
	 * the flag in line with the new count.
	 */
	public void setUds_comandadas(double uds_comandadas) {
		this.uds_comandadas = uds_comandadas;
	}

	public String getId_terminal() {
		return id_terminal;
	}

	public void setId_terminal(String id_terminal) {
		this.id_terminal = id_terminal;
	}

	public double getdCosteExtra() {
		return dCosteExtra;
	}

	public void setdCosteExtra(double dCosteExtra) {
		this.dCosteExtra = dCosteExtra;
	}

	public boolean isAparcada() {
		return aparcada;
	}

	public void setAparcada(boolean aparcada) {
		this.aparcada = aparcada;
	}
	
	public boolean isOfertaAplicada() {
		return oferta_aplicada;
	}

	public void setOfertaAplicada(boolean oferta_aplicada) {
		this.oferta_aplicada = oferta_aplicada;
	}
	
	public int getiOferta() {
		return iOferta;
	}

	public void setiOferta(int iOferta) {
		this.iOferta = iOferta;
	}
	
	/**
	 * Holds the rate code taken from the ticket's localizer when the line was created, exchanged
	 * under key CT when non-empty.
	 */
	public String getCodTarifa() {
		return sCodTarifa;
	}
	
	public void setCodTarifa(String sCodTarifa) {
		this.sCodTarifa = sCodTarifa;
	}
	
	public double getPrecioAux() {
		return precioAux;
	}

	public void setPrecioAux(double precioAux) {
		this.precioAux = precioAux;
	}
	
}
