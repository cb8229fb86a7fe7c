/*
 * Prints bills, simplified invoices and invoices on a Bluetooth receipt printer by walking a
 * line-based text template and filling its fields from a ticket. The constructor links the print
 * driver to a Handler that keeps `conectado` up to date, and conectar opens the link to the
 * address saved in preferences. Each Imprimir*BT method stores the ticket in a static field and
 * reloads its seller (and client) from the database. If connected, it picks a template from
 * preferences, reads it with leerPlantilla (which also builds the VAT breakdown) and prints it
 * with imprimirPlantilla. Text is assembled as space-padded rows from X positions and sent in
 * blocks with alignment and font-size commands. The value getters read shared static state
 * (Ticket, LineaAImprimir, DesgloseAImprimir), so their result depends on which detail line or VAT
 * group the walk is on.
 */
package com.galriren.impresion;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.galriren.clases.OrderLan;
import com.galriren.clases.TClienteLigero;
import com.galriren.clases.TLineaTicket;
import com.galriren.clases.TTicket;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSVendedor;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.notifications.TNotification;
import com.galriren.orderlan.R;
import com.mocoo.hang.rtprinter.driver.HsBluetoothPrintDriver;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Nearly all state is static, so the instance that replaces OrderLan.ImpresionBTStd after a failed
 * print shares the template, ticket and VAT breakdown with the old one. Only `conectado`, the
 * adapter and the Handler belong to each instance.
 */
public class ImpresionBTStd
{
	static final int REQUEST_CODE_SELECT_FIRMWARE = Integer.MAX_VALUE;
    static final int RESULT_CODE_SELECT_FIRMWARE = Integer.MAX_VALUE - 1;
    static final int MESSAGE_START_WORK = Integer.MAX_VALUE - 2;
    static final int MESSAGE_END_WORK = Integer.MAX_VALUE - 3;
    static final String RPP200 = "RPP200";
    static final String RPP300 = "RPP300";

	//alinear texto
	private static int defaultAlign; //0: left, 1: center, 2: right
	//alinear margen
	private static final int ALIGNMENT_LEFT = 0;
	/**
	 * These are the codes getAlign returns and imprimirLinea casts to a byte for SetAlignMode.
	 */
	private static final int ALIGNMENT_CENTER = 1;
	private static final int ALIGNMENT_RIGHT = 2;
	private static int defaultLevel = 25;
	private static int defaultWidth = 300;

	/**
	 * Font-enlarge bytes passed to SetFontEnlarge; getSize maps the template sizes H1, H2 and H3
	 * (and "38", "26") onto them.
	 */
	private static final byte TEXT_SIZE_H1 = 0x22;
	private static final byte TEXT_SIZE_H2 = 0x11;
	private static final byte TEXT_SIZE_H3 = 0x00;

	/**
	 * Driver singleton obtained in the constructor; every print and connection call below goes
	 * through it.
	 */
	public static HsBluetoothPrintDriver BLUETOOTH_PRINTER=null;
	private BluetoothAdapter mBluetoothAdapter=null;
	private static String Impresion="Impresión BT Común";
	/**
	 * Font size taken from the <DOCUMENTO line of the last template printed; LINEA blocks without
	 * SIZE fall back to it.
	 */
	private static int defaultSize=0;
	/**
	 * Refetched from TNotification by id before each use, so all status messages share one
	 * notification slot.
	 */
	private TNotification Notificacion;
	//nombre de la impresora BT
	private static String ConnectedDeviceName="";
	
	//PLANTILLAS DE IMPRESION
	private static String templateFolder;
	/**
	 * Non-blank template lines in file order, rebuilt by leerPlantilla on every print and consumed
	 * by imprimirPlantilla.
	 */
	private static ArrayList<String> plantilla = new ArrayList<String>();
	private static String templateFile;
	
	/**
	 * Set by whichever Imprimir*BT ran last; getValorCampo, controlImpresion and
	 * calcularDesgloseIVA all read it.
	 */
	private static TTicket Ticket;
	private static TObjetoImpresion tObjetoImpresion;
	/**
	 * The ticket line currently being expanded by imprimirDetalleDocumento; LINEA_* fields and
	 * IFNOEXTRA read it.
	 */
	private static TLineaTicket LineaAImprimir;
	/**
	 * The VAT group currently being expanded by imprimirDesgloseIvaDocumento; IVA_* fields read
	 * it.
	 */
	private static HashMap<String,Double> DesgloseAImprimir;
	/**
	 * One map per distinct non-zero VAT rate, with keys base, por_iva, imp_iva, por_rec and
	 * imp_rec, filled by calcularDesgloseIVA.
	 */
	private static ArrayList<HashMap<String, Double>> desgloseIVA = new ArrayList<HashMap<String,Double>>();
    private static TClienteLigero Cliente;

    /**
     * Kept by conectar so the Handler can read the printer's name once the link comes up.
     */
    private static BluetoothDevice device;

    /**
     * Written only by the Handler; the Imprimir*BT methods print only while it is true.
     */
    public boolean conectado = false;

	/**
	 * Instance field initialisers run before this body, so mHandler already exists when it is
	 * given to the driver. Any exception is logged, which can leave the adapter or template folder
	 * unset.
	 */
	public ImpresionBTStd()
	{
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BLUETOOTH_PRINTER = HsBluetoothPrintDriver.getInstance();
            // The driver is a singleton, so the most recently built instance is the one whose
            // Handler receives state changes.
            BLUETOOTH_PRINTER.setHandler(mHandler);
            // All template files and the logo are looked up in this folder.
            templateFolder = OrderLan.pathFormatos.getPath();
        }catch(Exception e){
            Log.e("OrderLan","Error en ImpresionBTStd",e);
        }
	}

	/**
	 * Creates the shared TObjetoImpresion; a failure is only logged.
	 */
	public void init ()
    {
        try {
            tObjetoImpresion = new TObjetoImpresion();
        }
        catch(Exception e){
            Log.e("OrderLan","Error en ImpresionBTStd",e);
        }
    }

    /**
     * Connection is asynchronous: this only starts the driver and requests the link, and the
     * outcome arrives later in mHandler as a state message.
     */
    public void conectar()
    {
        try {
            // The printer address is stored in preferences under the Bluetooth printer key, with
            // an empty default.
            String sAddress = OrderLan.bdPrefs.getString(OrderLan.context.getResources().getString(R.string.key_impresora_bluetooth), "");
            // An address the adapter rejects throws here, so the exception is logged and the
            // driver is never started.
            device = mBluetoothAdapter.getRemoteDevice(sAddress);

            BLUETOOTH_PRINTER.start();
            BLUETOOTH_PRINTER.connect(device);
        }
        catch(Exception e){
            Log.e("OrderLan","Error en ImpresionBTStd::conectar",e);
        }

    }

    /**
     * Builds the single Bluetooth status notification. An empty msg1 or msg2 leaves that text as
     * it was on the shared notification object, and any failure is only logged.
     */
    private void sendNotification(String msg1, String msg2, int ico) {

        try {
            Notificacion = TNotification.getInstance(OrderLan.NOTIF_ID_STANDARD_BT);
            Notificacion.setContentTitulo(OrderLan.context.getResources().getString(R.string.app_name));
            Notificacion.setBigTitulo(OrderLan.context.getResources().getString(R.string.app_name));
            if(!msg1.isEmpty()) {
                Notificacion.setContentTexto(msg1);
                Notificacion.setBigTextoLinea1(msg1);
            }
            if(!msg2.isEmpty())
                Notificacion.setBigTextoLinea2(msg2);

            Notificacion.setAutoCancel(true);
            Notificacion.setProgressIndeterminate(false);

            Notificacion.setSmallIcon(ico);
            Notificacion.setLargeIcon(ico);
            Notificacion.showNotification();
        } catch (Exception e) {
            Log.e("OrderLan","Error en ImpresionBTStd::sendNotification",e);
        }
    }

	/**
	 * Removes the status notification by its fixed id.
	 */
	public void cancelNotification()
	{
        try {
            Notificacion=TNotification.getInstance(OrderLan.NOTIF_ID_STANDARD_BT);
            Notificacion.cancelNotification();
        }
        catch(Exception e){
            Log.e("OrderLan","Error en ImpresionBTStd::cancelNotification",e);
        }
	}

    /**
     * Stops the driver; bSalir also removes the status notification, for when the app is leaving.
     */
    public void desconectar(boolean bSalir)
    {
        try {
            BLUETOOTH_PRINTER.stop();
            if(bSalir) {
                cancelNotification();
            }
        }
        catch(Exception e){
            Log.e("OrderLan","Error en ImpresionBTStd::desconectar",e);
        }
    }

	public static String getNombreImpresora() { return ConnectedDeviceName; }

	public static void setNombreImpresora(String nombre) { ConnectedDeviceName = nombre; }

	// Recibe los cambios de estado de la conexión con la impresora
	Handler mHandler = new Handler()
	{
        // Each driver message carries an int "flag" in its data bundle; flag 32 carries a further
        // "state" code. Only the values handled below change anything, and any exception is
        // logged, not thrown.
        @Override
        public void handleMessage(Message msg)
        {
            Bundle b;

            try {
                b = msg.getData();

                switch (b.getInt("flag"))
                {
                    case 32: //MESSAGE_STATE_CHANGE
                    {
                        int estado;

                        estado = b.getInt("state");

                        Log.i("OrderLan","MESSAGE_STATE_CHANGE: " + estado);

                        switch(estado)
                        {
                            // Marks the printer connected and clears OrderLan's retry flag. The
                            // notification shows the name stored so far, because the name is only
                            // read in the two branches that handle 34.
                            case 17:
                                conectado = true;
                                OrderLan.bIntentarConectarBTPrinter = false;

                                sendNotification("Impresora BT " + ImpresionBTStd.getNombreImpresora(), "Impresora conectada", R.drawable.ic_actionbar_print);
                                break;

                            case 34:
                                sendNotification("Impresora BT " + ImpresionBTStd.getNombreImpresora(), "Impresora conectada", R.drawable.ic_actionbar_print);
                                // Depends on conectar having set device; if it is still null, the
                                // exception falls to the catch at the end.
                                ConnectedDeviceName=device.getName();
                                setNombreImpresora(ConnectedDeviceName);
                                break;

                            // Marks the printer disconnected, so the next Imprimir*BT call
                            // rebuilds the instance instead of printing.
                            case 16:
                                conectado=false;
                                sendNotification("Impresora BT " + ImpresionBTStd.getNombreImpresora(), "Impresora no conectada", R.drawable.ic_actionbar_print_error);
                                Log.e("OrderLan","Impresora BT NO CONECTADA");
                                break;
                        }
                        break;
                    }
                    // Same effect as state 16, sent as a top-level flag.
                    case 33:
                        conectado=false;

                        sendNotification("Impresora BT " + ImpresionBTStd.getNombreImpresora(), "Impresora no conectada", R.drawable.ic_actionbar_print_error);
                        Log.e("OrderLan","Impresora BT NO CONECTADA");
                        break;
                    // Marks the printer connected and records its name, without a notification.
                    case 34:
                        conectado = true;
                        OrderLan.bIntentarConectarBTPrinter = false;

                        ConnectedDeviceName = device.getName();
                        setNombreImpresora(ConnectedDeviceName);
                        break;
                }
            }
            catch (Exception e){
                Log.e("OrderLan","Error en ImpresionBTStd::Handler",e);
            }
        }
	};

    /**
     * Prints the draft bill template. The seller is reloaded first so its current name prints.
     * When not connected nothing prints; the global instance is replaced, which only re-registers
     * a Handler and does not connect.
     */
    public void ImprimirCuentaBT(TTicket TicketAux)
    {
        //Guardar la referencia al ticket para el resto de métodos que utilicen impresión bluetooth
        Ticket=TicketAux;

        // A failure reloading the seller from the database is logged, and the ticket prints with
        // the seller it already carries.
        try {
            // The finally block closes the database even when the load throws.
            OrderLan.openDBRead();
            DSVendedor dsVendedor = new DSVendedor();
            Ticket.setVendedor(dsVendedor.loadVendedor(Ticket.getVendedor().getVendedor_()));
        }
        catch(Exception e)
        {
            Log.e("OrderLan","Error en ImpresionBTStd::ImprimirCuentaBT",e);
        }
        finally
        {
            OrderLan.closeDB();
        }
        //Iniciar impresión BT
        if(conectado)
        {
            // Template file name comes from preferences, defaulting to the 6 cm draft-bill format.
            String keyFormato=OrderLan.context.getResources().getString(R.string.key_formato_defecto_ticket_borrador);
            templateFile= OrderLan.bdPrefs.getString(keyFormato, "ticket_borrador_6cm.fmt");
            // leerPlantilla must run first: it fills plantilla and desgloseIVA, which
            // imprimirPlantilla reads.
            leerPlantilla();
            imprimirPlantilla();
        }
        else
        {
            // The new instance starts with conectado false, so printing stays off until the driver
            // reports a connection to its Handler.
            OrderLan.ImpresionBTStd=new ImpresionBTStd();
        }
    }

    /**
     * Prints the simplified-invoice template after reloading the client and the seller, so client
     * fields are current.
     */
    public void ImprimirTicketBT (TTicket TicketAux)
    {
        //Guardar la referencia al ticket para el resto de métodos que utilicen impresión bluetooth
        Ticket=TicketAux;

        try {
            OrderLan.openDBRead();

            DSCliente dsCliente = new DSCliente();
            // Client and seller share one try, so if the client reload throws, the seller is not
            // reloaded and keeps its previous data.
            Ticket.setCliente(dsCliente.loadCliente(Ticket.getCliente().getCliente_()));

            DSVendedor dsVendedor = new DSVendedor();
            Ticket.setVendedor(dsVendedor.loadVendedor(Ticket.getVendedor().getVendedor_()));
        }
        catch(Exception e)
        {
            Log.e("OrderLan","Error en ImpresionBTStd::ImprimirTicketBT",e);
        }
        finally
        {
            OrderLan.closeDB();
        }
        //Iniciar impresión BT
        if(conectado)
        {
            // Default is the 6 cm simplified-invoice format.
            String keyFormato=OrderLan.context.getResources().getString(R.string.key_formato_defecto_factura_simplificada);
            templateFile= OrderLan.bdPrefs.getString(keyFormato, "facturasimplificada_6cm.fmt");
            leerPlantilla();
            imprimirPlantilla();
        }
        else
        {
            OrderLan.ImpresionBTStd=new ImpresionBTStd();
        }
    }

    /**
     * Same flow as ImprimirTicketBT, but uses the full invoice template from preferences.
     */
    public void ImprimirFacturaBT (TTicket TicketAux)
    {
        Ticket=TicketAux;

        try {
            OrderLan.openDBRead();

            DSCliente dsCliente = new DSCliente();
            Ticket.setCliente(dsCliente.loadCliente(Ticket.getCliente().getCliente_()));

            DSVendedor dsVendedor = new DSVendedor();
            Ticket.setVendedor(dsVendedor.loadVendedor(Ticket.getVendedor().getVendedor_()));
        }
        catch(Exception e)
        {
            Log.e("OrderLan","Error en ImpresionBTStd::ImprimirFacturaBT",e);
        }
        finally
        {
            OrderLan.closeDB();
        }
        //Iniciar impresión BT
        if(conectado)
        {
            // Default is the 6 cm invoice format.
            String keyFormato=OrderLan.context.getResources().getString(R.string.key_formato_defecto_factura);
            templateFile= OrderLan.bdPrefs.getString(keyFormato, "factura_6cm.fmt");
            leerPlantilla();
            imprimirPlantilla();
        }
        else
        {
            OrderLan.ImpresionBTStd=new ImpresionBTStd();
        }
    }
			
	/**
	 * Loads the current template file into plantilla. It computes the VAT breakdown for the
	 * current ticket before it opens the file. If the file is missing, a warning dialog is shown
	 * and plantilla stays empty, so imprimirPlantilla then prints nothing.
	 */
	private static void leerPlantilla()
	{
		String line;
		// A fresh list each time, so lines from a previous template never mix into this one.
		plantilla=new ArrayList<String>();
		// Runs outside the try, so an exception while grouping VAT propagates to the Imprimir*BT
		// caller.
		calcularDesgloseIVA();
		InputStream is = null;
		try
		{
			File tplFile = new File(templateFolder,templateFile);
			if (tplFile.exists() && tplFile.isFile()) {
				is = new FileInputStream(tplFile);

				// No charset is given, so the file is decoded with the platform default charset.
				BufferedReader in = new BufferedReader(new InputStreamReader(is));
				//Almacenar en un array el formato para ir procesando una vez por linea
				while ((line = in.readLine()) != null) {
					// Blank lines are dropped; every remaining line is a tag line handled by
					// imprimirPlantilla.
					if (!line.equals("")) {
						plantilla.add(line);
					}
				}
			}
			else
            {
                int Request=OrderLan.REQUEST_CODE_DIALOGO_AVISO;
                String sTitulo=OrderLan.context.getResources().getString(R.string.formato_no_existe);
                String sTexto=OrderLan.context.getResources().getString(R.string.debe_seleccionar_formato);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                // Assumes the current activity is a FragmentActivity; a failing cast is not an
                // IOException and leaves this method.
                dialogFragment.show(((FragmentActivity) OrderLan.getCurrentActivity()).getSupportFragmentManager(), "Dialog");
            }
		}
		catch (IOException ex)
		{
			Log.e("Error", ex.getMessage());
		}
		finally
		{
			try
			{
				if (is != null)
					is.close();
			}
			catch (IOException ex)
			{
				Log.e("Error", ex.getMessage());
			}
		}
	}
	
	/**
	 * Walks plantilla once, building rows in textoImprimir and sending them to the printer in
	 * blocks. Each block gets a single font size, so a block is flushed whenever the size changes.
	 * <LINEA blocks hold DATO, ETIQUETA and GRUPO fields, or a repeating DETALLE or DESGLOSEIVA
	 * section. <LOGO prints an image, and </DOCUMENTO> flushes whatever is left.
	 */
	private void imprimirPlantilla()
	{
	    try {
            // textoImprimir holds rows not yet sent; sizeAux is the size of the previous LINEA
            // block; flagImprimir turns true after the first block, so the first block never
            // triggers a size-change flush.
            String linea = "";
            Iterator<String> iterPlantilla = plantilla.iterator();
            String textoImprimir = "";
            String TAG = "OrderLan";
            String textoAux="";
            int sizeAux=-1;
            int size = defaultSize;
            boolean flagImprimir = false;
            while (iterPlantilla.hasNext()) {
                linea = iterPlantilla.next();
                // Document defaults are stored in static fields, so they carry over into later
                // prints until another <DOCUMENTO line resets them.
                if (linea.contains("<DOCUMENTO")) {
                    //inicializar generales documento
                    //alinear texto
                    defaultAlign = getAlign(linea, ALIGNMENT_LEFT);
                    // Only changes what later LINEA blocks fall back to; the local `size` keeps
                    // its value until the next LINEA.
                    defaultSize = getSize(linea, 0);

                    //Seleccionar la tabla de caracteres (ESC t)
                    BLUETOOTH_PRINTER.BT_Write(new byte[]{0x1B, 0x74, 23});

                } else if (linea.contains("<LINEA") && controlImpresion(linea)) {
                    //Controlar el tamaño de letra
                    size = getSize(linea, defaultSize);

                    // Example: blocks sized H3, H3, H1. The two H3 rows build up in textoImprimir,
                    // and when the H1 block starts they are sent with sizeAux (H3) before the H1
                    // text is added. If the condition on the <LINEA line fails, its inner lines
                    // reach the outer loop one by one, match no branch and are skipped.
                    if (flagImprimir && size != sizeAux) {
                        imprimirLinea(textoImprimir, defaultAlign, sizeAux);
                        textoImprimir = "";
                    }
                    //Controlar los campos concretos de la línea (<DATO y <ETIQUETA)
                    while (iterPlantilla.hasNext() && !linea.contains("</LINEA")) {
                        linea = iterPlantilla.next();
                        // Texts of all DATO and ETIQUETA lines up to </GRUPO> are joined with no
                        // separator and placed as one string. The GRUPO line's X and ALIGN set its
                        // position, so centring and right alignment use the whole group's length.
                        if (linea.contains("<GRUPO")) {
                            //Agrupar las etiquetas y las líneas todo en un mismo grupo
                            String sTexto = "";
                            String lineaGrupo = linea;
                            while (iterPlantilla.hasNext() && !linea.contains("</GRUPO>")) {
                                linea = iterPlantilla.next();
                                sTexto = generarTexto(linea, sTexto);
                            }   //Este sería el texto a colocar en el documento según la posición x en la plantilla
                            textoImprimir = colocarTexto(lineaGrupo, sTexto, textoImprimir);
                        }
                        else if (linea.contains("<DETALLE")) {
                            //Lo primero es imprimir lo que se tenga generado hasta el momento
                            if (!textoImprimir.isEmpty())
                            {
                                //Quitar el último salto de línea
                                if(textoImprimir.endsWith("\n"))
                                    textoImprimir = textoImprimir.substring(0, (textoImprimir.length() - 1));
                                // Pending rows are sent with the previous block's size before the
                                // repeated section, which is printed on its own.
                                imprimirLinea(textoImprimir, defaultAlign, sizeAux);
                            }

                            //Estamos en una sección repetitiva del documento (detalle de conceptos vendidos en la factura)
                            String lineaDetalle = linea;
                            // The section template runs from the <DETALLE line to the block's
                            // </LINEA, and is replayed once per ticket line.
                            ArrayList<String> plantillaDetalle = new ArrayList<String>();
                            plantillaDetalle.add(linea);
                            while (iterPlantilla.hasNext() && !lineaDetalle.contains("</LINEA")) {
                                lineaDetalle = iterPlantilla.next();
                                plantillaDetalle.add(lineaDetalle);
                            }
                            // textoImprimir was just flushed, so it is replaced by the section's
                            // own rows.
                            textoImprimir = imprimirDetalleDocumento(plantillaDetalle);
                            //Quitar el último salto de línea
                            if(textoImprimir.endsWith("\n"))
                                textoImprimir = textoImprimir.substring(0, (textoImprimir.length() - 1));
                            // Sent with this block's size; the trailing newline was removed
                            // because the </DETALLE line already ended the last row.
                            imprimirLinea(textoImprimir, defaultAlign, size);
                            textoImprimir="";
                            // The block has consumed its </LINEA; the next template line goes
                            // to the outer loop, without an extra newline.
                            break;
                        }
                        else if (linea.contains("<DESGLOSEIVA")) {
                            //Lo primero es imprimir lo que se tenga generado hasta el momento
                            if (!textoImprimir.isEmpty())
                            {
                                //Quitar el último salto de línea
                                if(textoImprimir.endsWith("\n"))
                                    textoImprimir = textoImprimir.substring(0, (textoImprimir.length() - 1));
                                imprimirLinea(textoImprimir, defaultAlign, sizeAux);
                            }

                            //Estamos en una sección repetitiva del documento (linea por cada base+iva distinto)
                            String lineaDesglose = linea;
                            ArrayList<String> plantillaDesglose = new ArrayList<String>();
                            // Same collection as for DETALLE, replayed once per VAT group in
                            // desgloseIVA.
                            plantillaDesglose.add(linea);
                            while (iterPlantilla.hasNext() && !lineaDesglose.contains("</LINEA")) {
                                lineaDesglose = iterPlantilla.next();
                                plantillaDesglose.add(lineaDesglose);
                            }
                            textoImprimir = imprimirDesgloseIvaDocumento(plantillaDesglose);
                            //Quitar el último salto de línea
                            if(textoImprimir.endsWith("\n"))
                                textoImprimir = textoImprimir.substring(0, (textoImprimir.length() - 1));
                            imprimirLinea(textoImprimir, defaultAlign, size);
                            textoImprimir="";
                            break;
                        }
                        else
                        {
                            // MAXCHAR is forced to 0 so getTextoAMostrar does not cut the text,
                            // and the full text stays available for wrapping below.
                            String sTexto = generarTexto(linea.replaceAll("MAXCHAR=\"[^\"]*\"", "MAXCHAR=\"0\""), "");
                            int maxchar = getMaxChar(linea); //devuelve 1000 si no encuentra la etiqueta MAXCHAR
                            // Example: MAXCHAR="10" and a 25-character value. The first 10
                            // characters are placed and 15 remain. Without MAXLINES the rest is
                            // dropped.
                            if (maxchar > 0 && sTexto.length() > maxchar) {
                                textoAux = sTexto.substring(0, maxchar);
                                textoImprimir = colocarTexto(linea, textoAux, textoImprimir);
                                sTexto = sTexto.substring(maxchar, sTexto.length());

                                //Comprobación si puede haber varias líneas
                                if (linea.contains("MAXLINES") && sTexto.length() > 0) {
                                    // Example with MAXLINES="2" and the 15 characters left: one
                                    // pass places 10 more, the next places the last 5, and each is
                                    // followed by a newline. The field fills up to 1 + MAXLINES
                                    // rows, and any text beyond that is dropped.
                                    int maxlines = getMaxLines(linea);
                                    int lineasImpresas = 1;
                                    textoImprimir += "\n";
                                    // Each continuation row is placed by colocarTexto after a
                                    // newline, so it starts at the same X as the first row.
                                    while (lineasImpresas <= maxlines && sTexto.length() > 0) {
                                        if (sTexto.length() > maxchar)
                                        {
                                            textoAux = sTexto.substring(0, maxchar);
                                            textoImprimir = colocarTexto(linea, textoAux, textoImprimir);
                                            textoImprimir += "\n";

                                            sTexto = sTexto.substring(maxchar, sTexto.length());
                                        }
                                        else
                                        {
                                            textoAux = sTexto.substring(0, sTexto.length());
                                            textoImprimir = colocarTexto(linea, textoAux, textoImprimir);
                                            textoImprimir += "\n";
                                            sTexto = "";
                                        }
                                        lineasImpresas++;
                                    }
                                }
                            } else
                                textoImprimir = colocarTexto(linea, sTexto, textoImprimir);
                        }
                    }
                    // Saved for the size-change check at the next LINEA block.
                    sizeAux=size;
                    flagImprimir=true;
				} else if (linea.contains("<LOGO"))
				{
					int id = -1;
					try
					{
						// The VALUE attribute must parse as an integer; otherwise id stays -1 and
						// no logo prints.
						id = Integer.valueOf(getLabel(linea));
					}
					catch (Exception e) {
                        Log.e(TAG, "Error en ImpresionBixolonBT::imprimiendo logo", e);
					}
                    if (id >= 0)
                    {
						// Any non-negative id prints the same image: the logo file named in
						// preferences, default "logo.jpg", from the template folder.
						String sImgLogo=OrderLan.bdPrefs.getString(OrderLan.context.getResources().getString(R.string.key_formato_logo), "logo.jpg");

                        String filePath = templateFolder+File.separator+sImgLogo;
                        File file = new File(filePath);

                        if (file.exists() && file.isFile()) {
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                            // decodeFile returns null for a file it cannot decode; the following
                            // call then throws, and the catch at the end abandons the rest of the
                            // template.
                            Bitmap bitmap1 = BitmapFactory.decodeFile(templateFolder + File.separator + sImgLogo);
                            bitmap1.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

                            // Printed at once, so it appears between the rows already sent and any
                            // text still pending in textoImprimir.
                            BLUETOOTH_PRINTER.printImage(bitmap1);
                        }
                    }
                } else if (linea.contains("</DOCUMENTO>")) {
                    //Imprimir el texto pendiente
                    imprimirLinea(textoImprimir, defaultAlign, size);
                }

                // Ends the row after each printable block. It does not run after DETALLE or
                // DESGLOSEIVA blocks, since `linea` then still holds their opening line.
                if (linea.contains("</LINEA") && controlImpresion(linea)) {
                    textoImprimir+="\n";
                }
            }
        }catch(Exception e){
            // An exception stops the walk, and rows still in textoImprimir are not sent.
            Log.e("OrderLan","Error en ImpresionBTStd::imprimirPlantilla",e);
        }
	}
	
	/**
	 * Expands the detail template once per ticket line and returns all rows as one string. The
	 * shared LineaAImprimir is set first, so LINEA_* fields and IFNOEXTRA refer to that line. A
	 * ticket with no lines gives an empty string.
	 */
	private String imprimirDetalleDocumento(ArrayList<String> detalle) {
		String sTextoImprimir="";

        try {
            Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator();
            while (iterLineas.hasNext()) {
                TLineaTicket lineaDocumento = iterLineas.next();
                // LineaAImprimir is left on the last ticket line after this loop, and later
                // IFNOEXTRA checks outside the section see that line.
                LineaAImprimir = lineaDocumento; //variable de clase estática, para generar el texto adecuado

                Iterator<String> iterDetalle = detalle.iterator();
                while (iterDetalle.hasNext()) {
                    String linea = iterDetalle.next(); //controlar los encabezados del detalle
                    // The </LINEA line in the list matches no branch and adds nothing.
                    if (linea.contains("<DETALLE") && controlImpresion(linea)) {
                        float size = getSize(linea, defaultSize);
                    } else if (linea.contains("</DETALLE") && controlImpresion(linea)) {
                        // One newline per ticket line whose </DETALLE line passes
                        // controlImpresion; if it fails, that line's fields run on into the next
                        // line's row.
                        sTextoImprimir += "\n";
                    } else if (linea.contains("<DATO") || (linea.contains("<ETIQUETA") && controlImpresion(linea))) {
                        // By the grouping in the condition, DATO lines are always placed and only
                        // ETIQUETA lines are subject to controlImpresion; DATO fields are hidden
                        // through HIDE in getValue.
                        String sTexto = getTextoAMostrar(linea);
                        //colocar los diferentes textos que se obtengan en la posición adecuada
                        sTextoImprimir = colocarTexto(linea, sTexto, sTextoImprimir);
                    }
                }
            }
        }catch(Exception e){
            Log.e("OrderLan","Error ImpresionBTStd::imprimirDetalleDocumento",e);
        }

		return sTextoImprimir;
	}

	/**
	 * Pads the last row of textoImprimir with spaces up to the field's column, then appends the
	 * text; columns count from 1. Example: textoImprimir "ab\ncde" has its last newline at index 2
	 * and length 6, so the next free column is 4. A left-aligned X="10" adds 6 spaces and the text
	 * starts at column 10. If the row is already past that column, no space is added and the text
	 * follows directly.
	 */
	private String colocarTexto(String linea, String texto, String textoImprimir) {
		int posicion;
		String documento=textoImprimir;
		
			try {
				// Alignment is applied here, so a right-aligned X marks the column just after the
				// text ends.
				posicion = getAbsXPos(linea, texto);

				//añadir blancos al documento anterior para alcanzar la posición
				int ultRetorno = textoImprimir.lastIndexOf("\n");
				int tamUltLinea = textoImprimir.length();
				//columna actual en la última línea, contando desde 1
				if (ultRetorno != -1) tamUltLinea = textoImprimir.length() - ultRetorno;
				else tamUltLinea = tamUltLinea + 1;

				int espaciosNecesarios = posicion - tamUltLinea;
				documento = anadirEspacios(espaciosNecesarios, textoImprimir);
				documento = documento + texto;
			} catch (Exception e) {
				Log.e("OrderLan", String.valueOf(e.getMessage()), e);
			}
		
		return documento;
	}
	
	/**
	 * Builds only the padding and text for one field, counting from the length of the row built so
	 * far. Unlike colocarTexto, this count starts at 0: with an empty row and X="10", 10 spaces
	 * are added and the text starts at column 11.
	 */
	private String colocarTextoRelativo(String linea, String texto, String lineaImprimirTotal) {
		String textoSalida="";
		
		try {
			int posicion = getAbsXPos(linea, texto);

			//añadir blancos desde lo ya colocado en la línea para alcanzar la posición
			textoSalida = anadirEspacios(posicion - lineaImprimirTotal.length(), "");
			textoSalida = textoSalida + texto;

		} catch (Exception e) {
            Log.e("OrderLan","Error en ImpresionBTStd::colocarTextoRelativo",e);
		}
		
		return textoSalida;
	}

	/**
	 * Expands the VAT template once per group in desgloseIVA, in list order, setting
	 * DesgloseAImprimir so IVA_* fields read that group. controlImpresion is not applied here, and
	 * nothing in this method starts a new row between groups.
	 */
	private String imprimirDesgloseIvaDocumento(ArrayList<String> plantillaDesglose) {
		String sTextoImprimir="";

		try {
			Iterator<HashMap<String, Double>> iterDesglosesIva = desgloseIVA.iterator();
			while (iterDesglosesIva.hasNext()) {
				HashMap<String, Double> desgloseIva = iterDesglosesIva.next();
				DesgloseAImprimir = desgloseIva; //variable de clase estática, para generar el texto adecuado

				Iterator<String> iterPlantillaDesglose = plantillaDesglose.iterator();
				while (iterPlantillaDesglose.hasNext()) {
					String lineaDetalle = iterPlantillaDesglose.next();
					if (lineaDetalle.contains("<DESGLOSEIVA")) {
						float size = getSize(lineaDetalle, defaultSize);
					} else if (lineaDetalle.contains("</DESGLOSEIVA>")) {
						// Leaves the text as it is; a group's end adds no newline.
						sTextoImprimir = "" + sTextoImprimir;
					} else if (lineaDetalle.contains("<DATO") || lineaDetalle.contains("<ETIQUETA")) {
						String textoCampo = getTextoAMostrar(lineaDetalle);
						sTextoImprimir = colocarTexto(lineaDetalle, textoCampo, sTextoImprimir);
					}
				}
			}
		} catch (Exception e) {
			Log.e("OrderLan", String.valueOf(e.getMessage()), e);
		}

		return sTextoImprimir;
	}

	/**
	 * Unlike the block printing above, each totals field is sent at once with its own alignment
	 * and size, while lineaImprimirTotal tracks the row for relative padding. A </LINEA> line
	 * feeds the paper and starts a new row. The documento argument is returned unchanged.
	 */
	private String imprimirTotalesDocumento(ArrayList<String> plantillaTotales, String documento) {
		String lineaImprimirTotal="";

		try {
			Iterator<String> iterPlantillaTotales = plantillaTotales.iterator();
			while (iterPlantillaTotales.hasNext()) {
				String lineaPlantillaTotales = iterPlantillaTotales.next();
				int size = getSize(lineaPlantillaTotales, defaultSize);
				int align = getAlign(lineaPlantillaTotales, defaultAlign);
				// "</LINEA>" does not contain "<LINEA", so closing lines get past this filter and
				// reach the check below.
				if (!lineaPlantillaTotales.contains("<LINEA") && !lineaPlantillaTotales.contains("<TOTALES")
						&& !lineaPlantillaTotales.contains("/TOTALES>")) {
					if (lineaPlantillaTotales.contains("</LINEA>")) {
						//fin de línea de totales: avanzar el papel y empezar una línea nueva
						BLUETOOTH_PRINTER.LF();
						lineaImprimirTotal = "";
						continue;
					}
					String textoCampo = getTextoAMostrar(lineaPlantillaTotales);
					String lineaImprimirCampo = colocarTextoRelativo(lineaPlantillaTotales, textoCampo, lineaImprimirTotal);
					lineaImprimirTotal = lineaImprimirTotal + lineaImprimirCampo;
					// Sends only this field's piece; the earlier pieces of the row have already
					// been printed.
					imprimirLinea(lineaImprimirCampo, align, size);
				}
			}
		} catch (Exception e) {
			Log.e("OrderLan", String.valueOf(e.getMessage()), e);
		}

		return documento;
	}

	/**
	 * Sets alignment and font size, then sends the text as ISO-8859-1 bytes, where characters
	 * outside that charset become '?'. Any exception is ignored, so a failed write leaves no
	 * trace.
	 */
	private static void imprimirLinea(String text, int align, int size)
	{
		try {
			BLUETOOTH_PRINTER.SetAlignMode((byte) align);
			BLUETOOTH_PRINTER.SetFontEnlarge((byte) size);
			BLUETOOTH_PRINTER.printByteData(text.getBytes("ISO-8859-1"));
		} catch (Exception e) {
		}
	}

	/**
	 * Groups ticket lines by VAT rate, adding up base, VAT amount and surcharge amount for each
	 * rate; lines with a zero rate are left out. Example: lines at 21, 10, 21 give the list [10,
	 * 21], because a group is moved to the end each time a line is added to it. por_rec is taken
	 * from the first line of each rate.
	 */
	private static void calcularDesgloseIVA() {
		desgloseIVA = new ArrayList<HashMap<String,Double>>();
		HashMap<String, Double> tipo;
		boolean añadido;
		DecimalFormat doble2dec = OrderLan.doble2dec;
		
		Iterator<TLineaTicket> lineasTicket = Ticket.getLineas().iterator();
		while(lineasTicket.hasNext())
		{
			añadido=false;
			TLineaTicket lineaTicket = lineasTicket.next();
			Double ivaLinea=lineaTicket.getPor_iva();
			// Unboxes the rate for the comparison, so a null rate would throw and leave
			// leerPlantilla.
			if(ivaLinea!=0)
			{
				for (int i=0; i<desgloseIVA.size(); i++)
				{
					tipo = desgloseIVA.get(i);
					Double iva=tipo.get("por_iva");
					if(ivaLinea.equals(iva))
					{
						// Removing while looping by index is only safe because the loop breaks
						// right after the group is re-added.
						desgloseIVA.remove(tipo);
						añadido=true;
						//sumar base, importe iva, importe rec
						double base =tipo.get("base");
						double imp_iva =tipo.get("imp_iva");
						double imp_rec =tipo.get("imp_rec");
						tipo.put("base", base+lineaTicket.getBase());
						tipo.put("imp_iva", imp_iva+lineaTicket.getImp_iva());
						tipo.put("imp_rec", lineaTicket.getImp_rec()+imp_rec);
						desgloseIVA.add(tipo);//se añade al final
						break;
					}
				}
				if(!añadido)
				{
					// A new rate starts its own group, with the percentages copied from this line.
					tipo = new HashMap<String, Double>();
					tipo.put("base", lineaTicket.getBase());
					tipo.put("por_iva", lineaTicket.getPor_iva());
					tipo.put("imp_iva", lineaTicket.getImp_iva());
					tipo.put("por_rec", lineaTicket.getPor_rec());
					tipo.put("imp_rec", lineaTicket.getImp_rec());
					desgloseIVA.add(tipo);
				}
			}
		}
	}

	/**
	 * Appends the text of a DATO or ETIQUETA line to textoAux; other lines leave it unchanged.
	 * Used to join the fields of a GRUPO.
	 */
	private String generarTexto(String linea, String textoAux) {
		String textoGrupo=textoAux;
		try {
			if (linea.contains("<DATO") || linea.contains("<ETIQUETA")) {
				String texto = getTextoAMostrar(linea);
				textoGrupo += texto;
			}
		} catch (Exception e) {
            Log.e("OrderLan", String.valueOf(e.getMessage()), e);
		}
		return textoGrupo;
	}

	/**
	 * ETIQUETA gives the literal VALUE text, DATO gives the ticket value from getValue, and any
	 * other line gives an empty string. The result is cut to MAXCHAR (1000 when absent, no cut
	 * when 0). Then the acute-accented vowels are replaced with plain ones, so "Camión" prints as
	 * "Camion". Other accented letters are kept and encoded by imprimirLinea. Each replacement
	 * swaps one character for one, so it does not change the length after the cut.
	 */
	private static String getTextoAMostrar(String line) {
		String texto = "";

		//colocar etiqueta o texto obtenido del dato
		if (line.contains("<ETIQUETA"))
			texto += getLabel(line);
		else if (line.contains("<DATO"))
			texto += getValue(line);

		//Recortar al máximo de caracteres permitido
		int maxChar = getMaxChar(line);

		if (maxChar > 0 && texto.length() > maxChar)
		{
			texto = texto.substring(0, maxChar);
		}

		//eliminar acentos en el charset ISO-8859-1
		texto = texto.replaceAll("á", "a");
		texto = texto.replaceAll("é", "e");
		texto = texto.replaceAll("í", "i");
		texto = texto.replaceAll("ó", "o");
		texto = texto.replaceAll("ú", "u");
		texto = texto.replaceAll("Á", "A");
		texto = texto.replaceAll("É", "E");
		texto = texto.replaceAll("Í", "I");
		texto = texto.replaceAll("Ó", "O");
		texto = texto.replaceAll("Ú", "U");

		return texto;
	}

	/**
	 * Turns the template X into a start column for colocarTexto, with ALIGN defaulting to left.
	 * Example with X="20" and "TOTAL" (5 characters): left starts at 20; center starts at 20 - 5/2
	 * = 18; right starts at 15, so the text fills columns 15 to 19.
	 */
	private static int getAbsXPos(String linea, String texto) {
		int x = ImpresionBTStd.getX(linea);
		int absX = x;
		int align = ImpresionBTStd.getAlign(linea, ALIGNMENT_LEFT);

		switch (align) {
			case ALIGNMENT_LEFT: //left
				absX = x;
				break;
			case ALIGNMENT_CENTER: //center
				absX = x - texto.length() / 2; //redondea hacia abajo
				break;
			case ALIGNMENT_RIGHT: //right
				absX = x - (texto.length());
				break;
		}
		return absX;
	}
	
	/**
	 * A zero or negative count returns textoAux unchanged.
	 */
	private static String anadirEspacios(int espacios, String textoAux) {
		String texto = textoAux;
		for(int i =0; i< espacios; i++)
			texto+=" ";
		return texto;
	}

	/**
	 * Returns the VALUE attribute text. If VALUE is missing, indexOf gives -1 and the search
	 * starts at index 6, so the result is whatever lies there; substring throws if no quote
	 * follows.
	 */
	private static String getLabel(String line) {
		int ini = line.indexOf("VALUE=\"") + 7;
		int fin = line.indexOf("\"", ini);
		String etiqueta = line.substring(ini, fin);
		return etiqueta;
	}

	/**
	 * Reads ALIGN as LEFT, CENTER or RIGHT; a missing or unknown value, or any parse error, keeps
	 * the given default.
	 */
	private static int getAlign(String line, int defaultAlign)
	{
		final int center = 1;
		final int left = 0;
		final int right = 2;
		int align = defaultAlign;
		try {
			int ini = line.indexOf("ALIGN=\"") + 7;
			int fin = line.indexOf("\"", ini);
			String alineacion = line.substring(ini, fin);
			if (alineacion.equals("CENTER"))
				align = center;
			else if (alineacion.equals("LEFT"))
				align = left;
			else if (alineacion.equals("RIGHT"))
				align = right;
		} catch (Exception e) {
		}
		return align;
	}

	/**
	 * DECIMAL as an integer, or -1 when missing or not a number; getValorCampo then uses two
	 * decimals.
	 */
	private static int getDecimals(String line) {
		int dec = -1;
		int ini = line.indexOf("DECIMAL=\"") + 9;
		int fin = line.indexOf("\"", ini);
		try {
			dec = Integer.valueOf(line.substring(ini, fin));
		} catch (Exception e) {
		}
		return dec;
	}
				
	/**
	 * MAXLINES as an integer, or 1 when it cannot be read.
	 */
	private int getMaxLines(String line) {
		int lines = 1;
        int ini=0;
        int fin=0;
		try {
            ini = line.indexOf("MAXLINES=\"") + 10;
            fin = line.indexOf("\"", ini);
		} catch (Exception e) {
            Log.e("OrderLan", String.valueOf(e.getMessage()), e);
        }
        try {
			lines = Integer.valueOf(line.substring(ini, fin));
		} catch (Exception e) {
        }
		return lines;
	}
	
	/**
	 * LINK text, or empty when absent. ini > 0 holds for any real match, because lines start with
	 * '<'.
	 */
	private static String getLink(String line) {
		String link = "";
		int ini = line.indexOf("LINK=\"");
		int fin = line.indexOf("\"", ini + 6);
		try {
			if (ini > 0)
				link = line.substring(ini + 6, fin);
		} catch (Exception e) {
		}
		return link;
	}

	/**
	 * SYMBOL text, or empty when absent; getValue appends it after the formatted value.
	 */
	private static String getSymbol(String line) {
		String sym = "";
		int ini = line.indexOf("SYMBOL=\"");
		int fin = line.indexOf("\"", ini + 8);
		try {
			if (ini > 0)
				sym = line.substring(ini + 8, fin);
		} catch (Exception e) {
		}
		return sym;
	}

	/**
	 * Returns a font-attribute mask with bit 0x10 set when ATTR mentions BOLD, otherwise 0.
	 */
	private static int getAtt(String line) {
		int font = 0;
		int ini = line.indexOf("ATTR=\"") + 6;
		int fin = line.indexOf("\"", ini);
		try {
			if (line.substring(ini, fin).contains("BOLD")) {
				font |= ((byte) 0x10);
			}
		} catch (Exception e) {
		}
		return font;
	}
	
	/**
	 * Example: SIZE="H2" gives TEXT_SIZE_H2, and so does SIZE="38"; SIZE="26" gives TEXT_SIZE_H3.
	 */
	private static int getSize(String line, int defaultSize) 
	{
        int size = defaultSize; //si llega un tamaño desconocido, se mantiene el valor por defecto
		try {
			int ini = line.indexOf("SIZE=\"") + 6;
			int fin = line.indexOf("\"", ini);
			String tamano = line.substring(ini, fin);
			if (tamano.equals("H1"))
				size = TEXT_SIZE_H1;
			else if (tamano.equals("H2"))
				size = TEXT_SIZE_H2;
			else if (tamano.equals("H3"))
				size = TEXT_SIZE_H3;
			else if (tamano.equals("38"))
				size = TEXT_SIZE_H2;
			else if (tamano.equals("26"))
				size = TEXT_SIZE_H3;
		} catch (Exception e) {
		}
		return size;
	}

	/**
	 * Width of one character for the template size: 36, 24 or 12, and 12 for any other value.
	 * There is no try here, so a failed substring propagates to getAbsX.
	 */
	private static int getXSizeChar(String line)
	{
		//(ancho tamaño H1: 36, ancho tamaño H2: 24, ancho tamaño H3: 12)
		final int h1 = 36;
		final int h2 = 24;
		final int h3 = 12;

		int absSize = h3; //defaultSize

		int ini = line.indexOf("SIZE=\"") + 6;
		int fin = line.indexOf("\"", ini);
		String tamano = line.substring(ini, fin);
		if (tamano.equals("H1"))
			absSize = h1;
		else if (tamano.equals("H2"))
			absSize = h2;
		else if (tamano.equals("H3"))
			absSize = h3;

		return absSize;
	}
	
	/**
	 * Height of one character: 72, 48 or 24 by size, and 0 when the line has no SIZE or an unknown
	 * one.
	 */
	private static int getYSizeChar(String line)
	{
		//(Alto tamaño H1: 72, alto tamaño H2: 48, alto tamaño H3: 24)
		int absSize = 0;

		final int h1 = 72;
		final int h2 = 48;
		final int h3 = 24;
		
		int ini = line.indexOf("SIZE=\"") + 6;
		int fin = line.indexOf("\"", ini);
		if(line.contains("SIZE"))
		{
			String tamano = line.substring(ini, fin);
			if (tamano.equals("H1"))
				absSize = h1;
			else if (tamano.equals("H2"))
				absSize = h2;
			else if (tamano.equals("H3"))
				absSize = h3;
		}
		return absSize;
	}

	/**
	 * Width-based counterpart of getAbsXPos: the text is measured as characters times
	 * getXSizeChar, and ALIGN falls back to the document default. Example with X="200", SIZE="H2"
	 * and "TOTAL": width 5 × 24 = 120, so center gives 140 and right gives 80.
	 */
	private static int getAbsX(String linea, String texto)
	{
		int x = getX(linea);
		int absX = x;
		int align = getAlign(linea, defaultAlign);
		int sizeXChar= getXSizeChar(linea);
		int tamTexto= texto.length()*sizeXChar;

		switch (align) {
			case ALIGNMENT_LEFT: //left
				absX = x;
				break;
			case ALIGNMENT_CENTER: //center
				absX = x - tamTexto/2; //redondea a la baja
				break;
			case ALIGNMENT_RIGHT: //right
				absX = x - tamTexto;
				break;
		}
		return absX;
	}
	
	/**
	 * Moves the vertical position down by one character height for the line's size; 0 when no SIZE
	 * is given.
	 */
	private static int getAbsY(String linea, int lineaYActual)
	{
		int y = lineaYActual;
		int sizeYChar = getYSizeChar(linea);
		int absY = y + sizeYChar;
		return absY;
	}

	/**
	 * X as an integer, or 0 when it cannot be read. The match is the first "X=\"" in the line, so
	 * any attribute name ending in X would be read in its place.
	 */
	private static int getX(String line) {
		int ini = line.indexOf("X=\"") + 3;
		int fin = line.indexOf("\"", ini);
		int x = 0;
		try {
			x = Integer.valueOf(line.substring(ini, fin));
		} catch (Exception e) {
		}
		return x;
	}

	private static int getY(String line) {
		int ini = line.indexOf("Y=\"") + 3;
		int fin = line.indexOf("\"", ini);
		int y = 0;
		try {
			y = Integer.valueOf(line.substring(ini, fin));
		} catch (Exception e) {
		}
		return y;
	}

	private static int getW(String line) {
		int ini = line.indexOf("W=\"") + 3;
		int fin = line.indexOf("\"", ini);
		int w = 0;
		try {
			w = Integer.valueOf(line.substring(ini, fin));
		} catch (Exception e) {
		}
		return w;
	}
	
	/**
	 * Example: MAXCHAR="12" gives 12; a missing or unreadable value gives 1000; the forced "0"
	 * from imprimirPlantilla gives 0, which turns off cutting.
	 */
	private static int getMaxChar(String line)
	{
		int ch = 1000;
		int ini = line.indexOf("MAXCHAR=\"") + 9;
		int fin = line.indexOf("\"", ini);
		try 
		{
			ch = Integer.valueOf(line.substring(ini, fin));
		} catch (Exception e) {
		}
		return ch;
	}

	/**
	 * True when the HIDE attribute mentions EXTRA, in any letter case; HIDE="extra,menu" makes
	 * both this and getHideParteMenu true. The substring is outside the try, so a failure there
	 * leaves the method.
	 */
	private static boolean getHideExtra(String line)
	{
		boolean bHide=false;

		int ini = line.indexOf("HIDE=\"")+6;
		int fin = line.indexOf("\"", ini);
		String campo = line.substring(ini, fin);

		try {
			bHide= campo.toUpperCase().contains("EXTRA");
		} catch (Exception e) {
		}

		return bHide;
	}

    /**
     * Same as getHideExtra but looks for MENU, for lines that are part of a menu.
     */
    private static boolean getHideParteMenu(String line)
    {
        boolean bHide=false;

        int ini = line.indexOf("HIDE=\"")+6;
        int fin = line.indexOf("\"", ini);
        String campo = line.substring(ini, fin);

        try {
            bHide= campo.toUpperCase().contains("MENU");
        } catch (Exception e) {
        }

        return bHide;
    }

	/**
	 * SYMBOL is appended after formatting, so "12.50" with SYMBOL "%" gives "12.50%". LINEA_*
	 * fields of extra and menu-part lines are indented by one space each, or blanked when HIDE
	 * names their kind. If LineaAImprimir is null, the exception is swallowed after dato was
	 * built, so the plain value is returned.
	 */
	private static String getValue(String line)
	{
		String dato = "";
		// The VALUE attribute names the field to fetch.
		int ini = line.indexOf("VALUE=\"")+7;
		int fin = line.indexOf("\"", ini);
		String campo = line.substring(ini, fin);

		try {
            int dec = getDecimals(line);
            String symbol = getSymbol(line);

            //Obtener el valor según que campo sea
            dato = getValorCampo(campo, dec);

            dato = dato + symbol;
            // A line that is both extra and part of a menu and is not hidden gets two leading
            // spaces, one from each check.
            if (campo.startsWith("LINEA_") && LineaAImprimir.isExtra()) {
                if (getHideExtra(line)) {
                    dato = "";
                } else {
                    dato = " " + dato;
                }
            }
            if (campo.startsWith("LINEA_") && LineaAImprimir.isParteDeMenu()) {
                if (getHideParteMenu(line)) {
                    dato = "";
                } else {
                    dato = " " + dato;
                }
            }
		} catch (Exception e) {
		}
		return dato;
	}
				
	/**
	 * Returns the ticket, ticket-line or VAT-group value named by campo, as text. Numbers use 0 to
	 * 4 decimals from dec, and any other dec gives two decimals. An unknown field name gives an
	 * empty string.
	 */
	private static String getValorCampo(String campo, int dec)
	{
		DecimalFormat df;
		String dato = "";

		df = new DecimalFormat("######0.00");
		df.setDecimalFormatSymbols(new DecimalFormatSymbols(new Locale("us")));
		// Rounding follows DecimalFormat's default half-even mode: with DECIMAL="0", 2.5 prints as
		// "2" and 3.5 as "4".
		switch (dec) {
			case 0:
				df = new DecimalFormat("######0");
				break;
			case 1:
				df = new DecimalFormat("######0.0");
				break;
			case 2:
				df = new DecimalFormat("######0.00");
				break;
			case 3:
				df = new DecimalFormat("######0.000");
				break;
			case 4:
				df = new DecimalFormat("######0.0000");
				break;
		}
		//obtener el valor que corresponda al campo
		if(campo.equals("SERIE_NOMBRE_COMERCIAL")){
			dato = Ticket.getSerie().getNombre_comercial();
		}else if(campo.equals("SERIE_NOMBRE_FISCAL")){
			dato = Ticket.getSerie().getNombre_fiscal();
		}else if(campo.equals("SERIE_DIRECCION")){
			dato=Ticket.getSerie().getDireccion();
		}else if(campo.equals("SERIE_POBLACION")){
			dato = Ticket.getSerie().getPoblacion();
		}else if(campo.equals("SERIE_PROVINCIA")){
			dato = Ticket.getSerie().getProvincia().getNombre();
		}else if(campo.equals("SERIE_CP")){
			dato = Ticket.getSerie().getCpostal();
		}else if(campo.equals("SERIE_TELEFONO1")){
			dato = Ticket.getSerie().getTelefono1();
		}else if(campo.equals("SERIE_TELEFONO2")){
			dato = Ticket.getSerie().getTelefono2();
		}else if(campo.equals("SERIE_NIF")){
			dato = Ticket.getSerie().getNif();
		}else if(campo.equals("SERIE_NUMERO")){
			// Series number padded to two digits: 3 prints as "03".
			dato = String.format("%02d", Ticket.getSerie().getSerie_());
		}else if(campo.equals("SERIE_REGMERCANTIL")){
			dato = Ticket.getSerie().getReg_mercantil();
		}else if(campo.equals("CLIENTE_NOMBRE_FISCAL")){
			dato = Ticket.getCliente().getNombre();
		}else if(campo.equals("CLIENTE_NOMBRE_COMERCIAL")){
			dato = Ticket.getCliente().getNomcomercial();
		}else if(campo.equals("CLIENTE_DIRECCION")){
			dato = Ticket.getCliente().getDireccion();
		}else if(campo.equals("CLIENTE_POBLACION")){
			dato = Ticket.getCliente().getPoblacion();
		}else if(campo.equals("CLIENTE_PROVINCIA")){
			dato = Ticket.getCliente().getProvincia().getNombre();
		}else if(campo.equals("CLIENTE_CP")){
			dato = Ticket.getCliente().getCpostal();
		}else if(campo.equals("CLIENTE_NIF")){
			dato = Ticket.getCliente().getNif();
		}else if(campo.equals("TICKET_NUMERO")){
			// Ticket number padded to five digits: 42 prints as "00042".
			dato = String.format("%05d", Ticket.getTicket_());
		}else if(campo.equals("TIPO_LOCALIZADOR")){
			dato = Ticket.getTipoLocalizador();
		}else if(campo.equals("LOCALIZADOR")){
			dato = Ticket.getLocalizador_();
		}else if(campo.equals("DESCRIPCION_LOCALIZADOR")){
			dato = Ticket.getDescripcionLocalizador();
		}else if(campo.equals("FECHA_CIERRE")){
			// Formatted with the app-wide date-time pattern in OrderLan.
			dato = OrderLan.datetimeFormat.format(Ticket.getFechaCierre());
		}else if(campo.equals("VENDEDOR_NOMBRE")){
			dato = Ticket.getVendedor().getNombre();
		}else if(campo.equals("LINEA_CONCEPTO")){
			dato = LineaAImprimir.getConcepto();
		}else if(campo.equals("LINEA_CANTIDAD")){
			dato = df.format(LineaAImprimir.getCantidad());
		}else if(campo.equals("LINEA_PRECIO")){
			dato = df.format(LineaAImprimir.getPrecio());
		}else if(campo.equals("LINEA_BASE")){
			dato = df.format(LineaAImprimir.getBase());
		}else if(campo.equals("LINEA_TOTAL")){
            // Ordinary lines show base plus VAT; extra lines show their price.
            if(!LineaAImprimir.isExtra())
                dato = df.format(LineaAImprimir.getBase() + LineaAImprimir.getImp_iva());
            else
                dato = df.format(LineaAImprimir.getPrecio());
		}else if(campo.equals("LINEA_POR_DTO")){
			dato = df.format(LineaAImprimir.getPor_dto());
		}else if(campo.equals("LINEA_IMP_DTO")){
			dato = df.format(LineaAImprimir.getImp_dto());
		}else if(campo.equals("LINEA_POR_IVA")){
			dato = df.format(LineaAImprimir.getPor_iva());
		}else if(campo.equals("LINEA_IMP_IVA")){
			dato = df.format(LineaAImprimir.getImp_iva());
		}else if(campo.equals("TICKET_SUBTOTAL")){
			dato = df.format(Ticket.getBase());
		}else if(campo.equals("TICKET_POR_DTO")){
			dato = df.format(Ticket.getPor_dto());
		}else if(campo.equals("TICKET_BASE")){ //base menos el importe de descuento
			// Example: base 100.00 with a 5.00 discount prints 95.00.
			dato = df.format(Ticket.getBase() - Ticket.getImp_dto());
		}else if(campo.equals("TICKET_IMP_DTO")){
			dato = df.format(Ticket.getImp_dto());
		}else if(campo.equals("TICKET_IMP_IVA")){
			dato = df.format(Ticket.getImp_iva());
		}else if(campo.equals("TICKET_IMP_REC")){
			dato = df.format(Ticket.getImp_rec());
		}else if(campo.equals("TICKET_TOTAL")){
			dato = df.format(Ticket.getTotal());
		}else if(campo.equals("TICKET_CONTADO")){
			dato = df.format(Ticket.getContado());
		}else if(campo.equals("TICKET_CUENTA")){
			dato =  df.format(Ticket.getCuenta());
		}else if(campo.equals("TICKET_TARJETA")){
			dato =  df.format(Ticket.getTarjeta());
		}else if(campo.equals("TICKET_CAMBIO")){
			dato =  df.format(Ticket.getCambio());
		}else if(campo.equals("TICKET_ENTREGADO")){
			// Sum of cash, card and account payments.
			dato =  df.format(Ticket.getContado()+Ticket.getTarjeta()+Ticket.getCuenta());
		}else if(campo.equals("IVA_BASE")){
			// The IVA_* fields read only the group set by imprimirDesgloseIvaDocumento, so they
			// make sense only inside a DESGLOSEIVA section.
			dato =  df.format(DesgloseAImprimir.get("base"));
		}else if(campo.equals("IVA_POR_IVA")){
			dato =  df.format(DesgloseAImprimir.get("por_iva"));
		}else if(campo.equals("IVA_IMP_IVA")){
			dato =  df.format(DesgloseAImprimir.get("imp_iva"));
		}else if(campo.equals("IVA_POR_REC")){
			dato =  df.format(DesgloseAImprimir.get("por_rec"));
		}else if(campo.equals("IVA_IMP_REC")){
			dato =  df.format(DesgloseAImprimir.get("imp_rec"));
		}
		
		return dato;
	}
	
	/**
	 * Decides whether a template line prints. IFNCLICON suppresses it for the cash client, and
	 * IFNOEXTRA suppresses it for extra ticket lines. A line with both is judged only on the
	 * client. A line with neither always prints.
	 */
	private static boolean controlImpresion(String linea)
	{
		boolean hayQueImprimir = true;
		if(linea.contains("IFNCLICON")){ //control para no imprimir el dato cuando el cliente sea contado
	        if (Ticket.getCliente().getCliente_() == OrderLan.CLIENTE_CONTADO)
	            hayQueImprimir=false;
		} 
		else if(linea.contains("IFNOEXTRA")){ //control para no imprimir el dato cuando el campo sea de un producto extra
			// Outside a detail section this checks the last ticket line set by
			// imprimirDetalleDocumento, and it throws if no line has been set yet.
			if(LineaAImprimir.isExtra())
                hayQueImprimir=false;
		}
		return hayQueImprimir;
	}
}
