/*
 * Prints a ticket, a bill or an invoice on a Bixolon printer through BixolonPrinter, driven by a
 * text template of tag lines (DOCUMENTO, LINEA, GRUPO, DETALLE, DESGLOSEIVA, LOGO, DATO, ETIQUETA)
 * read from the formats folder. Each public Imprimir method stores the ticket in static state and
 * reloads the seller, and also the client where it does so, from the database. If the handler has
 * marked the printer connected, it loads the template and walks it, placing each field at
 * coordinates computed from its attributes. The static fields Ticket, LineaAImprimir,
 * DesgloseAImprimir, plantilla and desgloseIVA carry the record being printed into the attribute
 * parsers and the field lookup, so one print must finish before the next starts. The handler turns
 * printer callbacks into notifications, toasts and the conectado flag, so the constructor must run
 * before conectar, and conectar before any print.
 */
package com.galriren.impresion;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bixolon.printer.BixolonPrinter;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TClienteLigero;
import com.galriren.clases.TLineaTicket;
import com.galriren.clases.TTicket;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSVendedor;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.notifications.TNotification;
import com.galriren.orderlan.R;

import java.io.BufferedReader;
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

public class ImpresionBixolon {
    final static String R400= "SPP-R4";
    final static String R300 = "SPP-R3";
    final static int REQUEST_CODE_SELECT_FIRMWARE = 0x7fffffff;
    final static int RESULT_CODE_SELECT_FIRMWARE = 0x7ffffffe;
    /**
     * Private message codes posted to mHandler's own queue: the handler shows a start or end toast
     * for them, and a read result with arg1 11 posts the end code.
     */
    static final int MESSAGE_START_WORK = 0x7ffffffd;
    static final int MESSAGE_END_WORK = 0x7ffffffc;
    /**
     * Static, so every static print helper uses it; each new ImpresionBixolon replaces it with a
     * fresh printer object bound to that instance's handler.
     */
    private static BixolonPrinter mBixolonPrinter;

    /**
     * Set only by the handler's state-change messages; the three print methods read it to decide
     * between printing and building a new instance.
     */
    public static boolean conectado = false;
    /**
     * Receives a new instance when a print is asked for while not connected; building it replaces
     * mBixolonPrinter and templateFolder.
     */
    private static ImpresionBixolon Bixolon;
    /**
     * Template file name, chosen from preferences by the print method and read by leerPlantilla
     * together with templateFolder.
     */
    private static String templateFile;
    private static String templateFolder;
    /**
     * Non-empty lines of the current template, rebuilt by each leerPlantilla call and walked by
     * imprimirPlantilla and calcularAlturaDocumento.
     */
    private static ArrayList<String> plantilla = new ArrayList<>();
    /**
     * One map per non-zero VAT rate in the ticket, with keys base, por_iva, imp_iva, por_rec and
     * imp_rec, filled by calcularDesgloseIVA.
     */
    private static ArrayList<HashMap<String,Double>> desgloseIVA = new ArrayList<>();
    private static TTicket Ticket;
    /**
     * The breakdown map being printed, set in imprimirDesgloseIVADocumento and read by the IVA_
     * fields in getValorCampo.
     */
    private static HashMap<String,Double> DesgloseAImprimir;
    /**
     * The ticket line being printed while a DETALLE block is replayed, and null otherwise;
     * getValue, getValorCampo and controlImpresion depend on that null.
     */
    private static TLineaTicket LineaAImprimir;
    private static TClienteLigero Cliente;
    /**
     * Empty until the printer reports its device name; used in every notification title.
     */
    private static String ConnectedDeviceName = "";
    private static TObjetoImpresion tObjetoImpresion;
    /**
     * Refetched from TNotification.getInstance with the Bixolon notification id before each use.
     */
    private TNotification Notificacion;


    /**
     * mHandler is an instance field initializer, so it already exists when this body runs and the
     * printer gets a live handler. Any exception is only logged, which leaves the previous static
     * printer in place.
     */
    public ImpresionBixolon() {
        try {
            mBixolonPrinter = new BixolonPrinter(OrderLan.context, mHandler, null);
            templateFolder = OrderLan.pathFormatos.getPath();
        } catch (Exception e){
            Log.e("OrderLan","Error en ImpresionBixolonBT", e);
        }
    }

    // Handler that receives the messages sent by the printer
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is the message kind; the labelled cases set connection state and
            // notifications, and write results go on to dispatchMessage for decoding.
            switch (msg.what) {
                case 1: // State change
                    switch (msg.arg1) {
                        case 2: // Connected
                            sendNotification("Impresora BT " + ConnectedDeviceName, "Impresora conectada", R.drawable.ic_actionbar_print);
                            conectado = true;
                            // Once connected, OrderLan's request to keep trying to connect is
                            // cleared.
                            OrderLan.bIntentarConectarBTPrinter = false;
                            break;

                        case 1: // Connecting
                            conectado = false;
                            break;

                        case 0: // Not connected
                            // The notification is cancelled only when OrderLan.ImpresionBixolon_2
                            // is null; otherwise it is left showing. conectado drops to false
                            // either way.
                            if (OrderLan.ImpresionBixolon_2==null) {
                                cancelNotification();
                            }
                            conectado = false;
                            break;
                    }
                    break;

                case 2: // Write result
                    // Write results carry a type in arg1 and a value in arg2 or obj, which
                    // dispatchMessage turns into toasts.
                    ImpresionBixolon.this.dispatchMessage(msg);
                    break;

                case 3: // Read result
                    switch (msg.arg1) {
                        case 11: {
                            // A read result with arg1 11 posts MESSAGE_END_WORK back to this
                            // handler, which then shows the end-of-work toast.
                            mHandler.obtainMessage(MESSAGE_END_WORK).sendToTarget();
                            int arg2 = msg.arg2;
                        }
                        break;

                        case 19:
                            // Read results 19 and 20 both ask the printer for its defined NV image
                            // key codes.
                            mBixolonPrinter.getDefinedNvImageKeyCodes();
                            break;

                        case 20:
                            mBixolonPrinter.getDefinedNvImageKeyCodes();
                            break;

                        case 21:
                            mBixolonPrinter.disconnect();
                            break;
                    }
                    break;

                case 4: // Device name
                    // The name is kept in the static field so getNombreImpresora and later
                    // notification titles can use it.
                    ConnectedDeviceName = msg.getData().getString("device_name");
                    setNombreImpresora(ConnectedDeviceName);
                    sendNotification("Impresora BT " + ConnectedDeviceName, "", R.drawable.ic_actionbar_print);
                    break;

                case 5: // Toast message
                    // Only these two texts, compared ignoring case, get the error icon and a fixed
                    // Spanish message; any other toast text is shown as it came with the normal
                    // icon.
                    if (msg.getData().getString("toast").equalsIgnoreCase("device connection was lost") || msg.getData().getString("toast").equalsIgnoreCase("unable to connect device")) {
                        sendNotification("Impresora BT " + ConnectedDeviceName, "No se ha podido conectar a la impresora", R.drawable.ic_actionbar_print_error);
                    } else {
                        sendNotification("Impresora BT " + ConnectedDeviceName, msg.getData().getString("toast"), R.drawable.ic_actionbar_print);
                    }
                    break;

                case 7:
                    sendNotification("Impresora BT " + ConnectedDeviceName, "No paired device", R.drawable.ic_actionbar_print_error);
                    break;

                case 8: // Print complete
                    String Estado = "Impresion completa";
                    sendNotification("Impresora BT " + ConnectedDeviceName, Estado, R.drawable.ic_actionbar_print);
                    break;

                case 9: // Bitmap processed
                    Estado = "Complete to process bitmap.";
                    Toast.makeText(OrderLan.context, Estado, Toast.LENGTH_SHORT).show();
                    break;

                case 10:
                    // The no-device notification is sent only when msg.obj is null; otherwise this
                    // message does nothing.
                    if (msg.obj == null)
                        sendNotification("Impresora BT " + ConnectedDeviceName, "No connected device", R.drawable.ic_actionbar_print_error);
                    break;

                case MESSAGE_START_WORK:
                    Toast.makeText(OrderLan.context, "Inicio del trabajo", Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_END_WORK:
                    Toast.makeText(OrderLan.context, "Fin del trabajo", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Decodes a write result: arg1 picks the kind of report and arg2 or obj holds its value, and
     * each case shows a toast. Kinds not listed show nothing.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.arg1) {
            case 2: // Status
                if (msg.arg2 == 0) {
                    Toast.makeText(OrderLan.context, "No error", Toast.LENGTH_SHORT).show();
                } else {
                    StringBuffer buffer = new StringBuffer();
                    // Each test needs every bit of its mask, so for 0x60 a value with only one of
                    // the two bits set adds no paper message.
                    if ((msg.arg2 & 0x04) == 0x04) {
                        buffer.append("Cover is open.\n");
                    }
                    if ((msg.arg2 & 0x60) == 0x60) {
                        buffer.append("Paper end sensor: paper not present.\n");
                    }
                    Toast.makeText(OrderLan.context, buffer.toString(), Toast.LENGTH_SHORT).show();
                }
                break;

            case 6: // Real time status
                // Created with zero capacity, and the capacity grows only when text is appended,
                // so the capacity test below tells whether any message was added.
                StringBuffer buffer = new StringBuffer(0);
                if ((msg.arg2 & 0x20) == 0x20) {
                    buffer.append("Cover is open.\n");
                }
                if ((msg.arg2 & 0x0c) == 0x0c) {
                    buffer.append("Paper end sensor: no paper present.\n");
                }
                if (buffer.capacity() > 0) {
                    Toast.makeText(OrderLan.context, buffer.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(OrderLan.context, "No error.", Toast.LENGTH_SHORT).show();
                }
                break;

            case 7:
                if (msg.arg2 == 4) {
                    Toast.makeText(OrderLan.context, "The status of TPH thermistor is overheating.", Toast.LENGTH_SHORT).show();
                }
                break;

            case 8: // Power supply
                if (msg.arg2 == 64) {
                    Toast.makeText(OrderLan.context, "SMPS mode", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(OrderLan.context, "Battery mode", Toast.LENGTH_SHORT).show();
                }
                break;

            case 9:
                StringBuffer statusBuffer = new StringBuffer();
                // obj must be a byte array here. Bytes print as hex until the first zero byte, and
                // a negative byte widens to an int first, so -1 shows as "ffffffff".
                byte[] statusBytes = (byte[]) msg.obj;
                for (int i = 0; i < statusBytes.length; i++) {
                    if (statusBytes[i] == 0)
                        break;

                    statusBuffer.append(Integer.toHexString(statusBytes[i]) + " ");
                }
                Toast.makeText(OrderLan.context, statusBuffer.toString(), Toast.LENGTH_SHORT).show();
                break;

            case 14: // Print speed
                // Values of arg2 other than 0, 1 and 2 show no toast.
                switch (msg.arg2) {
                    case 0:
                        Toast.makeText(OrderLan.context, "Print speed: low", Toast.LENGTH_SHORT).show();
                        break;

                    case 1:
                        Toast.makeText(OrderLan.context, "Print speed: medium", Toast.LENGTH_SHORT).show();
                        break;

                    case 2:
                        Toast.makeText(OrderLan.context, "Print speed: high", Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
            case 16: // Print density
                // As with speed, arg2 outside 0 to 2 shows nothing.
                switch (msg.arg2) {
                    case 0:
                        Toast.makeText(OrderLan.context, "Print density: light", Toast.LENGTH_SHORT).show();
                        break;

                    case 1:
                        Toast.makeText(OrderLan.context, "Print density: default", Toast.LENGTH_SHORT).show();
                        break;

                    case 2:
                        Toast.makeText(OrderLan.context, "Print density: dark", Toast.LENGTH_SHORT).show();
                        break;
                }
                break;

            case 25: // Voltage
                if (msg.arg2 == 32) {
                    Toast.makeText(OrderLan.context, "Low voltage", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(OrderLan.context, "Normal voltage", Toast.LENGTH_SHORT).show();
                }
                break;

            case 24: // Power saving
                String powerSavingMode = "Power saving mode: ";
                if (msg.arg2 == 0) {
                    powerSavingMode += "false";
                } else {
                    // A non-zero arg2 is shown as the time, so arg2 30 gives "Power saving mode:
                    // true" and "(Power saving time: 30)" on a second line.
                    powerSavingMode += "true\n" + "(Power saving time: " + msg.arg2 + ")";
                }
                Toast.makeText(OrderLan.context, powerSavingMode, Toast.LENGTH_SHORT).show();
                break;

            case 31:
                Toast.makeText(OrderLan.context, "Size of data on receive buffer: " + msg.arg2 + " bytes", Toast.LENGTH_SHORT).show();
                break;

            case 5:
            case 26:
                // Both kinds carry their text in obj, which must be a String.
                Toast.makeText(OrderLan.context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Any failure while building the print object is only logged, leaving tObjetoImpresion as it
     * was.
     */
    public void init() {

        try {
            tObjetoImpresion = new TObjetoImpresion();
        } catch (Exception e){
            Log.e("OrderLan", "Error en ImpresionBixolonBT", e);
        }
    }

    /**
     * Uses the address saved under the impresora_bluetooth preference, empty when unset;
     * initialize and the font setting are sent right after the connect call, and the connection
     * outcome arrives later through mHandler, which sets conectado.
     */
    public void conectar(){
        // Connect
        mBixolonPrinter.connect(OrderLan.bdPrefs.getString("impresora_bluetooth",""));

        // Initialize
        mBixolonPrinter.initialize();
        mBixolonPrinter.setSingleByteFont(19);
    }

    public static String getNombreImpresora(){
        return ConnectedDeviceName;
    }

    public static void setNombreImpresora(String nombre){
        ConnectedDeviceName = nombre;
    }

    /**
     * Stores an image file from the template folder in the printer's non-volatile memory under id,
     * the same id a LOGO tag's VALUE passes to printNvImage. Nothing is sent unless the printer is
     * connected and the file exists.
     */
    public void setNVImage(String file, int id){
        if (conectado) {
            File fLogo = new File(templateFolder,file);
            if (fLogo.exists() && fLogo.isFile()) {
                mBixolonPrinter.defineNvImage(fLogo.getPath(), 0, 50, id);
            } else {
                Toast.makeText(OrderLan.context, "El fichero no existe.", Toast.LENGTH_LONG).show();
                Log.e("OrderLan","Error en ImpresionBixolon::setNVImage.  El fichero no existe.");
            }
        } else {
            Toast.makeText(OrderLan.context, "La impresora no está conectada.", Toast.LENGTH_LONG).show();
            Log.e("OrderLan","Error en ImpresionBixolon::setNVImage.  La impresora no está conectada.");
        }
    }

    /**
     * The app name is always the title. msg1 fills the content text and first big line and msg2
     * the second big line, each only when non-empty. Any exception, such as a null text, is logged
     * rather than thrown.
     */
    private void sendNotification(String msg1, String msg2, int ico){
        try {
            Notificacion = TNotification.getInstance(OrderLan.NOTIF_ID_BIXOLON_BT);

            Notificacion.setContentTitulo(OrderLan.context.getResources().getString(R.string.app_name));
            Notificacion.setBigTitulo(OrderLan.context.getResources().getString(R.string.app_name));
            if (!msg1.isEmpty()) {
                Notificacion.setContentTexto(msg1);
                Notificacion.setBigTextoLinea1(msg1);
            }
            if (!msg2.isEmpty()) {
                Notificacion.setBigTextoLinea2(msg2);
            }
            Notificacion.setAutoCancel(true);
            Notificacion.setProgressIndeterminate(false);
            Notificacion.setSmallIcon(ico);
            Notificacion.setLargeIcon(ico);
            Notificacion.showNotification();
        } catch (Exception e){
            Log.e("OrderLan", String.valueOf(e.getMessage()), e);
        }
    }

    /**
     * Cancels the notification for the Bixolon id; failures are only logged.
     */
    public void cancelNotification(){
        try {
            Notificacion = TNotification.getInstance(OrderLan.NOTIF_ID_BIXOLON_BT);
            Notificacion.cancelNotification();
        } catch (Exception e){
            Log.e("OrderLan","Error en ImpresionBixolonBT::cancelNotification",e);
        }
    }

    /**
     * bSalir also removes the notification. Without it the handler's not-connected message still
     * cancels it when OrderLan.ImpresionBixolon_2 is null.
     */
    public void desconectar(boolean bSalir){
        try{
            mBixolonPrinter.disconnect();
            if (bSalir) {
                cancelNotification();
            }
        } catch (Exception e){
            Log.e("OrderLan","Error en ImpresionBixolonBT::desconectar",e);
        }
    }

    private void disconnect(){
        mBixolonPrinter.disconnect();
    }

    public void ImprimirCuentaBixolon(TTicket TicketAux){
        Ticket = TicketAux;
        // Reloads the seller from the database. Any failure is logged, and the ticket keeps the
        // seller it came with.
        try {
            OrderLan.openDBRead();
            DSVendedor dsVendedor = new DSVendedor();
            Ticket.setVendedor(dsVendedor.loadVendedor(Ticket.getVendedor().getVendedor_()));
        } catch (Exception e) {
            Log.e("OrderLan","Error en ImpresionBixolon::ImprimirCuentaBixolon",e);
        } finally {
            OrderLan.closeDB();
        }

        // When not connected, nothing is printed for this ticket: only a new instance is built,
        // which replaces the shared printer object.
        if (conectado) {

            // Obtengo el nombre del formato
            String keyFormato = OrderLan.context.getResources().getString(R.string.key_formato_defecto_ticket_borrador);
            // The preference holds the template file name, with a 6 cm bill template as the
            // default.
            templateFile = OrderLan.bdPrefs.getString(keyFormato, "ticket_borrador_6cm.fmt");

            // leerPlantilla also builds the VAT breakdown, and imprimirPlantilla reads both the
            // breakdown and plantilla, so this order is required.
            leerPlantilla();
            imprimirPlantilla();
        } else {
            Bixolon = new ImpresionBixolon();
        }
    }

    /**
     * Same flow as the bill, but the client is reloaded too, so CLIENTE_ fields and the IFNCLICON
     * check see database values. A failed reload is logged and the ticket keeps its own client and
     * seller.
     */
    public void ImprimirTicketBixolon(TTicket TicketAux) {

        Ticket = TicketAux;
        try {
            OrderLan.openDBRead();
            DSCliente dsCliente = new DSCliente();
            Ticket.setCliente(dsCliente.loadCliente(Ticket.getCliente().getCliente_()));
            DSVendedor dsVendedor = new DSVendedor();
            Ticket.setVendedor(dsVendedor.loadVendedor(Ticket.getVendedor().getVendedor_()));
        } catch (Exception e) {
            Log.e("OrderLan","Error en ImpresionBixolon::ImprimirTicketBixolon",e);
        } finally {
            OrderLan.closeDB();
        }

        if (conectado) {

            // Obtengo el nombre del formato
            String keyFormato;
            keyFormato = OrderLan.context.getResources().getString(R.string.key_formato_defecto_factura_simplificada);
            // Default when no simplified invoice template is chosen in preferences.
            templateFile = OrderLan.bdPrefs.getString(keyFormato, "facturasimplificada_6cm.fmt");

            leerPlantilla();
            imprimirPlantilla();
        } else {
            Bixolon = new ImpresionBixolon();
        }
    }

    /**
     * Same flow as the simplified invoice, but it uses the full invoice template key and default
     * file.
     */
    public void ImprimirFacturaBixolon(TTicket TicketAux) {

        Ticket = TicketAux;
        try {
            OrderLan.openDBRead();
            DSCliente dsCliente = new DSCliente();
            Ticket.setCliente(dsCliente.loadCliente(Ticket.getCliente().getCliente_()));
            DSVendedor dsVendedor = new DSVendedor();
            Ticket.setVendedor(dsVendedor.loadVendedor(Ticket.getVendedor().getVendedor_()));
        } catch (Exception e) {
            Log.e("OrderLan","Error en ImpresionBixolon::ImprimirFacturaBixolon",e);
        } finally {
            OrderLan.closeDB();
        }

        if (conectado) {

            // Obtengo el nombre del formato
            String keyFormato;
            keyFormato = OrderLan.context.getResources().getString(R.string.key_formato_defecto_factura);
            templateFile = OrderLan.bdPrefs.getString(keyFormato, "factura_6cm.fmt");

            leerPlantilla();
            imprimirPlantilla();
        } else {
            Bixolon = new ImpresionBixolon();
        }
    }

    /**
     * Ticket must already be set, since the breakdown is computed from its lines before the file
     * is read. A missing file shows a warning dialog on the current activity, which must be a
     * FragmentActivity, and leaves plantilla empty, so nothing is printed afterwards.
     */
    private static void leerPlantilla() {
        plantilla = new ArrayList<>();
        InputStream inputStream = null;

        calcularDesgloseIVA();
        try {
            File tplFile = new File(templateFolder, templateFile);
            if (tplFile.exists() && tplFile.isFile()) {
                inputStream = new FileInputStream(tplFile);
                // No charset is given, so the file is decoded with the platform default charset.
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = in.readLine()) != null) {
                    // Only fully empty lines are dropped; a line of spaces is kept but matches no
                    // tag.
                    if (!line.equals("")) {
                        plantilla.add(line);
                    }
                }
            } else {
                int Request = OrderLan.REQUEST_CODE_DIALOGO_AVISO;
                String sTitulo = OrderLan.context.getResources().getString(R.string.formato_no_existe);
                String sTexto = OrderLan.context.getResources().getString(R.string.debe_seleccionar_formato);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(((FragmentActivity) OrderLan.getCurrentActivity()).getSupportFragmentManager(), "Dialog");
            }
        } catch (IOException e) {
            Log.e("Error",e.getMessage());
        } finally {
            // Closing the file stream also releases the reader wrapped around it.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e("Error", e.getMessage());
                }
            }
        }
    }

    /**
     * Walks the template once, keeping a vertical cursor lineaYActual that LINEA, DETALLE and
     * DESGLOSEIVA advance and every printed field uses as its Y. Tags are matched with contains,
     * so a line containing several tags takes the first matching branch below.
     */
    private static void imprimirPlantilla() {
        int lineaYActual = 0;
        LineaAImprimir = null;
        Iterator iteratorPlantilla = plantilla.iterator();////indice del array a imprimir
        String lineaActual;

        while (iteratorPlantilla.hasNext()) {
            lineaActual = (String)iteratorPlantilla.next();

            // Independent of the chain below. It switches to page mode with the area from the
            // tag's X, Y and W, and a height estimated from the whole template and ticket.
            if (lineaActual.contains("<DOCUMENTO")) {
                int docX = getX(lineaActual);
                int docY = getY(lineaActual);
                int docW = getW(lineaActual);
                int docH = calcularAlturaDocumento();

                mBixolonPrinter.setPageMode();
                mBixolonPrinter.setPrintSpeed(0);
                mBixolonPrinter.setPrintDirection(0);
                mBixolonPrinter.setPrintArea(docX, docY, docW, docH);
            }

            if (lineaActual.contains("<LINEA") && controlImpresion(lineaActual)) {
                // LINEA moves the cursor down by its own character height before its fields print,
                // so an H2 line starting at 0 puts its fields at 48. A suppressed LINEA leaves the
                // cursor where it was, and the fields after it are checked on their own.
                lineaYActual = getAbsY(lineaActual, lineaYActual);
            } else if (lineaActual.contains("<GRUPO") && controlImpresion(lineaActual)) {
                // A GRUPO joins the text of each following line up to and including </GRUPO>, then
                // prints it as one string placed by the GRUPO line's X, ALIGN, ATTR and SIZE. The
                // inner lines are not passed through controlImpresion.
                String campoGrupo = lineaActual;
                String textoLinea = "";

                while (iteratorPlantilla.hasNext() && !campoGrupo.contains("</GRUPO>")) {
                    campoGrupo = (String)iteratorPlantilla.next();
                    textoLinea += getTextoAMostrar(campoGrupo);
                }
                int lineaX = getAbsX(lineaActual, textoLinea);
                mBixolonPrinter.setAbsolutePrintPosition(lineaX);
                mBixolonPrinter.setAbsoluteVerticalPrintPosition(lineaYActual);
                imprimirLinea(textoLinea, getAlign(lineaActual), getAtt(lineaActual), getSize(lineaActual), true);
            } else if (lineaActual.contains("<DETALLE")) {
                // Collects the DETALLE block up to and including the first </LINEA>;
                // imprimirDetalleDocumento replays it once per ticket line and returns the cursor
                // after the last row.
                String lineaDetalle = lineaActual;
                ArrayList<String> plantillaDetalle = new ArrayList<>();
                plantillaDetalle.add(lineaActual);

                while (iteratorPlantilla.hasNext() && !lineaDetalle.contains("</LINEA>")) {
                    lineaDetalle = (String)iteratorPlantilla.next();
                    plantillaDetalle.add(lineaDetalle);
                }
                lineaYActual = imprimirDetalleDocumento(plantillaDetalle, lineaYActual);

            } else if (lineaActual.contains("<DESGLOSEIVA")) {
                // Same collection for the VAT breakdown, replayed once per entry of desgloseIVA.
                String lineaDesglose = lineaActual;
                ArrayList<String> plantillaDesglose = new ArrayList<>();
                plantillaDesglose.add(lineaActual);

                while (iteratorPlantilla.hasNext() && !lineaDesglose.contains("</LINEA>")) {
                    lineaDesglose = (String)iteratorPlantilla.next();
                    plantillaDesglose.add(lineaDesglose);
                }
                lineaYActual = imprimirDesgloseIVADocumento(plantillaDesglose, lineaYActual);

            } else if (lineaActual.contains("<LOGO")) {
                // VALUE must be the integer id of an NV image; a non-numeric value is logged,
                // leaves -1 and prints no logo.
                int id = -1;
                try {
                    id = Integer.valueOf(getLabel(lineaActual));
                } catch (Exception e) {
                    Log.e("OrderLan","Error en ImpresionBixolonBT::imprimiendo logo",e);
                }
                if (id >= 0) {
                    mBixolonPrinter.printNvImage(id, false);
                }
            } else if ((lineaActual.contains("<DATO") || lineaActual.contains("<ETIQUETA")) && controlImpresion(lineaActual)) {
                String textoLinea = getTextoAMostrar(lineaActual);
                int lineaX = getAbsX(lineaActual, textoLinea);
                mBixolonPrinter.setAbsolutePrintPosition(lineaX);
                mBixolonPrinter.setAbsoluteVerticalPrintPosition(lineaYActual);
                imprimirLinea(textoLinea, getAlign(lineaActual), getAtt(lineaActual), getSize(lineaActual), true);
            } else if (lineaActual.contains("</DOCUMENTO>")) {
                // Closing the document feeds the page and then sends an empty dot matrix text with
                // the tag's own alignment, attribute and size.
                mBixolonPrinter.formFeed(false);
                mBixolonPrinter.printDotMatrixText("", getAlign(lineaActual), getAtt(lineaActual), getSize(lineaActual), false);
            }
        }
    }

    /**
     * For each ticket line, sets LineaAImprimir and replays the block. The </DETALLE tag advances
     * Y by the height read from the opening tag, so with an H3 block at Y 96 three lines print at
     * 96, 120 and 144 and 168 is returned. A ticket without lines returns the incoming Y.
     */
    private static int imprimirDetalleDocumento(ArrayList<String> detalle, int lineaYActual) {
        int lineaYFinal = lineaYActual;
        int alturaDetalle = 0;
        String lineaDetalle;
        Iterator iteratorDetalle;
        Iterator iteratorLineas;

        iteratorLineas = Ticket.getLineas().iterator();
        while (iteratorLineas.hasNext()) {
            LineaAImprimir = (TLineaTicket)iteratorLineas.next();
            iteratorDetalle = detalle.iterator();
            while (iteratorDetalle.hasNext()) {
                lineaDetalle = (String)iteratorDetalle.next();
                if (lineaDetalle.contains("<DETALLE") && controlImpresion(lineaDetalle)) {
                    alturaDetalle = getYSizeChar(lineaDetalle);
                } else if (lineaDetalle.contains("</DETALLE") && controlImpresion(lineaDetalle)) {
                    lineaYFinal = lineaYFinal  + alturaDetalle;
                } else if ((lineaDetalle.contains("<DATO") || lineaDetalle.contains("<ETIQUETA")) && controlImpresion(lineaDetalle)) {
                    String textoLinea = getTextoAMostrar(lineaDetalle);
                    int lineaX = getAbsX(lineaDetalle, textoLinea);

                    mBixolonPrinter.setAbsolutePrintPosition(lineaX);
                    mBixolonPrinter.setAbsoluteVerticalPrintPosition(lineaYFinal);
                    imprimirLinea(textoLinea, getAlign(lineaDetalle), getAtt(lineaDetalle), getSize(lineaDetalle), true);
                }
            }
        }

        // Cleared so fields after the detail no longer take the extra or menu indent and IFNOEXTRA
        // stops applying.
        LineaAImprimir = null;
        return lineaYFinal;
    }

    /**
     * Works like the detail replay but over desgloseIVA, setting DesgloseAImprimir for each rate,
     * and without controlImpresion checks. DesgloseAImprimir keeps the last entry afterwards.
     */
    private static int imprimirDesgloseIVADocumento(ArrayList<String> detalleCampos, int lineaYActual) {
        int lineaYFinal = lineaYActual;
        int alturaDesglose = 0;
        String lineaDetalle;
        Iterator iteratorDetalleCampos;
        Iterator iteratorDesglosesIVA;

        iteratorDesglosesIVA = desgloseIVA.iterator();
        while (iteratorDesglosesIVA.hasNext()) {
            DesgloseAImprimir = (HashMap<String,Double>)iteratorDesglosesIVA.next();
            iteratorDetalleCampos = detalleCampos.iterator();
            while (iteratorDetalleCampos.hasNext()) {
                lineaDetalle = (String)iteratorDetalleCampos.next();
                if (lineaDetalle.contains("<DESGLOSEIVA")) {
                    alturaDesglose = getYSizeChar(lineaDetalle);
                } else if (lineaDetalle.contains("</DESGLOSEIVA>")) {
                    lineaYFinal = lineaYFinal  + alturaDesglose;
                } else if (lineaDetalle.contains("<DATO") || lineaDetalle.contains("<ETIQUETA")) {
                    String textoLinea = getTextoAMostrar(lineaDetalle);
                    int lineaX = getAbsX(lineaDetalle, textoLinea);

                    mBixolonPrinter.setAbsolutePrintPosition(lineaX);
                    mBixolonPrinter.setAbsoluteVerticalPrintPosition(lineaYFinal);
                    imprimirLinea(textoLinea, getAlign(lineaDetalle), getAtt(lineaDetalle), getSize(lineaDetalle), true);
                }
            }
        }

        return lineaYFinal;
    }

    /**
     * Adds every LINEA height once, regardless of conditions, and keeps the last DETALLE and
     * DESGLOSEIVA heights. One extra detail height is added per ticket line beyond the first, and
     * one breakdown height per rate beyond the first. Example: LINEA heights of 240, three H3
     * lines and two H3 rates give 240 + 48 + 24 = 312.
     */
    private static int calcularAlturaDocumento() {
        Iterator iteratorPlantilla = plantilla.iterator();
        String lineaActual;
        int alturaFinal = 0;
        int alturaLineas = 0;
        int alturaDesglosesIVA = 0;

        while (iteratorPlantilla.hasNext()) {
            lineaActual = (String)iteratorPlantilla.next();

            if (lineaActual.contains("<LINEA")) {
                alturaFinal = getAbsY(lineaActual, alturaFinal);
            } else if (lineaActual.contains("<DETALLE")) {
                alturaLineas = getYSizeChar(lineaActual);
            } else if (lineaActual.contains("<DESGLOSEIVA")) {
                alturaDesglosesIVA = getYSizeChar(lineaActual);
            }
        }

        // Altura de lineas
        int numLineas = Ticket.getLineas().size();
        // With zero lines the factor is -1, so an H3 detail subtracts 24; the breakdown term
        // behaves the same way with no non-zero rates.
        alturaFinal = alturaFinal + ((numLineas - 1) * alturaLineas);

        // Altura de desgloses
        int numDesglosesIVA = desgloseIVA.size();
        alturaFinal = alturaFinal + ((numDesglosesIVA - 1) * alturaDesglosesIVA);

        return alturaFinal;
    }

    /**
     * Every field goes through here; the response flag is passed through to printText unchanged.
     */
    private static void imprimirLinea(String text, int align, int attr, int size, boolean response) {
        mBixolonPrinter.printText(text, align, attr, size, response);
    }

    /**
     * Groups ticket lines by VAT percentage, skipping lines at 0 percent. A matching entry is
     * removed and added back at the end, so rates 10, 21 and 10 give the order 21 then 10. por_rec
     * comes from the first line seen with that rate.
     */
    private static void calcularDesgloseIVA(){
        desgloseIVA = new ArrayList<>();
        DecimalFormat doble2dec = OrderLan.doble2dec;
        boolean añadido;

        for (TLineaTicket lineaTicket : Ticket.getLineas()){
            añadido = false;
            final Double ivaLinea = lineaTicket.getPor_iva();
            if (ivaLinea != 0) {
                for (int i = 0; i < desgloseIVA.size(); i++) {
                    HashMap<String, Double> tipo = desgloseIVA.get(i);
                    final Double iva = tipo.get("por_iva");
                    // Double.equals compares exact values, so rates that differ in any bit form
                    // separate entries.
                    if (ivaLinea.equals(iva)) {
                        desgloseIVA.remove(tipo);
                        añadido = true;
                        double base = tipo.get("base");
                        double imp_iva = tipo.get("imp_iva");
                        double imp_rec = tipo.get("imp_rec");
                        tipo.put("base", base + lineaTicket.getBase());
                        tipo.put("imp_iva", imp_iva + lineaTicket.getImp_iva());
                        tipo.put("imp_rec", lineaTicket.getImp_rec() + imp_rec);
                        desgloseIVA.add(tipo);
                        // The entry was moved to the end of the list; stop so it isn't added again
                        break;
                    }
                }
                if (!añadido) {
                    HashMap<String, Double> tipo = new HashMap<>();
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
     * ETIQUETA prints its VALUE text literally and DATO resolves VALUE as a field name. The result
     * is cut to MC characters when MC is above zero, then acute vowels are swapped for plain ones;
     * ñ and other accents are left as they are.
     */
    private static String getTextoAMostrar(String line) {
        String texto = "";

        if (line.contains("<ETIQUETA")) {
            // Mostrar etiqueta
            texto += getLabel(line);
        } else if (line.contains("<DATO")) {
            // Mostrar dato = valor o texto
            texto += getValue(line);
        }

        // Recortamos la cadena si lo indica
        int maxChar = getMaxChar(line);
        if (maxChar > 0) {
            if (texto.length() > maxChar) {
                texto = texto.substring(0,maxChar);
            }
        }
        texto = texto.replaceAll("á","a").replaceAll("é","e").replaceAll("í","i").replaceAll("ó","o").replaceAll("ú","u");
        texto = texto.replaceAll("Á","A").replaceAll("É","E").replaceAll("Í","I").replaceAll("Ó","O").replaceAll("Ú","U");
        return texto;
    }

    /**
     * Returns the text between VALUE=" and the next quote, or an empty string when the line has no
     * VALUE.
     */
    private static String getLabel(String line) {
        int ini = line.indexOf("VALUE=\"") + 7;
        int fin = line.indexOf("\"", ini);
        String etiqueta = "";

        if (line.contains("VALUE")) {
            etiqueta = line.substring(ini, fin);
        }
        return etiqueta;
    }

    /**
     * CENTER gives 1, RIGHT gives 2, and LEFT, any other word or no ALIGN gives 0; getAbsX uses
     * the same three numbers to shift X.
     */
    private static int getAlign(String line) {
        final int center = 1;
        final int left = 0;
        final int right = 2;
        int align = left;
        try {
            int ini = line.indexOf("ALIGN=\"") + 7;
            int fin = line.indexOf("\"", ini);
            if (line.contains("ALIGN")) {
                String alineacion = line.substring(ini, fin);

                if (alineacion.equals("CENTER")) {
                    align = center;
                } else if (alineacion.equals("LEFT")) {
                    align = left;
                } else if (alineacion.equals("RIGHT")) {
                    align = right;
                }
            }
        } catch (Exception e) {
            Log.e("OrderLan","Error en ImpresionBixolon::getAlign en la línea "+line,e);
        }
        return align;
    }

    /**
     * Returns -1 when there is no DECIMAL attribute or its value is not an integer, and
     * getValorCampo then keeps its two-decimal default.
     */
    private static int getDecimals(String line){
        int dec = -1;
        int ini = line.indexOf("DECIMAL=\"");
        int fin = line.indexOf("\"", ini+9);

        if (ini > 0) {
            try {
                dec = Integer.valueOf(line.substring(ini + 9, fin));
            } catch (Exception e) {
                Log.e("OrderLan","Error en ImpresionBixolon::getDecimals en la línea "+line,e);
            }
        }
        return dec;
    }

    /**
     * The symbol is appended after the value, so a value 21.00 with SYMBOL="%" prints 21.00%; it
     * is empty when absent.
     */
    private static String getSymbol(String line){
        String sym = "";
        int ini = line.indexOf("SYMBOL=\"");
        int fin = line.indexOf("\"", ini+8);

        if (ini > 0) {
            try {
                sym = (line.substring(ini+8, fin));
            } catch (Exception e) {
                Log.e("OrderLan","Error en ImpresionBixolon::getSymbol en la línea "+line,e);
            }
        }
        return sym;
    }

    /**
     * Only BOLD is recognized anywhere in ATTR, setting bit 0x10; other words and a missing ATTR
     * give 0.
     */
    private static int getAtt(String line) {
        int font = 0;
        int ini = line.indexOf("ATTR=\"") + 6;
        int fin = line.indexOf("\"", ini);

        try {
            if (line.contains("ATTR")) {
                if (line.substring(ini, fin).contains("BOLD")) {
                    font |= 0x10;
                }
            }
        } catch (Exception e) {
            Log.e("OrderLan","Error en ImpresionBixolon::getAtt en la línea "+line,e);
        }

        return font;
    }

    /**
     * Maps H1, H2 and H3 to the size codes 34, 17 and 0 passed to printText; no SIZE, or any other
     * value, gives 0.
     */
    private static int getSize(String line) {
        int h1 = 34;
        int h2 = 17;
        int h3 = 0;
        int size = h3;
        try {
            int ini = line.indexOf("SIZE=\"") + 6;
            int fin = line.indexOf("\"", ini);
            if (line.contains("SIZE")) {
                String tamano = line.substring(ini, fin);
                if (tamano.equals("H1")) {
                    size = h1;
                } else if (tamano.equals("H2")) {
                    size = h2;
                } else if (tamano.equals("H3")) {
                    size = h3;
                }
            }
        } catch (Exception e) {
            Log.e("OrderLan","Error en ImpresionBixolon::getSize en la línea "+line,e);
        }
        return size;
    }

    /**
     * Width of one character per size, used only to centre or right-align text; no SIZE gives the
     * H3 width of 12.
     */
    private static int getXSizeChar(String line) {
        final int h1 = 36;
        final int h2 = 24;
        final int h3 = 12;
        int absSize = h3;

        int ini = line.indexOf("SIZE=\"") + 6;
        int fin = line.indexOf("\"", ini);
        if (line.contains("SIZE")) {
            String tamano = line.substring(ini, fin);

            if (tamano.equals("H1")) {
                absSize = h1;
            } else if (tamano.equals("H2")) {
                absSize = h2;
            } else if (tamano.equals("H3")) {
                absSize = h3;
            }
        }
        return absSize;
    }

    /**
     * Height per size for moving the cursor. Unlike the width, a missing or unknown SIZE gives 0,
     * so such a LINEA does not move the cursor.
     */
    private static int getYSizeChar(String line) {
        final int h1 = 72;
        final int h2 = 48;
        final int h3 = 24;

        int absSize = 0;
        int ini = line.indexOf("SIZE=\"") + 6;
        int fin = line.indexOf("\"", ini);
        if (line.contains("SIZE")) {
            String tamano = line.substring(ini, fin);

            if (tamano.equals("H1")) {
                absSize = h1;
            } else if (tamano.equals("H2")) {
                absSize = h2;
            } else if (tamano.equals("H3")) {
                absSize = h3;
            }
        }

        return absSize;
    }

    /**
     * Turns the tag's X into a start position from text length times character width. CENTER, H2
     * and "TOTAL" at X 192 gives 192 - 120/2 = 132; RIGHT, H3 and "12.50" at X 384 gives 384 - 60
     * = 324.
     */
    private static int getAbsX(String linea, String texto) {
        int x = getX(linea);
        int absX = x;
        int align = getAlign(linea);
        int sizeXChar = getXSizeChar(linea);
        int tamTexto = texto.length() * sizeXChar;

        switch (align) {
            case 0: // Left
                absX = x;
                break;

            case 1: // Center
                absX = x - (tamTexto / 2);
                break;

            case 2: // Right
                absX = x - tamTexto;
                break;
        }

        return absX;
    }

    /**
     * The cursor after a row is the current Y plus this tag's character height.
     */
    private static int getAbsY(String linea, int lineaYActual) {
        int sizeYChar = getYSizeChar(linea);
        return lineaYActual + sizeYChar;
    }

    /**
     * Reads X="n"; a missing X gives 0, and a non-numeric value shows a toast and also gives 0.
     */
    private static int getX(String line) {
        int ini = line.indexOf("X=\"") + 3;
        int fin = line.indexOf("\"", ini);
        int x = 0;

        try {
            if (line.contains("X=")) {
                x = Integer.valueOf(line.substring(ini, fin));
            }
        } catch (Exception e) {
            Toast.makeText(OrderLan.context, "Error en formato getX:"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        return x;
    }

    /**
     * There is no presence check here: a parse failure shows a toast and returns 0.
     */
    private static int getY(String line) {
        int ini = line.indexOf("Y=\"") + 3;
        int fin = line.indexOf("\"", ini);
        int y = 0;

        try {
            y = Integer.valueOf(line.substring(ini, fin));
        } catch (Exception e) {
            Toast.makeText(OrderLan.context, "Error en formato getY:"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        return y;
    }

    /**
     * Reads the width of the print area from the DOCUMENTO tag, with 0 when absent or invalid.
     */
    private static int getW(String line) {
        int ini = line.indexOf("W=\"") + 3;
        int fin = line.indexOf("\"", ini);
        int w = 0;

        try {
            if (line.contains("W=")) {
                w = Integer.valueOf(line.substring(ini, fin));
            }
        } catch (Exception e) {
            Toast.makeText(OrderLan.context, "Error en formato getW:"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        return w;
    }

    /**
     * 0 means no limit; a missing or non-numeric MC is silently treated as 0.
     */
    private static int getMaxChar(String line) {
        int len = 0;
        int ini = line.indexOf("MC=\"");
        int fin = line.indexOf("\"", ini + 4);

        try {
            if (line.contains("MC=")) {
                len = Integer.valueOf(line.substring(ini + 4, fin));
            }
        } catch (Exception e) {
        }

        return len;
    }

    /**
     * True when the HIDE text contains EXTRA in any case; getValue asks only while an extra line
     * is printed.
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
     * True when the HIDE text contains MENU in any case; checked only for lines that are part of a
     * menu.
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
     * VALUE holds a field name resolved by getValorCampo; any exception shows a toast and returns
     * whatever text was built so far.
     */
    private static String getValue(String line) {
        String dato = "";
        int ini = line.indexOf("VALUE=\"") + 7;
        int fin = line.indexOf("\"", ini);

        try {
            if (line.contains("VALUE=")) {
                String campo = line.substring(ini, fin);
                // LineaAImprimir is the detail line being printed, and null outside DETALLE, so only
                // detail fields are indented or hidden by it. Both checks apply in turn. An extra menu line
                // gets two spaces, and a field hidden as extra but not as menu ends as a single
                // space.
                int dec = getDecimals(line);
                // The symbol is appended even when the field resolves to an empty string.
                String symbol = getSymbol(line);
                dato = getValorCampo(campo, dec);
                dato += symbol;

                // Añadimos un espacio delante si es extra
                if (LineaAImprimir != null && LineaAImprimir.isExtra()) {
                    if (getHideExtra(line)){
                        dato = "";
                    } else {
                        dato = " " + dato;
                    }
                }

                // Añadimos un espacio delante si es parte del menú
                if (LineaAImprimir != null && LineaAImprimir.isParteDeMenu()) {
                    if (getHideParteMenu(line)){
                        dato = "";
                    } else {
                        dato = " " + dato;
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(OrderLan.context, "Error en formato getValue:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        return dato;
    }

    /**
     * dec -1, or a value above 4, keeps the two-decimal format with explicitly set symbols; 0 to 4
     * build a new format that uses the default locale's symbols, so 7 with DECIMAL="2" prints 7.00
     * or 7,00 depending on the device. Unknown field names give an empty string.
     */
    private static String getValorCampo(String campo, int dec) {
        String dato = "";
        DecimalFormat df = new DecimalFormat("######0.00");
        df.setDecimalFormatSymbols(new DecimalFormatSymbols(new Locale("us")));

        switch (dec) {
            case -1:
                break;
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
        // Datos para la serie de facturacion
        if (campo.equals("SERIE_NOMBRE_COMERCIAL")) {
            dato = Ticket.getSerie().getNombre_comercial();
        } else if (campo.equals("SERIE_NOMBRE_FISCAL")) {
            dato = Ticket.getSerie().getNombre_fiscal();
        } else if (campo.equals("SERIE_DIRECCION")) {
            dato = Ticket.getSerie().getDireccion();
        } else if (campo.equals("SERIE_POBLACION")) {
            dato = Ticket.getSerie().getPoblacion();
        } else if (campo.equals("SERIE_PROVINCIA")) {
            dato = Ticket.getSerie().getProvincia().getNombre();
        } else if (campo.equals("SERIE_CP")) {
            dato = Ticket.getSerie().getCpostal();
        } else if (campo.equals("SERIE_TELEFONO1")) {
            dato = Ticket.getSerie().getTelefono1();
        } else if (campo.equals("SERIE_TELEFONO2")) {
            dato = Ticket.getSerie().getTelefono2();
        } else if (campo.equals("SERIE_NIF")) {
            dato = Ticket.getSerie().getNif();
        } else if (campo.equals("SERIE_NUMERO")) {
            // Zero-padded to two digits, so series 3 prints as 03.
            dato = String.format("%02d", Ticket.getSerie().getSerie_());
        } else if (campo.equals("SERIE_REGMERCANTIL")) {
            dato = Ticket.getSerie().getReg_mercantil();
            // Datos para el cliente
        } else if (campo.equals("CLIENTE_NOMBRE_FISCAL")) {
            dato = Ticket.getCliente().getNombre();
        } else if (campo.equals("CLIENTE_NOMBRE_COMERCIAL")) {
            dato = Ticket.getCliente().getNomcomercial();
        } else if (campo.equals("CLIENTE_DIRECCION")) {
            dato = Ticket.getCliente().getDireccion();
        } else if (campo.equals("CLIENTE_POBLACION")) {
            dato = Ticket.getCliente().getPoblacion();
        } else if (campo.equals("CLIENTE_PROVINCIA")) {
            dato = Ticket.getCliente().getProvincia().getNombre();
        } else if (campo.equals("CLIENTE_CP")) {
            dato = Ticket.getCliente().getCpostal();
        } else if (campo.equals("CLIENTE_NIF")) {
            dato = Ticket.getCliente().getNif();
            // Datos para el ticket
        } else if (campo.equals("TICKET_NUMERO")) {
            // Zero-padded to five digits, so ticket 42 prints as 00042.
            dato = String.format("%05d", Ticket.getTicket_());
        } else if (campo.equals("TIPO_LOCALIZADOR")) {
            dato = Ticket.getTipoLocalizador();
        } else if (campo.equals("LOCALIZADOR")) {
            dato = Ticket.getLocalizador_();
        } else if (campo.equals("DESCRIPCION_LOCALIZADOR")) {
            dato = Ticket.getDescripcionLocalizador();
        } else if (campo.equals("FECHA_CIERRE")) {
            dato = OrderLan.datetimeFormat.format(Ticket.getFechaCierre());
        } else if (campo.equals("VENDEDOR_NOMBRE")) {
            dato = Ticket.getVendedor().getNombre();
            // Datos para linea actual
        } else if (campo.equals("LINEA_CONCEPTO")) {
            dato = LineaAImprimir.getConcepto();
        } else if (campo.equals("LINEA_CANTIDAD")) {
            dato = df.format(LineaAImprimir.getCantidad());
        } else if (campo.equals("LINEA_PRECIO")) {
            dato = df.format(LineaAImprimir.getPrecio());
        } else if (campo.equals("LINEA_BASE")) {
            dato = df.format(LineaAImprimir.getBase());
        } else if (campo.equals("LINEA_TOTAL")) {
            // A normal line totals base plus VAT, so 10.00 and 2.10 give 12.10; an extra line
            // shows its price instead.
            if (!LineaAImprimir.isExtra()) {
                dato = df.format(LineaAImprimir.getBase() + LineaAImprimir.getImp_iva());
            } else {
                dato = df.format(LineaAImprimir.getPrecio());
            }
        } else if (campo.equals("LINEA_POR_DTO")) {
            dato = df.format(LineaAImprimir.getPor_dto());
        } else if (campo.equals("LINEA_IMP_DTO")) {
            dato = df.format(LineaAImprimir.getImp_dto());
        } else if (campo.equals("LINEA_POR_IVA")) {
            dato = df.format(LineaAImprimir.getPor_iva());
        } else if (campo.equals("LINEA_IMP_IVA")) {
            dato = df.format(LineaAImprimir.getImp_iva());
        } else if (campo.equals("TICKET_SUBTOTAL")) {
            dato = df.format(Ticket.getBase());
        } else if (campo.equals("TICKET_POR_DTO")) {
            dato = df.format(Ticket.getPor_dto());
        } else if (campo.equals("TICKET_BASE")) {
            // The base after the discount, so a subtotal of 100 with a discount of 5 prints 95.00.
            dato = df.format(Ticket.getBase() - Ticket.getImp_dto());
        } else if (campo.equals("TICKET_IMP_DTO")) {
            dato = df.format(Ticket.getImp_dto());
        } else if (campo.equals("TICKET_IMP_IVA")) {
            dato = df.format(Ticket.getImp_iva());
        } else if (campo.equals("TICKET_IMP_REC")) {
            dato = df.format(Ticket.getImp_rec());
        } else if (campo.equals("TICKET_TOTAL")) {
            dato = df.format(Ticket.getTotal());
            // Datos para forma de pago
        } else if (campo.equals("TICKET_CONTADO")) {
            dato = df.format(Ticket.getContado());
        } else if (campo.equals("TICKET_CUENTA")) {
            dato = df.format(Ticket.getCuenta());
        } else if (campo.equals("TICKET_TARJETA")) {
            dato = df.format(Ticket.getTarjeta());
        } else if (campo.equals("TICKET_CAMBIO")) {
            dato = df.format(Ticket.getCambio());
        } else if (campo.equals("TICKET_ENTREGADO")) {
            // Amount handed over as the sum of cash, card and account payments.
            dato = df.format(Ticket.getContado() + Ticket.getTarjeta() + Ticket.getCuenta());
            // Datos para el desglose de IVA
        } else if (campo.equals("IVA_BASE")) {
            Double cantidad = DesgloseAImprimir.get("base");
            dato = df.format(cantidad);
        } else if (campo.equals("IVA_POR_IVA")) {
            Double cantidad = DesgloseAImprimir.get("por_iva");
            dato = df.format(cantidad);
        } else if (campo.equals("IVA_IMP_IVA")) {
            Double cantidad = DesgloseAImprimir.get("imp_iva");
            dato = df.format(cantidad);
        } else if (campo.equals("IVA_POR_REC")) {
            Double cantidad = DesgloseAImprimir.get("por_rec");
            dato = df.format(cantidad);
        } else if (campo.equals("IVA_IMP_REC")) {
            Double cantidad = DesgloseAImprimir.get("imp_rec");
            dato = df.format(cantidad);
        }
        return dato;
    }

    /**
     * Lines without a condition always print. IFNCLICON hides the line for the cash client, and
     * IFNOEXTRA hides it while an extra ticket line is printed. IFNCLICON is tested first, so a
     * line carrying both conditions checks only the client.
     */
    private static boolean controlImpresion(String linea) {
        boolean hayQueImprimir = true;

        if (linea.contains("IFNCLICON")) {
            if (Ticket.getCliente().getCliente_() == OrderLan.CLIENTE_CONTADO)
                hayQueImprimir = false;
        } else if (linea.contains("IFNOEXTRA") && LineaAImprimir != null && LineaAImprimir.isExtra()) {
            hayQueImprimir = false;
        }

        return hayQueImprimir;
    }
}
