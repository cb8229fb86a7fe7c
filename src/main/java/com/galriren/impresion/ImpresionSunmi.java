/*
 * Prints bills, simplified invoices and invoices from line-based templates on a printer reached
 * through the bound IWoyouService, and shows short messages on a customer display on matching
 * devices. conectar binds the service, and the connection callback stores the binder, sets
 * conectado and initialises the display. Each Imprimir* method stores the ticket in static state,
 * reloads the seller (and, for the invoice variants, the client) from the database and picks a
 * template file name from preferences. leerPlantilla then loads the template and the VAT groups,
 * and imprimirPlantilla walks the template, padding fields into columns and sending the text in
 * batches. The ticket, template, current detail line and VAT group are static, so every instance
 * shares them.
 */
package com.galriren.impresion;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.galriren.clases.OrderLan;
import com.galriren.clases.TLineaTicket;
import com.galriren.clases.TTicket;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSVendedor;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.notifications.TNotification;
import com.galriren.orderlan.R;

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

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * Instances hold only the binder, the connection flag and the result callback; everything a print
 * reads or builds lives in static fields, so two instances printing at once work on the same
 * Ticket, plantilla and running defaults.
 */
public class ImpresionSunmi {

    /**
     * Set true only in onServiceConnected and false on disconnect; the Imprimir* methods print
     * only while it is true and otherwise just log.
     */
    public boolean conectado = false;
    /**
     * Passed to every print call; it only logs returned strings and raised exceptions and ignores
     * run and print results, so printer failures show up only in the log.
     */
    private ICallback callback = null;
    /**
     * templateFolder is set by each constructor call from OrderLan.pathFormatos; templateFile is
     * chosen by an Imprimir* method just before leerPlantilla and resolved against that folder,
     * which also holds the logo image.
     */
    private static String templateFile, templateFolder;
    /**
     * Font size used when the DOCUMENTO line has no readable SIZE.
     */
    private static final float TEXT_SIZE = 24f;
    /**
     * defaultSize and defaultAlign are set by each DOCUMENTO line and keep their values from one
     * print to the next; before any DOCUMENTO has been read, defaultSize is 0.
     */
    private static float defaultSize;
    private static int defaultAlign;
    private static TTicket Ticket;
    /**
     * One map per distinct VAT rate with the keys base, por_iva, imp_iva, por_rec and imp_rec,
     * rebuilt by calcularDesgloseIVA on every leerPlantilla.
     */
    private static ArrayList<HashMap<String, Double>> desgloseIVA = new ArrayList<HashMap<String, Double>>();
    /**
     * Ticket line currently being rendered; LINEA_* fields and the IFNOEXTRA condition read it. It
     * is not cleared after a block, so it keeps the last line of the last DETALLE pass.
     */
    private static TLineaTicket LineaAImprimir;
    /**
     * VAT group read by IVA_* fields, set during a DESGLOSEIVA pass and left on the last group
     * afterwards.
     */
    private static HashMap<String, Double> DesgloseAImprimir;
    private static TObjetoImpresion tObjetoImpresion;
    private static String Impresion = "Impresi\u00f3n SunMi V1";
    private TNotification Notificacion;
    /**
     * Non-empty lines of the current template in file order, filled by leerPlantilla and consumed
     * by imprimirPlantilla.
     */
    private static ArrayList<String> plantilla = new ArrayList<String>();
    private static int defaultWidth = 300, defaultLevel = 25;
    /**
     * Alignment codes passed to setAlignment and returned by getAlign; getAbsXPos uses the same
     * codes to place text within a row.
     */
    private static final int ALIGNMENT_LEFT = 0; //encuadre a la izquierda
    private static final int ALIGNMENT_CENTER = 1; //encuadre centrado
    private static final int ALIGNMENT_RIGHT = 2; //encuadre a la derecha

    /**
     * Builds the service callback and records the template folder; nothing connects until
     * conectar. A failure reading OrderLan.pathFormatos is logged and leaves the static
     * templateFolder as it was.
     */
    public ImpresionSunmi() {
        try {
            callback = new ICallback.Stub() {

                @Override
                public void onRunResult(boolean success) throws RemoteException {

                }

                @Override
                public void onReturnString(String result) throws RemoteException {
                    Log.i("OrderLan", "printlength:" + result + "\n");
                }

                @Override
                public void onRaiseException(int code, String msg) throws RemoteException {
                    Log.i("OrderLan", "onRaiseException: " + msg);
                }

                @Override
                public void onPrintResult(int code, String msg) throws RemoteException {

                }
            };
            templateFolder = OrderLan.pathFormatos.getPath();
        } catch (Exception e) {
            Log.e("OrderLan", String.valueOf(e.getMessage()), e);
        }
    }

    /**
     * Creates the TObjetoImpresion kept in the static field; construction errors are logged.
     */
    public void init() {
        try {
            tObjetoImpresion = new TObjetoImpresion();
        } catch (Exception e) {
            Log.e("OrderLan", "Error en ImpresionSunmiV1:init", e);
        }
    }

    /**
     * Lets callers set the ticket read by the LCD total messages without printing; the Imprimir*
     * methods set it themselves.
     */
    public static void setTicket(TTicket TicketAux) {
        Ticket = TicketAux;
    }

    /**
     * Null until the binding completes and again after a disconnect; any call made meanwhile
     * throws and is caught by that method's own catch.
     */
    private IWoyouService woyouService;
    /**
     * Binding callbacks arrive asynchronously after bindService, so conectado turns true some time
     * after conectar has returned.
     */
    private ServiceConnection connService = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            woyouService = null;
            conectado = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            woyouService = IWoyouService.Stub.asInterface(service);
            conectado = true;
            // The display is initialised inside the connection callback, as soon as the binder is
            // available.
            LCDInit();
        }
    };

    /**
     * Starts the service and binds to it with an explicit package and action so the intent
     * resolves to the printer service; BIND_AUTO_CREATE creates it if it is not running. Both
     * calls go through OrderLan.context, and failures are only logged.
     */
    public void conectar() {
        String service = "woyou.aidlservice.jiuiv5";
        String action = "woyou.aidlservice.jiuiv5.IWoyouService";

        try {
            Intent intent = new Intent();
            intent.setPackage(service);
            intent.setAction(action);
            OrderLan.context.startService(intent);
            OrderLan.context.bindService(intent, connService, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.e("OrderLan", "Error en ImpresionSunmiV1::conectar", e);
        }
    }

    /**
     * Prints the same 40-character string at font sizes 12 through 50 in steps of 2, twenty rows
     * with a line wrap between them, after showing two lines on the display. Without a connected
     * service the first call throws and the error is logged.
     */
    public void test() {
        try {
            String documento = "1234567890123456789012345678901234567890";
            woyouService.sendLCDDoubleString("Total:\u20AC" + 999.99, "Change:\u00a5" + 999.99, null);

            woyouService.setFontSize(12f, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback);
            woyouService.setFontSize(14f, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback);
            woyouService.setFontSize(16f, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback);
            woyouService.setFontSize(18f, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback);
            woyouService.setFontSize(20f, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback);
            woyouService.setFontSize(22f, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback);
            woyouService.setFontSize(24f, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback);
            woyouService.setFontSize(26f, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback);
            woyouService.setFontSize(28f, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback);
            woyouService.setFontSize(30f, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback);
            woyouService.setFontSize(32f, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback);
            woyouService.setFontSize(34f, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback);
            woyouService.setFontSize(36f, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback);
            woyouService.setFontSize(38f, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback);
            woyouService.setFontSize(40f, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback);
            woyouService.setFontSize(42f, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback);
            woyouService.setFontSize(44f, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback);
            woyouService.setFontSize(46f, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback);
            woyouService.setFontSize(48f, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback);
            woyouService.setFontSize(50f, callback);
            woyouService.printText(documento, callback);
        } catch (Exception e) {
            Log.e("OrderLan", "Error en ImpresionSunmiV1::conectar", e);
        }
    }

    /**
     * Runs only when OrderLan.MARCA and OrderLan.MODELO match the brand and model tested here, the
     * same check every LCD method uses; it shows the connection message and then sends display
     * commands 1, 2 and 3 in that order.
     */
    public void LCDInit() {
        try {
            if (OrderLan.MARCA.toUpperCase().equals("SUNMI") && OrderLan.MODELO.toUpperCase().contains("T2MINI_S")) {
                MensajeLCD("Conectado a", "OrderL@n");
                woyouService.sendLCDCommand(1);
                woyouService.sendLCDCommand(2);
                woyouService.sendLCDCommand(3);
            }
        } catch (Exception e) {
            Log.e("OrderLan", "Error en ImpresionSunmiV1:Error inicializando LCD", e);
        }
    }

    /**
     * Shows the ticket total with two decimals on the second display line; Ticket must have been
     * set through setTicket or a print, otherwise the null access is caught and logged. A total of
     * 12.5 gives Total: 12.50 followed by the euro sign, with the decimal separator of the default
     * locale (see getValorCampo).
     */
    public void LCDMensajeTotal() {
        try {
            String sMensajeOrderLan = "OrderL@n";
            String sMensajeTotal = "Total: " + getValorCampo("TICKET_TOTAL", 2) + " \u20AC";
            MensajeLCD(sMensajeOrderLan, sMensajeTotal);
        } catch (Exception e) {
            Log.e("OrderLan", "Error en ImpresionSunmiV1::MensajeLCDTotal", e);
        }
    }

    /**
     * Shows total and change on the two display lines, both read from the static Ticket and
     * formatted with two decimals by getValorCampo.
     */
    public void LCDMensajeTotalCambio() {
        try {
            String sMensajeTotal = "Total: " + getValorCampo("TICKET_TOTAL", 2) + " \u20AC";
            String sMensajeCambio = "Cambio: " + getValorCampo("TICKET_CAMBIO", 2) + " \u20AC";

            MensajeLCD(sMensajeTotal, sMensajeCambio);
        } catch (Exception e) {
            Log.e("OrderLan", "Error en ImpresionSunmiV1::MensajeLCDTotalCambio", e);
        }
    }

    /**
     * Schedules the connection message and then LCDPowerOff for 10 seconds later. new Handler()
     * binds to the calling thread's Looper, so this must be called on a thread that has one, such
     * as the main thread; the delayed steps run there, outside this try, and rely on the catches
     * inside the methods they call.
     */
    public void LCDMensajeReset() {
        try {
            if (OrderLan.MARCA.toUpperCase().equals("SUNMI") && OrderLan.MODELO.toUpperCase().contains("T2MINI_S")) {
                int DELAY = 10000; //10 segundos
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MensajeLCD("Conectado a", "OrderL@n");
                        LCDPowerOff();
                    }
                }, DELAY);
            }
        } catch (Exception e) {
            Log.e("OrderLan", "Error en ImpresionSunmiV1::MensajeLCDReset", e);
        }
    }

    /**
     * Sends display command 3 alone, under the same device check.
     */
    public void LCDPowerOff() {
        try {
            if (OrderLan.MARCA.toUpperCase().equals("SUNMI") && OrderLan.MODELO.toUpperCase().contains("T2MINI_S")) {
                woyouService.sendLCDCommand(3);
            }
        } catch (Exception e) {
            Log.e("OrderLan", "Error en ImpresionSunmiV1::MensajeLCDReset", e);
        }
    }

    /**
     * Single-line form: passes an empty second line, which the two-line form treats as a one-line
     * message.
     */
    private void MensajeLCD(String mensaje) {
        MensajeLCD(mensaje, "");
    }

    /**
     * segundaLinea must not be null because isEmpty is called on it; a RemoteException from the
     * service is printed, and any other failure, such as a null woyouService, is logged by the
     * outer catch.
     */
    private void MensajeLCD(String primeraLinea, String segundaLinea) {
        try {
            if (OrderLan.MARCA.toUpperCase().equals("SUNMI") && OrderLan.MODELO.toUpperCase().contains("T2MINI_S")) {
                try {
                    woyouService.sendLCDCommand(2);
                    if (segundaLinea.isEmpty()) {
                        woyouService.sendLCDString(primeraLinea, null);
                    } else {
                        woyouService.sendLCDDoubleString(primeraLinea, segundaLinea, null);
                    }
                    woyouService.sendLCDDoubleString(primeraLinea, segundaLinea, null);
                } catch (
                        RemoteException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.e("OrderLan", "Error en ImpresionSunmiV1::conectar", e);
        }
    }

    /**
     * Prints with the template file stored under key_formato_defecto_ticket_borrador, falling back
     * to a fixed default name. The seller is replaced by a fresh database copy before rendering,
     * and the database is closed in finally whether or not that load succeeded.
     */
    public void ImprimirCuenta(TTicket TicketAux) {
        try {
            Ticket = TicketAux;
            try {
                // Failures while reloading data from the database are logged. Printing goes on
                // with the ticket as passed in.
                OrderLan.openDBRead();
                DSVendedor dsVendedor = new DSVendedor();
                Ticket.setVendedor(dsVendedor.loadVendedor(Ticket.getVendedor().getVendedor_()));
            } catch (Exception e) {
                Log.e("OrderLan", "Error en ImpresionSunmi::ImprimirCuenta", e);
            } finally {
                OrderLan.closeDB();
            }
            // leerPlantilla must run before imprimirPlantilla, because it fills plantilla and
            // rebuilds desgloseIVA for the ticket just stored.
            if (conectado) {
                String keyFormato = OrderLan.context.getResources().getString(R.string.key_formato_defecto_ticket_borrador);
                templateFile = OrderLan.bdPrefs.getString(keyFormato, "ticket_borrador_sunmi_6cm.fmt");
                leerPlantilla();
                imprimirPlantilla();
            } else {
                Log.d(Impresion, "No conectado en ImpresionSunmiV1");
            }
        } catch (Exception e) {
            Log.e("OrderLan", "Error en ImpresionSunmiV1::ImprimirCuenta", e);
        }
    }

    /**
     * Same sequence as ImprimirCuenta with the simplified-invoice template key, and the client is
     * reloaded too. Client and seller load in one try, so if the client load throws, the seller is
     * not reloaded and keeps the value passed in.
     */
    public void ImprimirTicket(TTicket TicketAux) {
        try {
            Ticket = TicketAux;
            try {
                OrderLan.openDBRead();
                DSCliente dsCliente = new DSCliente();
                Ticket.setCliente(dsCliente.loadCliente(Ticket.getCliente().getCliente_()));
                DSVendedor dsVendedor = new DSVendedor();
                Ticket.setVendedor(dsVendedor.loadVendedor(Ticket.getVendedor().getVendedor_()));
            } catch (Exception e) {
                Log.e("OrderLan", "Error en ImpresionSunmi::ImprimirTicket", e);
            } finally {
                OrderLan.closeDB();
            }
            if (conectado) {
                String keyFormato = OrderLan.context.getResources().getString(R.string.key_formato_defecto_factura_simplificada);
                templateFile = OrderLan.bdPrefs.getString(keyFormato, "facturasimplificada_sunmi_6cm.fmt");
                leerPlantilla();
                imprimirPlantilla();
            } else {
                Log.d(Impresion, "No conectado en ImpresionSunmiV1");
            }
        } catch (Exception e) {
            Log.e("OrderLan", "Error en ImpresionSunmiV1::ImprimirTicket", e);
        }
    }

    /**
     * Full-invoice variant: the same steps as ImprimirTicket, with the template stored under
     * key_formato_defecto_factura.
     */
    public void ImprimirFactura(TTicket TicketAux) {
        try {
            Ticket = TicketAux;
            try {
                OrderLan.openDBRead();
                DSCliente dsCliente = new DSCliente();
                Ticket.setCliente(dsCliente.loadCliente(Ticket.getCliente().getCliente_()));
                DSVendedor dsVendedor = new DSVendedor();
                Ticket.setVendedor(dsVendedor.loadVendedor(Ticket.getVendedor().getVendedor_()));
            } catch (Exception e) {
                Log.e("OrderLan", "Error en ImpresionSunmi::ImprimirFactura", e);
            } finally {
                OrderLan.closeDB();
            }
            if (conectado) {
                String keyFormato = OrderLan.context.getResources().getString(R.string.key_formato_defecto_factura);
                templateFile = OrderLan.bdPrefs.getString(keyFormato, "factura_sunmi_6cm.fmt");
                leerPlantilla();
                imprimirPlantilla();
            } else {
                Log.d(Impresion, "No conectado en ImpresionSunmiV1");
            }
        } catch (Exception e) {
            Log.e("OrderLan", "Error en ImpresionSunmiV1::ImprimirFactura", e);
        }
    }

    /**
     * Rebuilds the template and VAT groups for the static Ticket and templateFile. A missing
     * template file shows a warning dialog and leaves plantilla empty, so the following
     * imprimirPlantilla prints nothing. Any other failure, including a null Ticket in
     * calcularDesgloseIVA, is logged and also leaves plantilla empty.
     */
    private static void leerPlantilla() {
        try {
            plantilla = new ArrayList<String>();
            calcularDesgloseIVA();
            InputStream inputStream = null;
            try {
                File tplFile = new File(templateFolder, templateFile);
                if (tplFile.exists() && tplFile.isFile()) {
                    inputStream = new FileInputStream(tplFile);
                    // Reads with the platform default charset; empty lines are dropped, but lines
                    // holding only spaces are kept.
                    BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                    String line = " ";
                    while ((line = in.readLine()) != null) {
                        if (!line.equals(""))
                            plantilla.add(line);
                    }
                } else {
                    int Request = OrderLan.REQUEST_CODE_DIALOGO_AVISO;
                    String sTitulo = OrderLan.context.getResources().getString(R.string.formato_no_existe);
                    String sTexto = OrderLan.context.getResources().getString(R.string.debe_seleccionar_formato);
                    //DialogFragment para mostrar mensaje
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    // The cast requires the current activity to be a FragmentActivity; otherwise
                    // the exception reaches the outer catch and is only logged.
                    dialogFragment.show(((FragmentActivity) OrderLan.getCurrentActivity()).getSupportFragmentManager(), "Dialog");
                }
            } catch (IOException ioe) {
                Log.e("Error", ioe.getMessage());
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e("Error", e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            Log.e("OrderLan", String.valueOf(e.getMessage()), e);
        }
    }

    /**
     * Walks plantilla once and sends its text to the printer. Consecutive LINEA rows are built up
     * in textoImprimir, with fields padded into columns by colocarTexto, and are printed in one
     * call until the font size changes or a DETALLE, DESGLOSEIVA, CORTE or closing DOCUMENTO line
     * is reached. Tags are recognised by substring, so each line takes the first branch whose tag
     * it contains. Any exception, including a call before the service is connected, stops the rest
     * of the document and is logged.
     */
    private void imprimirPlantilla() {
        try {
            String linea = "", texto = "", lineaPosicion = "", textoImprimir = "";
            ArrayList<String> plantillaDetalle = new ArrayList<String>();
            ArrayList<String> plantillaDesglose = new ArrayList<String>();
            Iterator<String> iterPlantilla;
            textoImprimir = "";
            iterPlantilla = plantilla.iterator();
            // size starts from defaultSize as left by the previous print (0 before the first
            // DOCUMENTO ever read) and is set again by each LINEA or CORTE. sizeAux is the size of
            // the LINEA whose text is still pending, and flagImprimir records that such a LINEA
            // exists.
            float sizeAux = -1, size = defaultSize;
            boolean flagImprimir = false;
            while (iterPlantilla.hasNext()) {
                linea = iterPlantilla.next();
                // DOCUMENTO sets the alignment used by every printText call and the size used by
                // LINEA and CORTE lines that have no SIZE.
                if (linea.contains("<DOCUMENTO")) {
                    //alineamos el documento y ajustamos tamano defecto de texto
                    defaultAlign = getAlign(linea, ImpresionSunmi.ALIGNMENT_LEFT);
                    defaultSize = getSize(linea, TEXT_SIZE);
                } else if (linea.contains("<LINEA") && controlImpresion(linea)) {
                    size = getSize(linea, defaultSize);
                    //Imprimimos a surco el texto actual
                    if (flagImprimir && size != sizeAux) {
                        woyouService.setAlignment(defaultAlign, callback);
                        woyouService.setFontSize(sizeAux, callback);
                        woyouService.printText(textoImprimir, callback);
                        textoImprimir = "";
                    }
                    // Reads the fields of this LINEA up to its closing tag. linea is left on the
                    // "</LINEA" line, so the check at the end of the outer loop adds the row's
                    // newline; a DETALLE or DESGLOSEIVA block leaves the loop on its own tag.
                    while (iterPlantilla.hasNext() && !linea.contains("</LINEA")) {
                        lineaPosicion = linea = iterPlantilla.next();
                        texto = "";
                        //Linea normal con GRUPO o campo normal
                        if (linea.contains("<GRUPO")) {
                            // A GRUPO joins the text of its DATO and ETIQUETA lines with nothing
                            // between them and places the result once, using X and ALIGN from the
                            // GRUPO line itself.
                            while (iterPlantilla.hasNext() && !linea.contains("</GRUPO>")) {
                                linea = iterPlantilla.next();
                                texto = generarTexto(linea, texto);
                            }
                            textoImprimir = colocarTexto(lineaPosicion, texto, textoImprimir);
                        } else if (linea.contains("<DETALLE")) {
                            // Pending rows are printed at sizeAux, the size of the earlier LINEA,
                            // before the block; textoImprimir is then overwritten by the block's
                            // text.
                            if (!textoImprimir.isEmpty()) {
                                woyouService.setAlignment(defaultAlign, callback);
                                woyouService.setFontSize(sizeAux, callback);
                                woyouService.printText(textoImprimir, callback);
                            }
                            // Collects the block from its DETALLE line through the closing
                            // </LINEA, so imprimirDetalleDocumento receives the whole block and
                            // can repeat it for every ticket line.
                            String lineaDetalle = linea;
                            plantillaDetalle = new ArrayList<String>();
                            plantillaDetalle.add(linea);
                            while (iterPlantilla.hasNext() && !lineaDetalle.contains("</LINEA")) {
                                lineaDetalle = iterPlantilla.next();
                                plantillaDetalle.add(lineaDetalle);
                            }
                            textoImprimir = imprimirDetalleDocumento(plantillaDetalle);
                            woyouService.setAlignment(defaultAlign, callback);
                            woyouService.setFontSize(size, callback);
                            woyouService.printText(textoImprimir, callback);
                            textoImprimir = "";
                            // The block has consumed its </LINEA; leave this LINEA so the next
                            // template line is read by the outer loop. Each ticket line already
                            // ended with "\n", so no newline is added for the LINEA.
                            break;
                        } else if (linea.contains("<DESGLOSEIVA")) {
                            // Flushes pending text as DETALLE does; the collected block is then
                            // repeated once for each VAT group in desgloseIVA.
                            if (!textoImprimir.isEmpty()) {
                                woyouService.setAlignment(defaultAlign, callback);
                                woyouService.setFontSize(sizeAux, callback);
                                woyouService.printText(textoImprimir, callback);
                            }
                            String lineaDesglose = linea;
                            plantillaDesglose = new ArrayList<String>();
                            plantillaDesglose.add(linea);
                            while (iterPlantilla.hasNext() && !lineaDesglose.contains("</LINEA")) {
                                lineaDesglose = iterPlantilla.next();
                                plantillaDesglose.add(lineaDesglose);
                            }
                            textoImprimir = imprimirDesgloseIvaDocumento(plantillaDesglose);
                            woyouService.setAlignment(defaultAlign, callback);
                            woyouService.setFontSize(size, callback);
                            woyouService.printText(textoImprimir, callback);
                            textoImprimir = "";
                            break;
                        } else {
                            // The field is read here without the MAXCHAR cut of getTextoAMostrar.
                            // For longer text, the first maxchar characters go
                            // at the field's position. With MAXLINES, up to that many further
                            // chunks follow, each placed at the same position and ended with "\n".
                            // Without MAXLINES the remainder is dropped. Example: maxchar 10, 25
                            // characters and MAXLINES="2" give chunks of 10, 10 and 5.
                            texto = generarTexto(linea.replaceAll("MAXCHAR=\"[^\"]*\"", "MAXCHAR=\"0\""), texto);
                            //Si el texto supera MAXCHAR se parte en varias lineas, hasta MAXLINES
                            int maxchar = getMaxChar(linea);
                            // getMaxChar falls back to 1000 when MAXCHAR cannot be read, so a
                            // field without that attribute is split only past 1000 characters.
                            if (maxchar > 0 && texto.length() > maxchar) {
                                String textoAux = texto.substring(0, maxchar);
                                textoImprimir = colocarTexto(lineaPosicion, textoAux, textoImprimir);
                                texto = texto.substring(maxchar, texto.length());
                                if (linea.contains("MAXLINES") && texto.length() > 0) {
                                    int maxlines = getMaxLines(linea);
                                    // Closes the row of the first chunk; each later chunk starts a
                                    // fresh row, where colocarTexto pads it to the same column as
                                    // the first.
                                    textoImprimir += "\n";
                                    for (int lineasImpresas = 1; lineasImpresas <= maxlines && texto.length() > 0; lineasImpresas++) {
                                        if (texto.length() > maxchar) {
                                            String textoAux1 = texto.substring(0, maxchar);
                                            textoImprimir = colocarTexto(lineaPosicion, textoAux1, textoImprimir);
                                            textoImprimir += "\n";
                                            texto = texto.substring(maxchar, texto.length());
                                        } else {
                                            String textoAux1 = texto.substring(0, texto.length());
                                            textoImprimir = colocarTexto(lineaPosicion, textoAux1, textoImprimir);
                                            textoImprimir += "\n";
                                            texto = "";
                                        }
                                    }
                                }
                            } else
                                textoImprimir = colocarTexto(lineaPosicion, texto, textoImprimir);
                        }
                    }
                    // Reached when the field loop ends or after a block's break: this LINEA's size
                    // becomes the size of the pending text.
                    sizeAux = size;
                    flagImprimir = true;
                } else if (linea.contains("<LOGO")) {
                    int id = -1;
                    try {
                        id = Integer.valueOf(getLabel(linea));
                    } catch (Exception e) {
                        Log.e("OrderLan", "Error en ImpresionBixolonBT::imprimiendo logo", e);
                    }
                    if (id >= 0) {
                        String sImgLogo = OrderLan.bdPrefs.getString(OrderLan.context.getResources().getString(R.string.key_formato_logo), "logo.jpg");
                        File logoFile = new File(templateFolder + File.separator + sImgLogo);
                        if (logoFile.exists() && logoFile.isFile()) {
                            ByteArrayOutputStream streamLogo = new ByteArrayOutputStream();
                            Bitmap bitmap = BitmapFactory.decodeFile(templateFolder + File.separator + sImgLogo);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, streamLogo);
                            woyouService.printBitmap(bitmap, callback);
                        }
                    }
                } else if (linea.contains("<CORTE") && controlImpresion(linea)) {
                    size = getSize(linea, defaultSize);
                    if (!textoImprimir.isEmpty()) {
                        woyouService.setAlignment(defaultAlign, callback);
                        woyouService.setFontSize(sizeAux, callback);
                        woyouService.printText(textoImprimir, callback);
                        textoImprimir = "";
                    }
                    byte[] cut = new byte[]{0x1D, 0x56, 0x42, 0x00};
                    woyouService.sendRAWData(cut, null);
                } else if (linea.contains("</DOCUMENTO>")) {
                    woyouService.setAlignment(defaultAlign, callback);
                    woyouService.setFontSize(size, callback);
                    woyouService.printText(textoImprimir, callback);
                }
                // The condition is read from the closing line only, not from the opening LINEA it
                // matches.
                if (linea.contains("</LINEA")) {
                    if (controlImpresion(linea)) {
                        textoImprimir += "\n";
                    }
                }
            }
        } catch (Exception e) {
            Log.e("OrderLan", "Error en ImpresionBixolon::imprimirPlantilla", e);
        }
    }

    /**
     * Renders the DETALLE block once per ticket line, in list order, setting LineaAImprimir so
     * LINEA_* fields and IFNOEXTRA read that line. DATO fields are always placed, ETIQUETA fields
     * only when their condition holds. With IFNOEXTRA on the closing DETALLE tag, an extra line
     * gets no newline and the next ticket line continues on the same row. An error stops the loop
     * and returns the text built so far.
     */
    private String imprimirDetalleDocumento(ArrayList<String> detalle) {
        String sTextoImprimir = "";
        try {
            Iterator<TLineaTicket> lineasTicket = Ticket.getLineas().iterator();
            while (lineasTicket.hasNext()) {
                LineaAImprimir = lineasTicket.next();
                Iterator<String> iterDetalle = detalle.iterator();
                String lineaDetalle = "";
                while (iterDetalle.hasNext()) {
                    lineaDetalle = iterDetalle.next();
                    if (lineaDetalle.contains("<DETALLE") && controlImpresion(lineaDetalle)) {
                        // Only a size is read here and then discarded; the whole block prints at
                        // the size of its LINEA.
                        getSize(lineaDetalle, defaultSize);
                    } else if (lineaDetalle.contains("</DETALLE") && controlImpresion(lineaDetalle)) {
                        sTextoImprimir += "\n";
                    } else if (lineaDetalle.contains("<DATO") || (lineaDetalle.contains("<ETIQUETA") && controlImpresion(lineaDetalle))) {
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
     * Same pattern for VAT groups: one pass over the block per entry in desgloseIVA, with
     * DesgloseAImprimir set for IVA_* fields. No conditions are checked, and only a closing tag
     * written exactly </DESGLOSEIVA> ends a group's row. An empty desgloseIVA, such as for a
     * ticket whose lines are all at 0%, gives empty text.
     */
    private String imprimirDesgloseIvaDocumento(ArrayList<String> plantillaDesglose) {
        String sTextoImprimir = "";
        try {
            Iterator<HashMap<String, Double>> iterDesgloses = desgloseIVA.iterator();
            while (iterDesgloses.hasNext()) {
                DesgloseAImprimir = iterDesgloses.next();
                Iterator<String> iterPlantillaDesglose = plantillaDesglose.iterator();
                while (iterPlantillaDesglose.hasNext()) {
                    String lineaDetalle = iterPlantillaDesglose.next();
                    if (lineaDetalle.contains("<DESGLOSEIVA")) {
                        getSize(lineaDetalle, defaultSize);
                    } else if (lineaDetalle.contains("</DESGLOSEIVA>")) {
                        sTextoImprimir += "\n";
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
     * Prints each field of a TOTALES block as soon as it is formatted, using the SIZE and ALIGN of
     * that field's own line with defaultSize and defaultAlign as fallbacks. lineaImprimirTotal
     * holds the current row so far, so the next field is padded relative to it; </LINEA> prints a
     * newline and starts a new row. The documento argument is returned unchanged.
     */
    private String imprimirTotalesDocumento(ArrayList<String> plantillaTotales, String documento) {
        String lineaPlantillaTotales = "";
        String lineaImprimirTotal = "";
        try {
            Iterator<String> iterPlantillaTotales = plantillaTotales.iterator();
            float size = defaultSize;
            while (iterPlantillaTotales.hasNext()) {
                lineaPlantillaTotales = iterPlantillaTotales.next();
                size = getSize(lineaPlantillaTotales, defaultSize);
                int align = getAlign(lineaPlantillaTotales, defaultAlign);
                // Opening LINEA, opening TOTALES and closing TOTALES lines produce no output;
                // these tests come first, and </LINEA> contains none of these substrings, so it
                // still reaches its own branch.
                if (lineaPlantillaTotales.contains("<LINEA") || lineaPlantillaTotales.contains("<TOTALES") || lineaPlantillaTotales.contains("/TOTALES>")) {
                    continue;
                } else if (lineaPlantillaTotales.contains("</LINEA>")) {
                    woyouService.setAlignment(align, callback);
                    woyouService.setFontSize(size, callback);
                    woyouService.printText("\n", callback);
                    lineaImprimirTotal = "";
                } else {
                    String textoCampo = getTextoAMostrar(lineaPlantillaTotales);
                    String lineaImprimirCampo = colocarTextoRelativo(lineaPlantillaTotales, textoCampo, lineaImprimirTotal);
                    lineaImprimirTotal += lineaImprimirCampo;
                    woyouService.setAlignment(align, callback);
                    woyouService.setFontSize(size, callback);
                    woyouService.printText(lineaImprimirCampo, callback);
                }
            }
        } catch (Exception e) {
            Log.e("OrderLan", String.valueOf(e.getMessage()), e);
        }
        return documento;
    }

    /**
     * Appends textoAux to documentoAux so it starts at the column getAbsXPos derives from the
     * template line. Columns are 1-based on the last row: an empty row counts as column 1, and
     * after a newline the length is measured from it. Example: the row abc (next column 4) with a
     * left-aligned X of 10 gets 6 spaces, so the text starts at column 10. If the row already
     * reaches past that column, no spaces are added and the text follows directly.
     */
    private String colocarTexto(String linea, String textoAux, String documentoAux) {
        String texto = textoAux;
        String documento = documentoAux;
        try {
            int posicion = getAbsXPos(linea, texto);
            int ultRetorno = documento.lastIndexOf("\n");
            int tamUltLinea = documento.length();
            if (ultRetorno != -1)
                tamUltLinea = documento.length() - ultRetorno;
            else tamUltLinea++;
            int espaciosNecesarios = posicion - tamUltLinea;
            documento = anadirEspacios(espaciosNecesarios, documento);
            documento = documento + texto;
        } catch (Exception e) {
            Log.e("OrderLan", String.valueOf(e.getMessage()), e);
        }
        return documento;
    }

    /**
     * Returns only the padded field, not the whole row. Unlike colocarTexto the position is
     * 0-based against the row's length: with an empty row and X of 5 it gives 5 leading spaces
     * where colocarTexto would give 4.
     */
    private String colocarTextoRelativo(String linea, String texto, String lineaImprimirTotal) {
        String textoSalida = "";
        try {
            int posicion = getAbsXPos(linea, texto);
            textoSalida = anadirEspacios(posicion - lineaImprimirTotal.length(), "");
            textoSalida = textoSalida + texto;
        } catch (Exception e) {
            Log.e("OrderLan", "Error en ImpresionSunmiV1::colocarTextoRelativo", e);
        }
        return textoSalida;
    }

    /**
     * Groups the ticket's lines by exact VAT rate, skipping lines at rate 0, and sums base,
     * imp_iva and imp_rec per rate; por_rec comes from the first line of each rate. A matched
     * group is removed and re-added, so it moves to the end: rates 10, 21, 10 in line order give
     * the list [21, 10].
     */
    private static void calcularDesgloseIVA() {
        desgloseIVA = new ArrayList<HashMap<String, Double>>();
        DecimalFormat doble2dec = OrderLan.doble2dec;
        Iterator<TLineaTicket> lineasTicket = Ticket.getLineas().iterator();
        while (lineasTicket.hasNext()) {
            boolean añadido = false;
            TLineaTicket lineaTicket = lineasTicket.next();
            Double ivaLinea = lineaTicket.getPor_iva();
            if (ivaLinea != 0) {
                for (int i = 0; i < desgloseIVA.size(); i++) {
                    HashMap<String, Double> tipo = desgloseIVA.get(i);
                    Double iva = tipo.get("por_iva");
                    if (ivaLinea.equals(iva)) {
                        // The removal inside the indexed loop is followed at once by break, so the
                        // shifted indexes are never read.
                        desgloseIVA.remove(tipo);
                        añadido = true;
                        double base = tipo.get("base");
                        double imp_iva = tipo.get("imp_iva");
                        double imp_rec = tipo.get("imp_rec");
                        tipo.put("base", base + lineaTicket.getBase());
                        tipo.put("imp_iva", imp_iva + lineaTicket.getImp_iva());
                        tipo.put("imp_rec", (lineaTicket.getImp_rec() + imp_rec));
                        desgloseIVA.add(tipo);
                        break;
                    }
                }
                if (!añadido) {
                    HashMap<String, Double> tipo = new HashMap<String, Double>();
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
     * Appends the text of a DATO or ETIQUETA line to textoAux; any other line, such as </GRUPO>,
     * leaves it unchanged. Errors are logged and the text so far is returned.
     */
    private String generarTexto(String linea, String textoAux) {
        String textoGrupo = textoAux;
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
     * ETIQUETA wins when a line contains both tags, and a line with neither gives an empty string.
     * The text is cut to MAXCHAR, then the accented vowels á, é, í, ó and ú in both cases are
     * replaced by plain ones; other characters, such as ñ, pass through unchanged.
     */
    private static String getTextoAMostrar(String line) {
        String texto = "";
        if (line.contains("<ETIQUETA"))
            texto += getLabel(line);
        else if (line.contains("<DATO"))
            texto += getData(line);
        int maxChar = getMaxChar(line);
        if (maxChar > 0 && texto.length() > maxChar)
            texto = texto.substring(0, maxChar);
        return texto.replaceAll("á", "a").replaceAll("é", "e").replaceAll("í", "i").replaceAll("ó", "o").replaceAll("ú", "u").replaceAll("Á", "A").replaceAll("É", "E").replaceAll("Í", "I").replaceAll("Ó", "O").replaceAll("Ú", "U");
    }

    /**
     * Returns 1 when the MAXLINES value cannot be parsed; it is only called for lines that contain
     * MAXLINES, and it counts the chunks printed after the first.
     */
    private int getMaxLines(String line) {
        int lines = 1;
        try {
            int ini = line.indexOf("MAXLINES=\"") + 10;
            int fin = line.indexOf("\"", ini);
            try {
                lines = Integer.valueOf(line.substring(ini, fin));
            } catch (Exception e) {
            }
        } catch (Exception e) {
            Log.e("OrderLan", String.valueOf(e.getMessage()), e);
        }
        return lines;
    }

    /**
     * Returns the LINK attribute, or an empty string when it is absent; ini must be positive, so
     * an indexOf result of -1 never reaches substring.
     */
    private static String getLink(String line) {
        String link = "";
        int ini = line.indexOf("LINK=\"");
        int fin = line.indexOf("\"", ini + 6);
        if (ini > 0) {
            try {
                link = line.substring(ini + 6, fin);
            } catch (Exception e) {
            }
        }
        return link;
    }

    /**
     * Returns the SYMBOL attribute, which getData appends right after the formatted value: a value
     * of 12.50 with SYMBOL="EUR" gives 12.50EUR. An absent attribute gives an empty string.
     */
    private static String getSymbol(String line) {
        String sym = "";
        int ini = line.indexOf("SYMBOL=\"");
        int fin = line.indexOf("\"", ini + 8);
        if (ini > 0) {
            try {
                sym = line.substring(ini + 8, fin);
            } catch (Exception e) {
            }
        }
        return sym;
    }

    /**
     * Formats the field named by VALUE through getValorCampo, using DECIMAL (-1 when unreadable)
     * and appending SYMBOL. VALUE is extracted before the try, so a line without a readable VALUE
     * throws to the caller; an unknown field name gives just the symbol.
     */
    private static String getData(String linea) {
        String dato = "";
        int ini = linea.indexOf("VALUE=\"") + 7;
        int fin = linea.indexOf("\"", ini);
        String campo = linea.substring(ini, fin);
        try {
            int dec = getDecimals(linea);
            String symbol = getSymbol(linea);
            dato = getValorCampo(campo, dec);
            dato += symbol;
            // LineaAImprimir keeps the last detail line after a DETALLE block. Only LINEA_*
            // fields are hidden or indented by one space according to that line. If
            // LineaAImprimir is null, the exception is caught and the value plus symbol is
            // returned unchanged.
            if (campo.startsWith("LINEA_") && LineaAImprimir.isExtra())
                if (getHideExtra(linea))
                    dato = "";
                else dato = " " + dato;
            if (campo.startsWith("LINEA_") && LineaAImprimir.isParteDeMenu())
                if (getHideParteMenu(linea))
                    dato = "";
                else dato = " " + dato;
        } catch (Exception e) {
        }

        return dato;
    }

    /**
     * Only CENTER, LEFT and RIGHT are recognised; anything else keeps the given default. When
     * ALIGN is absent, indexOf returns -1 and reading starts at offset 6 of the line, which
     * normally fails to match and so also keeps the default.
     */
    private static int getAlign(String line, int defaultAlign) {
        int align = defaultAlign;
        int ini = line.indexOf("ALIGN=\"") + 7;
        int fin = line.indexOf("\"", ini);
        try {
            String alineacion = line.substring(ini, fin);
            if (alineacion.equals("CENTER"))
                align = ImpresionSunmi.ALIGNMENT_CENTER;
            else if (alineacion.equals("LEFT"))
                align = ImpresionSunmi.ALIGNMENT_LEFT;
            else if (alineacion.equals("RIGHT"))
                align = ImpresionSunmi.ALIGNMENT_RIGHT;
        } catch (Exception e) {
        }
        return align;
    }

    /**
     * Parses SIZE as a decimal, so both 28 and 28.5 are accepted; an unparsable value keeps
     * defaultSize.
     */
    private static float getSize(String line, float defaultSize) {
        float size = defaultSize;
        int ini = line.indexOf("SIZE=\"") + 6;
        int fin = line.indexOf("\"", ini);
        try {
            String tamano = line.substring(ini, fin);
            size = Double.valueOf(tamano).floatValue();
        } catch (Exception e) {
        }
        return size;
    }

    /**
     * Reads WIDTH as an integer, or returns defaultWidth when it cannot be parsed.
     */
    private static int getBMPWidth(String line, int defaultWidth) {
        int iWidth;
        int ini = line.indexOf("WIDTH=\"") + 7;
        int fin = line.indexOf("\"", ini);
        try {
            String sWidth = line.substring(ini, fin);
            iWidth = Integer.valueOf(sWidth);
        } catch (Exception e) {
            iWidth = defaultWidth;
        }
        return iWidth;
    }

    /**
     * Turns X into the column where the text starts, according to ALIGN (LEFT if absent): with
     * RIGHT, X is the column just past the text's end, and with CENTER the text starts half its
     * length, rounded down, before X. Example: X of 32 and the text 12.50 give 27 for RIGHT and 30
     * for CENTER.
     */
    private static int getAbsXPos(String linea, String texto) {
        int absX;
        int x = getX(linea);
        absX = x;
        int align = getAlign(linea, ImpresionSunmi.ALIGNMENT_LEFT);
        switch (align) {
            case ImpresionSunmi.ALIGNMENT_RIGHT:
                absX = x - texto.length();
                break;
            case ImpresionSunmi.ALIGNMENT_CENTER:
                absX = x - texto.length() / 2;
                break;
            case ImpresionSunmi.ALIGNMENT_LEFT:
                absX = x;
                break;
        }
        return absX;
    }

    /**
     * Returns -1 when DECIMAL cannot be parsed; getValorCampo then keeps its initial two-decimal
     * format.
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
     * indexOf finds the first X=" anywhere in the line. When it cannot be parsed, 0 is returned,
     * which gives no padding in colocarTexto, so the text follows whatever is already on the row.
     */
    private static int getX(String line) {
        int x = 0;
        int ini = line.indexOf("X=\"") + 3;
        int fin = line.indexOf("\"", ini);
        try {
            x = Integer.valueOf(line.substring(ini, fin));
        } catch (Exception e) {
        }
        return x;
    }

    /**
     * Parsed like getX, but a parse failure shows a Toast with the error and returns 0.
     */
    private static int getY(String line) {
        int y = 0;
        int ini = line.indexOf("Y=\"") + 3;
        int fin = line.indexOf("\"", ini);
        try {
            y = Integer.valueOf(line.substring(ini, fin));
        } catch (Exception e) {
            Toast.makeText(OrderLan.context, "Error en formato getY:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return y;
    }

    /**
     * Reads W the same way, with a Toast on a parse failure and 0 as the result.
     */
    private static int getW(String line) {
        int w = 0;
        int ini = line.indexOf("W=\"") + 3;
        int fin = line.indexOf("\"", ini);
        try {
            w = Integer.valueOf(line.substring(ini, fin));
        } catch (Exception e) {
            Toast.makeText(OrderLan.context, "Error en formato getW:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return w;
    }

    /**
     * Returns 1000 when MAXCHAR cannot be parsed. A value of 0 or less turns off the cut in
     * getTextoAMostrar; imprimirPlantilla relies on this by rewriting the attribute to 0.
     */
    private static int getMaxChar(String line) {
        int ch = 1000;
        int ini = line.indexOf("MAXCHAR=\"") + 9;
        int fin = line.indexOf("\"", ini);
        try {
            ch = Integer.valueOf(line.substring(ini, fin));
        } catch (Exception e) {
        }
        return ch;
    }

    /**
     * True when the HIDE value contains EXTRA in any case, for example HIDE="extra,menu". The
     * substring is taken before the try, so an unreadable HIDE throws to getData, which then
     * returns the value formatted up to that point.
     */
    private static boolean getHideExtra(String line) {
        boolean bHide = false;
        int ini = line.indexOf("HIDE=\"") + 6;
        int fin = line.indexOf("\"", ini);
        String campo = line.substring(ini, fin);
        try {
            bHide = campo.toUpperCase().contains("EXTRA");
        } catch (Exception e) {
        }
        return bHide;
    }

    /**
     * Same test for MENU; both methods read the one HIDE attribute, so a single value can list
     * both.
     */
    private static boolean getHideParteMenu(String line) {
        boolean bHide = false;
        int ini = line.indexOf("HIDE=\"") + 6;
        int fin = line.indexOf("\"", ini);
        String campo = line.substring(ini, fin);
        try {
            bHide = campo.toUpperCase().contains("MENU");
        } catch (Exception e) {
        }
        return bHide;
    }

    /**
     * A count of zero or less adds nothing, so text is never moved left of the current end.
     */
    private static String anadirEspacios(int espacios, String textoAux) {
        String texto = textoAux;
        for (int i = 0; i < espacios; i++)
            texto = texto + " ";
        return texto;
    }

    /**
     * Returns the VALUE attribute as written, used as literal label text and as the LOGO number;
     * with no fallback, an unreadable VALUE throws to the caller.
     */
    private static String getLabel(String line) {
        int ini = line.indexOf("VALUE=\"") + 7;
        int fin = line.indexOf("\"", ini);
        String etiqueta = line.substring(ini, fin);
        return etiqueta;
    }

    /**
     * Maps a template field name to its text. SERIE_*, CLIENTE_*, TICKET_*, VENDEDOR_NOMBRE and
     * FECHA_CIERRE read the static Ticket, LINEA_* read LineaAImprimir and IVA_* read
     * DesgloseAImprimir, so those two must have been set by a DETALLE or DESGLOSEIVA pass. An
     * unknown name gives an empty string.
     */
    private static String getValorCampo(String campo, int dec) {
        String dato = "";
        // The us symbols are set only on this first format; DECIMAL 0 to 4 each replace it with a
        // format for the default locale, so only other values, such as -1 for no DECIMAL, keep
        // them. There is no grouping: 1234.5 with two decimals prints 1234.50, or 1234,50 where
        // the default locale uses a comma.
        DecimalFormat df = new DecimalFormat("######0.00");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(new Locale("us"));
        df.setDecimalFormatSymbols(dfs);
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
            default:
                break;
        }
        // Numbers are zero-padded: series 7 gives 07 and ticket 42 gives 00042. LINEA_TOTAL is
        // base plus imp_iva for normal lines but the price for extras, TICKET_BASE is base minus
        // imp_dto, and TICKET_ENTREGADO adds cash, card and account, so 20, 5 and 0 give 25.00
        // with two decimals.
        if (campo.equals("SERIE_NOMBRE_COMERCIAL"))
            dato = Ticket.getSerie().getNombre_comercial();
        else if (campo.equals("SERIE_NOMBRE_FISCAL"))
            dato = Ticket.getSerie().getNombre_fiscal();
        else if (campo.equals("SERIE_DIRECCION"))
            dato = Ticket.getSerie().getDireccion();
        else if (campo.equals("SERIE_POBLACION"))
            dato = Ticket.getSerie().getPoblacion();
        else if (campo.equals("SERIE_PROVINCIA"))
            dato = Ticket.getSerie().getProvincia().getNombre();
        else if (campo.equals("SERIE_CP"))
            dato = Ticket.getSerie().getCpostal();
        else if (campo.equals("SERIE_TELEFONO1"))
            dato = Ticket.getSerie().getTelefono1();
        else if (campo.equals("SERIE_TELEFONO2"))
            dato = Ticket.getSerie().getTelefono2();
        else if (campo.equals("SERIE_NIF"))
            dato = Ticket.getSerie().getNif();
        else if (campo.equals("SERIE_NUMERO"))
            dato = String.format("%02d", Ticket.getSerie().getSerie_());
        else if (campo.equals("SERIE_REGMERCANTIL"))
            dato = Ticket.getSerie().getReg_mercantil();
        else if (campo.equals("CLIENTE_NOMBRE_FISCAL"))
            dato = Ticket.getCliente().getNombre();
        else if (campo.equals("CLIENTE_NOMBRE_COMERCIAL"))
            dato = Ticket.getCliente().getNomcomercial();
        else if (campo.equals("CLIENTE_DIRECCION"))
            dato = Ticket.getCliente().getDireccion();
        else if (campo.equals("CLIENTE_POBLACION"))
            dato = Ticket.getCliente().getPoblacion();
        else if (campo.equals("CLIENTE_PROVINCIA"))
            dato = Ticket.getCliente().getProvincia().getNombre();
        else if (campo.equals("CLIENTE_CP"))
            dato = Ticket.getCliente().getCpostal();
        else if (campo.equals("CLIENTE_NIF"))
            dato = Ticket.getCliente().getNif();
        else if (campo.equals("TICKET_NUMERO"))
            dato = String.format("%05d", Ticket.getTicket_());
        else if (campo.equals("TIPO_LOCALIZADOR"))
            dato = Ticket.getTipoLocalizador();
        else if (campo.equals("LOCALIZADOR"))
            dato = Ticket.getLocalizador_();
        else if (campo.equals("DESCRIPCION_LOCALIZADOR"))
            dato = Ticket.getDescripcionLocalizador();
        else if (campo.equals("FECHA_CIERRE"))
            dato = OrderLan.datetimeFormat.format(Ticket.getFechaCierre());
        else if (campo.equals("VENDEDOR_NOMBRE"))
            dato = Ticket.getVendedor().getNombre();
        else if (campo.equals("LINEA_CONCEPTO"))
            dato = LineaAImprimir.getConcepto();
        else if (campo.equals("LINEA_CANTIDAD"))
            dato = df.format(LineaAImprimir.getCantidad());
        else if (campo.equals("LINEA_PRECIO"))
            dato = df.format(LineaAImprimir.getPrecio());
        else if (campo.equals("LINEA_BASE"))
            dato = df.format(LineaAImprimir.getBase());
        else if (campo.equals("LINEA_TOTAL"))
            if (!LineaAImprimir.isExtra())
                dato = df.format(LineaAImprimir.getBase() + LineaAImprimir.getImp_iva());
            else dato = df.format(LineaAImprimir.getPrecio());
        else if (campo.equals("LINEA_POR_DTO"))
            dato = df.format(LineaAImprimir.getPor_dto());
        else if (campo.equals("LINEA_IMP_DTO"))
            dato = df.format(LineaAImprimir.getImp_dto());
        else if (campo.equals("LINEA_POR_IVA"))
            dato = df.format(LineaAImprimir.getPor_iva());
        else if (campo.equals("LINEA_IMP_IVA"))
            dato = df.format(LineaAImprimir.getImp_iva());
        else if (campo.equals("TICKET_SUBTOTAL"))
            dato = df.format(Ticket.getBase());
        else if (campo.equals("TICKET_POR_DTO"))
            dato = df.format(Ticket.getPor_dto());
        else if (campo.equals("TICKET_BASE"))
            dato = df.format(Ticket.getBase() - Ticket.getImp_dto());
        else if (campo.equals("TICKET_IMP_DTO"))
            dato = df.format(Ticket.getImp_dto());
        else if (campo.equals("TICKET_IMP_IVA"))
            dato = df.format(Ticket.getImp_iva());
        else if (campo.equals("TICKET_IMP_REC"))
            dato = df.format(Ticket.getImp_rec());
        else if (campo.equals("TICKET_TOTAL"))
            dato = df.format(Ticket.getTotal());
        else if (campo.equals("TICKET_CONTADO"))
            dato = df.format(Ticket.getContado());
        else if (campo.equals("TICKET_CUENTA"))
            dato = df.format(Ticket.getCuenta());
        else if (campo.equals("TICKET_TARJETA"))
            dato = df.format(Ticket.getTarjeta());
        else if (campo.equals("TICKET_CAMBIO"))
            dato = df.format(Ticket.getCambio());
        else if (campo.equals("TICKET_ENTREGADO"))
            dato = df.format(Ticket.getContado() + Ticket.getTarjeta() + Ticket.getCuenta());
        else if (campo.equals("IVA_BASE"))
            dato = df.format(DesgloseAImprimir.get("base"));
        else if (campo.equals("IVA_POR_IVA"))
            dato = df.format(DesgloseAImprimir.get("por_iva"));
        else if (campo.equals("IVA_IMP_IVA"))
            dato = df.format(DesgloseAImprimir.get("imp_iva"));
        else if (campo.equals("IVA_POR_REC"))
            dato = df.format(DesgloseAImprimir.get("por_rec"));
        else if (campo.equals("IVA_IMP_REC"))
            dato = df.format(DesgloseAImprimir.get("imp_rec"));

        return dato;
    }

    /**
     * Returns false for a line containing IFNCLICON when the ticket's client is
     * OrderLan.CLIENTE_CONTADO, or for a line containing IFNOEXTRA when LineaAImprimir is an
     * extra; every other line prints. IFNCLICON is checked first, so a line with both never tests
     * IFNOEXTRA, and IFNOEXTRA needs LineaAImprimir set or the null access throws to the caller.
     */
    private static boolean controlImpresion(String linea) {
        boolean hayQueImprimir = true;
        if (linea.contains("IFNCLICON")) {
            if (Ticket.getCliente().getCliente_() == OrderLan.CLIENTE_CONTADO) {
                hayQueImprimir = false;
            }
        } else if (linea.contains("IFNOEXTRA") && LineaAImprimir.isExtra()) {
            hayQueImprimir = false;
        }
        return hayQueImprimir;
    }

}
