/*
 * Prints sales documents on a USB receipt printer through PrinterAPI and shows short messages on a
 * customer LCD on a serial port. Each print entry point stores the ticket in static fields,
 * reloads seller data (and for ImprimirTicket and ImprimirFactura, client data) from the database,
 * and picks a template file name from preferences. leerPlantilla then loads the template lines and
 * rebuilds the VAT breakdown, and imprimirPlantilla walks those lines. It builds text padded with
 * spaces to each field's X column and sends it to the printer in chunks. Field values come from
 * getValorCampo, which reads the static Ticket, LineaAImprimir and DesgloseAImprimir, so each
 * print call overwrites the state of the previous one. conectar must have set conectado before any
 * print method sends anything, and the LCD methods need the port that LCDInit opens.
 */
package com.galriren.impresion;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bjw.ComAssistant.SerialHelper;
import com.bjw.bean.ComBean;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TLineaTicket;
import com.galriren.clases.TTicket;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSVendedor;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.notifications.TNotification;
import com.galriren.orderlan.R;
import com.szsicod.print.escpos.PrinterAPI;
import com.szsicod.print.io.InterfaceAPI;
import com.szsicod.print.io.USBAPI;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

public class ImpresionRockchip {	
	/**
	 * Message code handled by the handler below: it shows a toast and also clears conectado.
	 */
	private static final int NO_CONNECT = 10;
	private static final int GETPRINTERVERSION = 101;
	private static final int STATUS = 3;
	/**
	 * Shared PrinterAPI instance; every printer call in this class goes through it, and it is
	 * attached to the USB interface in conectar.
	 */
	public PrinterAPI mPrinter = PrinterAPI.getInstance();
	/**
	 * Set by LCDInit and then overwritten by the printer connect result in conectar, cleared by
	 * desconectar and by a NO_CONNECT message; test and the three print methods send nothing while
	 * it is false.
	 */
	public boolean conectado = false;
	/**
	 * Alignment codes passed straight to mPrinter.setAlignMode, and also used by getAlign and
	 * getAbsXPos to shift a field's start column.
	 */
	private static final int ALIGNMENT_LEFT = 0;
	private static final int ALIGNMENT_CENTER = 1;
	private static final int ALIGNMENT_RIGHT = 2;

	/**
	 * Command strings written to the LCD as hex through sendHex. The clear, home, end and
	 * first-position ones are used by sendPortData, the language and font ones by LCDInit, and the
	 * two brightness ones by LCDPowerOff and LCDPowerOn.
	 */
	private static String HEX_INIT = "1B40";
	private static String HEX_CLEAR_MSG = "0C";
	private static String HEX_HOME_UPPER_LINE = "0B";
	private static String HEX_END_LOWER_LINE = "1B5B4B";
	private static String HEX_FIRST_POST_LINE = "0D";
	private static String HEX_SPAIN = "1B6653";
	private static String HEX_FONT_EUROPEAN = "1B6350";
	private static String HEX_BRILLO_20 = "1B2A01";
	private static String HEX_BRILLO_100 = "1B2A04";
	/**
	 * Holds the last TNotification instance fetched by sendNotification or cancelNotification.
	 */
	private TNotification Notificacion;
	/**
	 * Document-wide alignment and size read from the <DOCUMENTO line; the alignment is used for
	 * every chunk sent to the printer, and the size is the fallback for LINEA, DETALLE and
	 * DESGLOSEIVA lines without SIZE.
	 */
	private static int defaultAlign;
	private static float defaultSize;
	/**
	 * Template file name chosen by the print method and the folder set in the constructor;
	 * leerPlantilla joins the two, and the logo file is also looked up in the folder.
	 */
	private static String templateFile;
	private static String templateFolder;
	/**
	 * One map per distinct non-zero VAT rate, with keys base, por_iva, imp_iva, por_rec and
	 * imp_rec; calcularDesgloseIVA rebuilds it for every template read.
	 */
	private static ArrayList<HashMap<String, Double>> desgloseIVA = new ArrayList<HashMap<String, Double>>();
	/**
	 * Breakdown entry being rendered; the IVA_* fields in getValorCampo read it, so they only make
	 * sense inside a DESGLOSEIVA block.
	 */
	private static HashMap<String, Double> DesgloseAImprimir;
	/**
	 * Ticket being printed or shown on the LCD; the print methods and setTicket replace it, and
	 * getValorCampo and controlImpresion read it.
	 */
	private static TTicket Ticket;
	/**
	 * Ticket line being rendered inside a DETALLE block, null outside it; LINEA_* fields, getData
	 * and the IFNOEXTRA check read it.
	 */
	private static TLineaTicket LineaAImprimir;
	/**
	 * Serial helper for the LCD; it stays null until LCDInit runs, and every LCD method catches
	 * the exception a null port raises.
	 */
	SerialControl SerialComLCD;
	/**
	 * Size used when the <DOCUMENTO line has no parsable SIZE attribute.
	 */
	private static final float TEXT_SIZE = 24;
	private static Runnable runnable;
	/**
	 * Log tag for the not-connected messages of the print methods.
	 */
	private static String Impresion = "Impresión Rockchip"; 

	private static int defaultWidth = 300;	
	private static int defaultLevel = 25;

	/**
	 * Non-empty lines of the current template in file order; imprimirPlantilla expects each tag to
	 * start on its own line.
	 */
	private static ArrayList<String> plantilla = new ArrayList<String>();
	/**
	 * Created by init; no method here reads it.
	 */
	private static TObjetoImpresion tObjetoImpresion;

	/**
	 * Constructor	  
	 */
	public ImpresionRockchip() {
		// templateFolder is static, so building any instance resets the folder for all of them. If
		// the path lookup throws, the error is logged and the previous folder is kept.
		try {
			templateFolder = OrderLan.pathFormatos.getPath();
		} catch (Exception e) {
			Log.e("OrderLan", String.valueOf(e.getMessage()), e);
		}
	}
	
	/**
	 * Método init.
	 */
	public void init() {
		try {
			// A failure here is only logged, so init never throws.
			tObjetoImpresion = new TObjetoImpresion();
	    	
		} catch (Exception e) {
			Log.e("OrderLan","Error en ImpresionRockchip:init", e);
		}
	}
	
	public static void setTicket(TTicket TicketAux) {
		Ticket = TicketAux;
	}

	/**
	 * Método conectar.
	 */
	public void conectar() {
		try {
			// The integrated-printer preference is cleared first, so it stays false if the connect
			// fails or anything below throws.
			String keyImpresoraIntegrada = OrderLan.context.getResources().getString(R.string.key_impresora_integrada);
			
			//Por defecto consideramos que está desconectada
			OrderLan.setBooleanPref(OrderLan.bdPrefs, keyImpresoraIntegrada, false);
			
			boolean VALOR_POR_DEFECTO = true;
			//Falta verificar si existe LCD!!!
			LCDInit();
			
			InterfaceAPI io = new USBAPI(OrderLan.context);
			// A return of 0 means connected. Message 0 has no case in the handler, so success is
			// silent, while message 1 shows the generic error toast.
			int ret = mPrinter.connect(io);
			if (ret == 0) {
				conectado = true;
				OrderLan.setBooleanPref(OrderLan.bdPrefs, keyImpresoraIntegrada, true);
				handler.sendEmptyMessage(0);
			}else {
				conectado = false;
				handler.sendEmptyMessage(1);
			}
			VALOR_POR_DEFECTO = OrderLan.bdPrefs.getBoolean(keyImpresoraIntegrada, VALOR_POR_DEFECTO);
		} catch (Exception e) {
			Log.e("OrderLan","Error en ImpresionRockchip::conectar", e);
		}
	}
	
	/**
	 * Método desconectar.
	 */
	public void desconectar() {
		try {
			// The LCD is dimmed before its port is closed, since dimming writes to that port; with
			// no port yet, LCDPowerOff only logs and CloseComPort does nothing.
			LCDPowerOff();
			CloseComPort(SerialComLCD);
			int ret = mPrinter.disconnect();
			// The LCD port and the printer are released here, so the next conectarImpresoraMovil
			// must call conectar again to reopen both.
			conectado = false;
			// conectado was already cleared above, so it stays false even when the printer reports
			// a disconnect error.
			if (ret == 0) {
				handler.sendEmptyMessage(0);
			}else{
				handler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			Log.e("OrderLan","Error en ImpresionRockchip::conectar", e);
		}
	}	
	
	/**
	 * Prints a fixed sample text and cuts the paper on a new thread, so the caller is not blocked;
	 * nothing happens unless conectado is set.
	 */
	public void test() {
		try {
			if (!conectado) return;
			
			runnable =  new Runnable() {
				@Override
				public void run() {
					byte cmd;
					int ret;
					try {
						ret = mPrinter.printString("jasdjf ñalsjdflña jsdflñla sñldfj añlsd fjlakhsd fñahsdñlahsdñlfj añlsd fjñlasjd fñlaj sdfñla jsdñlf", "UTF-8", true);
						if (ret == 0) {
							try {
								// Waits 100 ms after the text before cutting. Message 0 is sent
								// even if the cut fails, and only a failed text print sends 1.
								Thread.sleep(100);
								// The cut command byte is the character code of 'B' (66), with 0
								// as the second argument.
								cmd = (int)'B';		
								ret = mPrinter.cutPaper(cmd, 0);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(0);
						}else {
							handler.sendEmptyMessage(1);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			};
			new Thread(runnable).start();
		} catch (Exception e) {
			Log.e("OrderLan","Error en ImpresionRockchip::conectar", e);
		}
	}
	
	/**
	 * 
	 * Método abrirCajón.
	 */
	public static void abrirCajon() {
 		// Asks for the cash drawer through a broadcast with action android.intent.action.CASHBOX
 		// and extra cashbox_open=true; the drawer only opens if something on the device handles
 		// that broadcast.
 		try {
	 		Intent intent = new Intent("android.intent.action.CASHBOX");
	 		intent.putExtra("cashbox_open", true);
	 		OrderLan.context.sendBroadcast(intent);
 		} catch (Exception e) {
 			Log.e("OrderLan","Error en ImpresionRockchip::abrirCajon", e);
 		}
	}	
	
	
	/**
	 * Reopens the LCD from scratch: any previous port is closed, then a new helper is set to
	 * /dev/ttyS3 at 9600 baud with a 500 ms send delay. OpenComPort reports failures by toast
	 * instead of throwing, so the rest of this method still runs.
	 */
	public void LCDInit() {
		try  {
			CloseComPort(SerialComLCD);
			SerialComLCD = new SerialControl();
			SerialComLCD.setiDelay(500);
			SerialComLCD.setPort("/dev/ttyS3");
			SerialComLCD.setBaudRate("9600");
			OpenComPort(SerialComLCD);
			//Enviar
			SerialComLCD.sendHex(HEX_SPAIN);
			SerialComLCD.sendHex(HEX_FONT_EUROPEAN);
			
			String sMensajeOrderLan = "Conectado a";
			String sMensajeTotal = "OrderLan";
			MensajeLCD(sMensajeOrderLan, sMensajeTotal);
			
			// Set before conectar tries the printer; conectar overwrites it with the printer
			// result.
			conectado = true;
		} catch (Exception e) {
			Log.e("OrderLan","Error en ImpresionRockchip:Error inicializando LCD", e);
			conectado = false;
		}
	}
	
	/**
	 * Shows the ticket total on the second LCD line with two decimals; if Ticket is null the
	 * exception is logged and the display is left unchanged.
	 */
	public void LCDMensajeTotal() {
		try {
			String sMensajeOrderLan = "OrderLan";
			String sMensajeTotal = "Total: " + getValorCampo("TICKET_TOTAL",2) + " Eur.";
			MensajeLCD(sMensajeOrderLan, sMensajeTotal);
		} catch (Exception e) {
			Log.e("OrderLan","Error en ImpresionRockchip::MensajeLCDTotal", e);
		}
	}
	
	/**
	 * Shows the total on the first LCD line and the change on the second, both with two decimals
	 * from getValorCampo.
	 */
	public void LCDMensajeTotalCambio() {
		try {
			String sMensajeTotal = "Total: " + getValorCampo("TICKET_TOTAL",2) + " Eur.";
			String sMensajeCambio = "Cambio: " + getValorCampo("TICKET_CAMBIO",2) + " Eur.";
			MensajeLCD(sMensajeTotal, sMensajeCambio);
		} catch (Exception e) {
			Log.e("OrderLan","Error en ImpresionRockchip::MensajeLCDTotalCambio", e);
		}
	}	
	
	/**
	 * After 10000 ms the LCD goes back to the greeting and is dimmed. MensajeLCD restores full
	 * brightness before writing, so the dim call must come after it.
	 */
	public void LCDMensajeReset() {
		final int DELAY = 10000; //milliseconds
		try {
			// A Handler built this way uses the calling thread's Looper; on a thread without one
			// Android throws, and this method only logs it.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
				public void run(){
					MensajeLCD("Conectado a", "OrderLan");
					LCDPowerOff();
				}
			}, DELAY);
		} catch (Exception e) {
			Log.e("OrderLan","Error en ImpresionRockchip::MensajeLCDReset", e);
		}
	}		
	
	/**
	 * Dims the LCD; LCDPowerOn and MensajeLCD restore full brightness.
	 */
	public void LCDPowerOff() {
		try {
			SerialComLCD.sendHex(HEX_BRILLO_20);
		} catch (Exception e) {
			Log.e("OrderLan","Error en ImpresionRockchip::LCDPowerOff", e);
		}
	}
	
	public void LCDPowerOn() {
		try {
			SerialComLCD.sendHex(HEX_BRILLO_100);
		} catch (Exception e) {
			Log.e("OrderLan","Error en ImpresionRockchip::LCDPowerOn", e);
		}
	}
	
	/**
	 * Single-line form: an empty second line makes sendPortData skip the lower-line commands.
	 */
	private void MensajeLCD(String mensaje1) {	
		MensajeLCD(mensaje1,"");
	}
	
	private void MensajeLCD(String mensaje1, String mensaje2) {	
		try {
			// Brightness is raised first, since LCDPowerOff may have dimmed the display.
			LCDPowerOn();
			try {
				// sendPortData does nothing when the port is null or closed, so a missing LCD
				// never raises an error here.
				sendPortData(SerialComLCD, false, mensaje1, mensaje2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			Log.e("OrderLan","Error en ImpresionRockchip::MensajeLCD", e);
		}
	}		

	/**
	 * Método ImprimirCuenta.
	 */
	public void ImprimirCuenta(TTicket TicketAux) {
		// Only the seller is reloaded for this document; the client keeps whatever the ticket
		// already carries.
		try {
			Ticket = TicketAux;
			try {
				// The database is closed in finally even when the lookup fails; on failure the
				// ticket keeps its previous seller.
				OrderLan.openDBRead();
				DSVendedor dsVendedor = new DSVendedor();
				Ticket.setVendedor(dsVendedor.loadVendedor(Ticket.getVendedor().getVendedor_()));
			} catch (Exception e) {
				Log.e("OrderLan","Error en ImpresionRockchip::ImprimirCuenta", e);
			} finally {
				OrderLan.closeDB();
			}
			if (conectado) {
				String keyFormato = OrderLan.context.getResources().getString(R.string.key_formato_defecto_ticket_borrador);
				// The template name comes from preferences, with ticket_borrador_premier.fmt when
				// the key is missing. leerPlantilla must run before imprimirPlantilla, because it
				// fills plantilla and the VAT breakdown that the printing reads.
				templateFile = OrderLan.bdPrefs.getString(keyFormato, "ticket_borrador_premier.fmt");
				leerPlantilla();
				imprimirPlantilla();
			}else {				
				Log.d(Impresion, "No conectado en ImpresionRockchip");
			}	
		} catch (Exception e) {
			Log.e("OrderLan","Error en ImpresionRockchip::ImprimirCuenta", e);
		}
	}	
	
	/**
	 * Método ImprimirTicket.
	 */
	public void ImprimirTicket(TTicket TicketAux) {
		// Same flow as ImprimirCuenta, but the client is also reloaded, and the simplified-invoice
		// template key is used with facturasimplificada_premier.fmt as its default.
		try {
			Ticket = TicketAux;
			try {
				OrderLan.openDBRead();
				DSCliente dsCliente = new DSCliente();
				Ticket.setCliente(dsCliente.loadCliente(Ticket.getCliente().getCliente_()));
				DSVendedor dsVendedor = new DSVendedor();
				Ticket.setVendedor(dsVendedor.loadVendedor(Ticket.getVendedor().getVendedor_()));
			} catch (Exception e) {
				Log.e("OrderLan","Error en ImpresionRockchip::ImprimirTicket", e);
			} finally {
				OrderLan.closeDB();
			}
			if (conectado) {
				String keyFormato = OrderLan.context.getResources().getString(R.string.key_formato_defecto_factura_simplificada);
				templateFile = OrderLan.bdPrefs.getString(keyFormato, "facturasimplificada_premier.fmt");
				leerPlantilla();
				imprimirPlantilla();				
			}else {				
				Log.d(Impresion, "No conectado en ImpresionRockchip");
			}	
		} catch (Exception e) {
			Log.e("OrderLan","Error en ImpresionRockchip::ImprimirTicket", e);
		}
	}
	
	/**
	 * Método ImprimirFactura.
	 */
	public void ImprimirFactura(TTicket TicketAux) {
		// Same flow as ImprimirTicket, with the invoice template key and factura_premier.fmt as
		// its default.
		try {
			Ticket = TicketAux;
			try {
				OrderLan.openDBRead();
				DSCliente dsCliente = new DSCliente();
				Ticket.setCliente(dsCliente.loadCliente(Ticket.getCliente().getCliente_()));
				DSVendedor dsVendedor = new DSVendedor();
				Ticket.setVendedor(dsVendedor.loadVendedor(Ticket.getVendedor().getVendedor_()));
			} catch (Exception e) {
				Log.e("OrderLan","Error en ImpresionRockchip::ImprimirFactura", e);
			} finally {
				OrderLan.closeDB();
			}
			if (conectado) {
				String keyFormato = OrderLan.context.getResources().getString(R.string.key_formato_defecto_factura);
				templateFile = OrderLan.bdPrefs.getString(keyFormato, "factura_premier.fmt");
				leerPlantilla();
				imprimirPlantilla();
			}else {				
				Log.d(Impresion, "No conectado en ImpresionRockchip");
			}	
		} catch (Exception e) {
			Log.e("OrderLan","Error en ImpresionRockchip::ImprimirFactura", e);
		}			
	}	
	
	private static void leerPlantilla() {
		try {
			// The list is replaced, not cleared, so a missing template leaves it empty and
			// imprimirPlantilla then prints nothing.
			plantilla = new ArrayList<String>();
			// The breakdown is rebuilt from the current Ticket before the template is read, so
			// DESGLOSEIVA blocks always reflect the ticket being printed.
			calcularDesgloseIVA();
			// Get the text file
			InputStream inputStream = null;
			try {
				File tplFile = new File(templateFolder, templateFile);
				String line;
		        if((tplFile.exists()) && (tplFile.isFile())) {
					inputStream = new FileInputStream(tplFile);
			        // InputStreamReader without a charset decodes with the platform default
			        // charset.
			        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));	
			
					// read every line of the file into the line-variable, 
					// on line at the time until the end of the file
					while ((line = in.readLine()) != null){
						// Every non-empty line is added to the plantilla.
						if (!line.equals("")) { 
							// Dropping blank lines keeps the tag-per-line walk in
							// imprimirPlantilla from seeing empty entries.
							plantilla.add(line);
						}
					}
		        }else {
					//Mensaje "No existe archivo de plantilla seleccionado"
					//Debes seleccionar un formato para poder imprimir.
					int Request = OrderLan.REQUEST_CODE_DIALOGO_AVISO;
					String sTitulo = OrderLan.context.getResources().getString(R.string.formato_no_existe);
					String sTexto = OrderLan.context.getResources().getString(R.string.debe_seleccionar_formato);
					// The warning dialog assumes the current activity is a FragmentActivity; a
					// failed cast is caught by the outer handler and only logged.
					AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
					dialogFragment.show(((FragmentActivity) OrderLan.getCurrentActivity()).getSupportFragmentManager(), "Dialog");
				}

			} catch (IOException e) {
				Log.e("Error", e.getMessage());
			} finally {
				// Close input stream
				try {
					// Closing the FileInputStream also releases the reader built on top of it.
					if (inputStream != null)
						inputStream.close();
				} catch (IOException e) {
					Log.e("Error", e.getMessage());
				}
			}
		} catch (Exception e) {
			Log.e("OrderLan", String.valueOf(e.getMessage()), e);
		}
	}	

	/**
	 * Turns plantilla into printer output. Text builds up in textoImprimir and is sent with the
	 * document alignment whenever a LINEA changes SIZE, before a DETALLE or DESGLOSEIVA block,
	 * before a cut, and at </DOCUMENTO>. Per-element ALIGN and X only choose the column where a
	 * field starts. Any exception stops the rest of the template.
	 */
	private void imprimirPlantilla() {
		try {
			String textoImprimir = "";
			String linea;
			// sizeAux holds the SIZE of the previous LINEA, and flagImprimir tells whether one has
			// been seen yet; together they decide when a size change flushes the buffer.
			float sizeAux = -1;
			float size;
			Iterator<String> iterPlantilla = plantilla.iterator();
			int maxchar;
			String lineaPosicion = "";
			boolean flagImprimir = false;
			while (iterPlantilla.hasNext()) {
				linea = iterPlantilla.next();				
				// DOCUMENTO sets the defaults: a left alignment and TEXT_SIZE apply when its ALIGN
				// or SIZE is missing.
				if (linea.contains("<DOCUMENTO")) {
					// Alineación y tamaño por defecto 
					defaultAlign = getAlign(linea,ALIGNMENT_LEFT);
					defaultSize = getSize(linea,TEXT_SIZE); 
					
				} else if (linea.contains("<LINEA") && controlImpresion(linea)) { // <LINEA Y="1" SIZE="24" ALIGN="1"><DATO MAXCHAR="0" VALUE="NOMBRE_COMERCIAL" DECIMAL="0"/>&#xA;</LINEA>			 
					// A LINEA whose IFNCLICON or IFNOEXTRA condition fails is skipped here. Its
					// inner lines then reach the outer loop, which matches none of them.
					size = getSize(linea,defaultSize);
					// The first LINEA never flushes. Later ones flush only when their size differs
					// from the previous LINEA, so consecutive lines of one size go out as one
					// printString.
					if (flagImprimir && size != sizeAux) {
						//Imprimir lo sacado hasta ahora
						mPrinter.setAlignMode(defaultAlign);
						mPrinter.printString(textoImprimir, "UTF-8", false);
						textoImprimir = "";
					}
					// Reads the LINEA's inner lines until one contains </LINEA; a DATO line
					// carrying the closing tag is still rendered before the loop ends.
					while(iterPlantilla.hasNext() && !linea.contains("</LINEA")) {	
						String texto = "";
						linea = iterPlantilla.next();	
						lineaPosicion = linea;
						// A GRUPO joins the text of all its DATO and ETIQUETA lines up to </GRUPO>
						// and places the result once, at the X and ALIGN of the GRUPO line itself.
						if (linea.contains("<GRUPO")) { //<GRUPO VALUE="SERIE" X="26">
							while(iterPlantilla.hasNext() && !linea.contains("</GRUPO>")) {
								linea = iterPlantilla.next();
								texto = generarTexto(linea, texto);
							}
							// Sacar el texto para el grupo, a partir de X="26" y que empiece a imprimir otro por delante si es menor el tamaño
							textoImprimir = colocarTexto(lineaPosicion, texto, textoImprimir);
						}else if (linea.contains("<DETALLE")){
							// Buffered text is printed before the detail block. It is not cleared
							// here, but the assignment from imprimirDetalleDocumento below
							// replaces it.
							if (!textoImprimir.isEmpty()) {
								mPrinter.setAlignMode(defaultAlign);
								mPrinter.printString(textoImprimir, "UTF-8", false);
							}
							// Sacar todo lo que haya hasta el momento.								
							String lineaDetalle = linea; //<DETALLE MAXLINES="100" SIZE="18">
							// Collects the DETALLE line and everything up to the line containing
							// </LINEA, so the block can be replayed once for each ticket line.
							ArrayList<String> plantillaDetalle = new ArrayList<String>();
							plantillaDetalle.add(linea);
							while(iterPlantilla.hasNext() && !lineaDetalle.contains("</LINEA")) {
								lineaDetalle = iterPlantilla.next();
								plantillaDetalle.add(lineaDetalle);
							}
							textoImprimir = imprimirDetalleDocumento(plantillaDetalle);
							mPrinter.setAlignMode(defaultAlign);
							mPrinter.printString(textoImprimir, "UTF-8", false);
							textoImprimir = "";
							// The block has consumed its </LINEA; leave this LINEA so the next
							// template line is read by the outer loop. Each ticket line already
							// ended with "\n", so no newline is added for the LINEA.
							break;
						}else if (linea.contains("<DESGLOSEIVA")){
							// Same flush and collect pattern as DETALLE, replayed once for each
							// VAT rate in desgloseIVA.
							if (!textoImprimir.isEmpty()) {
								mPrinter.setAlignMode(defaultAlign);
								mPrinter.printString(textoImprimir, "UTF-8", false);
							}
							// Sacar todo lo que haya hasta el momento.								
							String lineaDesglose = linea;
							ArrayList<String> plantillaDesglose = new ArrayList<String>();
							plantillaDesglose.add(linea);
							while(iterPlantilla.hasNext() && !lineaDesglose.contains("</LINEA")) {
								lineaDesglose = iterPlantilla.next();
								plantillaDesglose.add(lineaDesglose);
							}
							textoImprimir = imprimirDesgloseIvaDocumento(plantillaDesglose);
							mPrinter.setAlignMode(defaultAlign);
							mPrinter.printString(textoImprimir, "UTF-8", false);
							textoImprimir = "";
							break;
						}else { //<DATO MAXCHAR="0" VALUE="NOMBRE_COMERCIAL" DECIMAL="0"/>
							// MAXCHAR is forced to 0 so getTextoAMostrar returns the full text;
							// the wrapping below then applies the real MAXCHAR.
							texto = generarTexto(linea.replaceAll("MAXCHAR=\"[^\"]*\"", "MAXCHAR=\"0\""), texto);
							//Controlar el tamaño máximo del texto: MAXCHAR
							maxchar = getMaxChar(linea);
							// Example with MAXCHAR=10, MAXLINES=2 and a 25-character text: the
							// first 10 characters are placed, a newline is added, then 10 more and
							// a newline, then the last 5 and a newline. MAXLINES therefore counts
							// lines after the first, and without MAXLINES the remainder is
							// dropped.
							if (maxchar > 0 && texto.length() > maxchar) {
								//Pongo los primeros maxchar caracteres en textoImprimir
								String textoAux = texto.substring(0, maxchar);
								textoImprimir = colocarTexto(lineaPosicion, textoAux, textoImprimir);
								//Genero otro texto con el resto de los caracteres
								texto = texto.substring(maxchar, texto.length());
								if (linea.contains("MAXLINES") && (texto.length()>0)) {
									int maxlines = getMaxLines(linea);
									// Each wrapped piece is placed with the same DATO line, so it
									// starts at the same X column on its new line.
									textoImprimir += "\n";
									int lineasImpresas = 1;
									while(lineasImpresas<=maxlines && texto.length()>0) {
										//Mientras haya texto y no supere el máximo de líneas
										if (texto.length() > maxchar) {
											//Vamos imprimiendo las líneas de maxchar caracteres...
											String textoAux2 = texto.substring(0, maxchar);
											textoImprimir = colocarTexto(lineaPosicion, textoAux2, textoImprimir);
											textoImprimir += "\n";
											//y generando el texto restante en otro texto...
											texto = texto.substring(maxchar, texto.length());
										}else {
											String textoAux2 = texto.substring(0, texto.length());
											textoImprimir = colocarTexto(lineaPosicion, textoAux2, textoImprimir);
											textoImprimir += "\n";
											texto = "";											
										}
										lineasImpresas+=1;
									}
								}
							}else {	
								textoImprimir = colocarTexto(lineaPosicion, texto, textoImprimir);
							}
						}
					}
					// Remembers that a LINEA was handled and its size, for the flush test of the
					// next LINEA.
					flagImprimir = true;
					sizeAux = size;
				} else if (linea.contains("<LOGO")) { // <LOGO TYPE="BMP" WIDTH="200" X="0" Y="0" VALUE="0">
					//Imprimir logotipo
					int id = -1;
					try {
						//Cojo la etiqueta de la línea
						id = Integer.valueOf(getLabel(linea));
					} catch (Exception e) {
						Log.e("OrderLan","Error en ImpresionRockchip::imprimiendo logo", e);
					}					
					if (id>=0) {
						// The image file name comes from preferences (logo.jpg by default) and is
						// looked up in the template folder; a missing file is skipped silently.
						String sImgLogo = OrderLan.bdPrefs.getString(OrderLan.context.getResources().getString(R.string.key_formato_logo), "logo.jpg");
						File logoFile = new File(templateFolder + File.separator + sImgLogo);
						if ((logoFile.exists()) && (logoFile.isFile())){
							ByteArrayOutputStream streamLogo = new ByteArrayOutputStream();
							Bitmap bitmap = BitmapFactory.decodeFile(templateFolder + File.separator + sImgLogo);
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, streamLogo);
							// printRasterBitmap goes straight to the printer, while text buffered
							// before the logo is still held back, so it prints after the logo.
							mPrinter.printRasterBitmap(bitmap, true, 2000, false, false);
						}
					}
				} else if (linea.contains("<CORTE") && controlImpresion(linea)) {					
					size = getSize(linea,defaultSize);
					// Pending text is flushed so the cut falls after it; the cut uses the same 'B'
					// command byte as test.
					if (!textoImprimir.isEmpty()) {
						mPrinter.setAlignMode(defaultAlign);
						mPrinter.printString(textoImprimir, "UTF-8", false);
						textoImprimir = "";
					}
					int ret;
					byte cmd;
					cmd = (int)'B';						
					ret = mPrinter.cutPaper(cmd, 0);						
				} else if (linea.contains("</DOCUMENTO>")) {
					//Imprimir lo sacado hasta ahora
					mPrinter.setAlignMode(defaultAlign);
					// Final flush. The buffer is not cleared, so text after </DOCUMENTO> would be
					// printed again by any later flush.
					mPrinter.printString(textoImprimir, "UTF-8", false);					
				}
				// Fin de línea de la plantilla: salto de línea
				if (linea.contains("</LINEA") && controlImpresion(linea)) {
					// A newline closes each template line that holds a </LINEA passing
					// controlImpresion. DETALLE and DESGLOSEIVA blocks skip this step (see the
					// comment there).
					textoImprimir += "\n";
				}
			}
		} catch (Exception e) {
			Log.e("OrderLan","Error en ImpresionBixolon::imprimirPlantilla", e);
		}
	}


	/**
	 * For each ticket line, sets LineaAImprimir and replays the collected DETALLE lines, so
	 * LINEA_* fields resolve to that line. Example with DATO X=0 for LINEA_CANTIDAD (DECIMAL="0")
	 * and DATO X=5 for LINEA_CONCEPTO: a line of quantity 3 and concept Cafe gives "3   Cafe".
	 * Each </DETALLE adds a newline.
	 */
	private String imprimirDetalleDocumento(ArrayList<String> detalle) {
		String sTextoImprimir = "";
		try {
			Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator();
			TLineaTicket lineaDocumento;
			while (iterLineas.hasNext()) {
				lineaDocumento = iterLineas.next();
				LineaAImprimir = lineaDocumento;
				String lineaDetalle;
				Iterator<String> iterDetalle = detalle.iterator();
				String lineaPosicion;
				while (iterDetalle.hasNext()) {
					lineaDetalle = iterDetalle.next();
					lineaPosicion = lineaDetalle;
					// <DETALLE SIZE="12"> dsdsl k fajsñl k sdkjf ñlkjasd f ñlkjsdñl fkñlj sd ñlk j fñla ksfj lñkajsdfñ lkjasll fk ña sldfkja ñsldfkja ñsldfjk añsldjf ñlasj fñlajs ñdlkfj sdfka render ssllñdks fjñl asjd lfkña lksdf klá djflkajs dñlfk lasñdfkj añslkfdj lañs fkljasñldk fjñasjdlf ñkjsd lakñfl kaj sldfkj ña skldf</DETALLE>
					if (lineaDetalle.contains("<DETALLE") && controlImpresion(lineaDetalle)) {
						// The size is parsed, but the result is discarded.
						getSize(lineaDetalle, defaultSize);
					} else if (lineaDetalle.contains("</DETALLE") && controlImpresion(lineaDetalle)) {
						sTextoImprimir += "\n";
					} else if ((lineaDetalle.contains("<DATO")) || (lineaDetalle.contains("<ETIQUETA") && controlImpresion(lineaDetalle))) {
						// Coger el texto de cada campo y guardarlo en textoImprimir					
						String textoCampo = getTextoAMostrar(lineaDetalle);
						sTextoImprimir = colocarTexto(lineaPosicion, textoCampo, sTextoImprimir);							
					}
				}
			}
		} catch (Exception e) {
			Log.e("OrderLan", String.valueOf(e.getMessage()), e);
		}	
		// Cleared so later getData and controlImpresion calls outside the block do not see the
		// last ticket line.
		LineaAImprimir = null;
		return sTextoImprimir;
	}

	/**
	 * Repeats the DESGLOSEIVA template once per breakdown entry, in desgloseIVA order, with
	 * DesgloseAImprimir set so the IVA_* fields resolve. A newline follows each </DESGLOSEIVA>,
	 * and no IFNCLICON or IFNOEXTRA check is made here.
	 */
	private String imprimirDesgloseIvaDocumento(ArrayList<String> plantillaDesglose) {
		String sTextoImprimir = "";
		try {
			//DesgloseIVA
			Iterator<HashMap<String,Double>> iterDesglosesIva = desgloseIVA.iterator();
			HashMap<String,Double> desgloseIva;
			String lineaDetalle;
			Iterator<String> iterPlantillaDesglose;
			while (iterDesglosesIva.hasNext()) {
				desgloseIva = iterDesglosesIva.next();
				DesgloseAImprimir = desgloseIva;
				iterPlantillaDesglose= plantillaDesglose.iterator();
				while (iterPlantillaDesglose.hasNext()) {
					lineaDetalle = iterPlantillaDesglose.next();
					if (lineaDetalle.contains("<DESGLOSEIVA")) {
						getSize(lineaDetalle, defaultSize);
					} else if (lineaDetalle.contains("</DESGLOSEIVA>")) {
						sTextoImprimir += "\n";
					} else if ((lineaDetalle.contains("<DATO")) || (lineaDetalle.contains("<ETIQUETA"))) {
						// Coger el texto de cada campo y guardarlo en textoImprimir					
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

	private String imprimirTotalesDocumento(ArrayList<String> plantillaTotales, String documento) {
		try {
			String lineaPlantillaTotales;
			Iterator<String> iterPlantillaTotales = plantillaTotales.iterator();
			String textoCampo;
			String lineaImprimirCampo;
			String lineaImprimirTotal = "";
			while (iterPlantillaTotales.hasNext()) {
				lineaPlantillaTotales = iterPlantillaTotales.next();
				getSize(lineaPlantillaTotales, defaultSize);
				int align = getAlign(lineaPlantillaTotales,defaultAlign);
				if (lineaPlantillaTotales.contains("<LINEA") || lineaPlantillaTotales.contains("<TOTALES") || lineaPlantillaTotales.contains("/TOTALES>") ) {
					//Por el momento, nada que imprimir
				}else if (lineaPlantillaTotales.contains("</LINEA>")){
					//Termino la presentación de una línea de totales
					mPrinter.setAlignMode(align);
					mPrinter.printString("\n", "UTF-8", false);
					lineaImprimirTotal = "";
				}else {
					textoCampo = getTextoAMostrar(lineaPlantillaTotales);
					//Colocar en la posición que corresponda
					lineaImprimirCampo = colocarTextoRelativo(lineaPlantillaTotales, textoCampo, lineaImprimirTotal);
					lineaImprimirTotal += lineaImprimirCampo;
					//Imprimir
					mPrinter.setAlignMode(align);
					mPrinter.printString(lineaImprimirCampo, "UTF-8", false);					
				}
			}
		} catch (Exception e) {
			Log.e("OrderLan", String.valueOf(e.getMessage()), e);
		}
		return documento;
	}

	/**
	 * Appends texto at the column given by the line's X and ALIGN. Columns are 1-based on the last
	 * line of documento. Example: with documento "3" and X=5, the last line counts as 2, so 3
	 * spaces are added and the text starts at index 4. If the last line already passes the column,
	 * no spaces are added and the text follows directly.
	 */
	private String colocarTexto(String linea, String textoAux, String documentoAux) {
		String texto = textoAux;
		String documento = documentoAux;
		try {
			int espaciosNecesarios;
			int posicion = getAbsXPos(linea, texto);
			// The newline itself counts in tamUltLinea. Without a newline, 1 is added instead, so
			// both cases measure length plus one.
			int ultRetorno = documento.lastIndexOf("\n");
			int tamUltLinea = documento.length();
			if (ultRetorno != -1)
				tamUltLinea = documento.length() - ultRetorno;
			else
				tamUltLinea += 1;
			espaciosNecesarios = posicion - tamUltLinea; 
			documento = anadirEspacios(espaciosNecesarios, documento);
			documento += texto;					
		} catch (Exception e) {
			Log.e("OrderLan", String.valueOf(e.getMessage()), e);
		}
		return documento;
	}	

	private String colocarTextoRelativo(String linea, String texto, String lineaImprimirTotal) {
		String textoSalida = "";
		int espaciosNecesarios;
		try {		
			int posicion = getAbsXPos(linea, texto);
			espaciosNecesarios = posicion - lineaImprimirTotal.length(); // Relativo
			textoSalida = anadirEspacios(espaciosNecesarios, "");
			textoSalida += texto;
		} catch (Exception e) {
			Log.e("OrderLan","Error en ImpresionRockchip::colocarTextoRelativo", e);
		}
		return textoSalida;
	}
	
	/**
	 * Groups ticket lines by VAT rate and adds up base, imp_iva and imp_rec. Lines with a rate of
	 * 0 are left out, and por_rec is taken from the first line seen for each rate.
	 */
	private static void calcularDesgloseIVA() {
		desgloseIVA = new ArrayList<HashMap<String, Double>>();
		DecimalFormat doble2dec = OrderLan.doble2dec;
		//Añadir iva o recargo según corresponda si no está ya...
		// Admito que el mismo iva e/s lleve recargo o no.
		Iterator<TLineaTicket> lineasTicket = Ticket.getLineas().iterator();
		TLineaTicket lineaTicket;
		boolean añadido;
		HashMap<String,Double> tipo;
		Double iva;
		Double ivaLinea;
		while(lineasTicket.hasNext()) {			
			añadido = false;
			lineaTicket = lineasTicket.next();
			ivaLinea = lineaTicket.getPor_iva();
			if (ivaLinea != 0) {
				for (int i=0; i<desgloseIVA.size(); i++) {
					tipo = desgloseIVA.get(i);
					iva = tipo.get("por_iva");
					// Rates are compared with Double.equals, so rates must match exactly to be
					// merged.
					if (ivaLinea.equals(iva)) {
						// The matched entry is removed and added again at the end, so the order
						// follows the last update. Example: rates 21, 10, 21 end as [10, 21].
						desgloseIVA.remove(tipo);
						añadido = true;
						double base = tipo.get("base"); 
						double imp_iva = tipo.get("imp_iva");
						double imp_rec = tipo.get("imp_rec");
						tipo.put("base", base + lineaTicket.getBase());
						tipo.put("imp_iva", imp_iva + lineaTicket.getImp_iva());
						tipo.put("imp_rec", imp_rec + lineaTicket.getImp_rec());
						desgloseIVA.add(tipo);
						break;
					}
				}
				if (!añadido) {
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
	 * Only DATO and ETIQUETA lines add text; any other line returns textoAux unchanged, which lets
	 * GRUPO loops pass over their closing tag.
	 */
	private String generarTexto(String linea, String textoAux) {
		String textoGrupo = textoAux;
		try {
			if ((linea.contains("<DATO")) || (linea.contains("<ETIQUETA"))) {
				String texto = getTextoAMostrar(linea);
				textoGrupo += texto;
			}
		} catch (Exception e) {
			Log.e("OrderLan", String.valueOf(e.getMessage()), e);
		}	
		return textoGrupo;
	}

	/**
	 * ETIQUETA gives its VALUE literally, and DATO gives the resolved field. The result is cut to
	 * MAXCHAR when it is positive, then accented vowels are replaced by plain ones, e.g. "Café"
	 * becomes "Cafe". Other characters such as ñ are kept.
	 */
	private static String getTextoAMostrar(String line) {		
		String texto = "";
		if (line.contains("<ETIQUETA")) 
			texto += getLabel(line); //Coger la etiqueta
		else if (line.contains("<DATO")) 
			texto += getData(line); //Coger el dato

		int maxChar = getMaxChar(line); 
		if (maxChar > 0) {
			if (texto.length() > maxChar)
				texto = texto.substring(0, maxChar);
		}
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

	//	MAXLINES="2"
	private int getMaxLines(String line) {
		// Returns 1 when MAXLINES is missing or not an integer.
		int lines = 1;
		int ini, fin;
		try {
			ini = line.indexOf("MAXLINES=\"") + 10;
			fin = line.indexOf("\"", ini);
		} catch (Exception e) {
			Log.e("OrderLan", String.valueOf(e.getMessage()), e);
			return lines;
		}
		try {
			lines = Integer.valueOf(line.substring(ini, fin));
		} catch (Exception e) {
		}
		return lines;
	}

	private static String getLink(String line) {		
		String link = ""; 
		int ini = line.indexOf("LINK=\"");
		int fin = line.indexOf("\"",ini+6);
		if (ini > 0) {
			try {
				link = line.substring(ini+6, fin);	
			} catch (Exception e) {}		
		}
		return link;
	}

	/**
	 * Returns the SYMBOL attribute, or an empty string when it is absent; getData appends it
	 * directly after the formatted value.
	 */
	private static String getSymbol(String line) {		
		String sym = ""; 
		int ini = line.indexOf("SYMBOL=\"");
		int fin = line.indexOf("\"",ini+8);
		if (ini > 0) {
			try {
				sym = line.substring(ini+8, fin);	
			} catch (Exception e) {}		
		}
		return sym;
	}

	/**
	 * VALUE is cut out before the try, so a malformed VALUE reaches the caller. Exceptions from
	 * the field lookup are swallowed and leave the text built so far, which is empty if
	 * getValorCampo itself fails.
	 */
	private static String getData(String linea) {
		String dato = "";	
		int dec;
		int ini = linea.indexOf("VALUE=\"") + 7;
		int fin = linea.indexOf("\"", ini);
		String campo = linea.substring(ini, fin);
		try {
			dec = getDecimals(linea);
			String symbol = getSymbol(linea);
			dato = getValorCampo(campo, dec);
			dato = dato + symbol;
			
			// On an extra line, HIDE containing EXTRA blanks the field; otherwise a leading space
			// is added. Menu-part lines get the same rule with MENU, so a line that is both gets
			// two spaces.
			if (LineaAImprimir != null && LineaAImprimir.isExtra()) {
				if  (getHideExtra(linea)) {
					dato = "";	
				}else {
					dato = " " + dato;
				}
			}
			
			if (LineaAImprimir != null && LineaAImprimir.isParteDeMenu()) {
				if  (getHideParteMenu(linea)) {
					dato = "";	
				}else {
					dato = " " + dato;
				}
			}
			
		} catch (Exception e) {
		}
		return dato;
	}	

	/**
	 * Only the exact words CENTER, LEFT and RIGHT change the result; a missing or other value
	 * returns the default passed in.
	 */
	private static int getAlign(String line, int defaultAlign) {
		int align = defaultAlign;
		int ini = line.indexOf("ALIGN=\"") + 7;
		int fin = line.indexOf("\"", ini);
		try {
			String alineacion = line.substring(ini, fin);
			if (alineacion.equals("CENTER")) {
				align = ALIGNMENT_CENTER; //1;
			} else if (alineacion.equals("LEFT")) {
				align = ALIGNMENT_LEFT;
			} else if (alineacion.equals("RIGHT")) {
				align = ALIGNMENT_RIGHT; //2
			} 
		}catch (Exception e) {
		}
		return align;
	}
	
	/**
	 * SIZE is parsed as a double and narrowed to float; a missing or invalid value returns the
	 * default.
	 */
	private static float getSize(String line, float defaultSize) {
		float size = defaultSize;
		int ini = line.indexOf("SIZE=\"") + 6;
		int fin = line.indexOf("\"", ini);
		try {
			String tamano = line.substring(ini, fin);
			size = Double.valueOf(tamano).floatValue();
		}catch (Exception e) {
		}
		return size;
	}

	private static int getBMPWidth(String line, int defaultWidth) {
		int iWidth;
		int ini = line.indexOf("WIDTH=\"") + 7;
		int fin = line.indexOf("\"", ini);
		try {
			String sWidth = line.substring(ini, fin);
			iWidth = Integer.valueOf(sWidth);
		}catch (Exception e) {
			iWidth = defaultWidth;
		}
		return iWidth;
	}

	/**
	 * Turns X into the start column for the text. LEFT keeps X, CENTER subtracts half the length
	 * (rounded down), and RIGHT subtracts the full length. Example: X=40 with RIGHT and a
	 * 5-character text gives 35. The line's own ALIGN is used here, with LEFT as the default
	 * rather than the document alignment.
	 */
	private static int getAbsXPos(String linea, String texto) {		
		int absX = getX(linea);
		int align = getAlign(linea, ALIGNMENT_LEFT);
		switch (align) {
		case ALIGNMENT_LEFT:
			break;
		case ALIGNMENT_CENTER:
			absX = absX - texto.length()/2;
			break;
		case ALIGNMENT_RIGHT:
			absX = absX - texto.length();
			break;
		default:
			break;
		}
		return absX;
	}


	/**
	 * Returns -1 when DECIMAL is missing or invalid; getValorCampo then keeps its 2-decimal
	 * pattern.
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
	 * Returns 0 when X is missing or invalid, which colocarTexto places at the first column.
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
			Toast.makeText(OrderLan.context, "Error en formato getY:" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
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
			Toast.makeText(OrderLan.context, "Error en formato getW:" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
		return w;
	}
	
	/**
	 * Returns 1000 when the text between the computed quotes is not an integer, which in practice
	 * means no truncation.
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
	 * Uppercases the HIDE text before the test, so any case works, and a value naming both EXTRA
	 * and MENU matches here and in getHideParteMenu.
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
	 * Zero or negative counts return the text unchanged; colocarTexto relies on this when the line
	 * already passes the column.
	 */
	private static String anadirEspacios(int espacios, String textoAux) {
		String texto = textoAux; 
		for (int i = 0; i < espacios; i++) {
			texto += " ";
		}
		return texto;
	}	

	/**
	 * Returns the VALUE attribute as written; for a LOGO line, imprimirPlantilla parses it as an
	 * integer.
	 */
	private static String getLabel(String line) {
		int ini = line.indexOf("VALUE=\"") + 7;
		int fin = line.indexOf("\"", ini);
		String etiqueta = line.substring(ini, fin);
		return etiqueta;
	}


	/**
	 * Maps a template field name to its text. An unknown name gives an empty string. Field groups
	 * need their source to be set: LINEA_* need LineaAImprimir and IVA_* need DesgloseAImprimir,
	 * otherwise the exception reaches getData, which prints the field empty.
	 */
	private static String getValorCampo(String campo, int dec) {
		String dato = "";		
		DecimalFormat df = new DecimalFormat("######0.00");
		df.setDecimalFormatSymbols(new DecimalFormatSymbols(new Locale("us")));
		// DECIMAL from 0 to 4 picks a pattern with that many decimals. Any other value, including
		// the -1 from a missing attribute, keeps the 2-decimal pattern with the Locale("us")
		// symbols. Example: a quantity of 3.0 with DECIMAL="0" prints as "3".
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

		//Serie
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
			dato = String.format("%02d",Ticket.getSerie().getSerie_());
		else if (campo.equals("SERIE_REGMERCANTIL"))
			dato = Ticket.getSerie().getReg_mercantil();
		
		//Cliente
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

		//Ticket
		else if (campo.equals("TICKET_NUMERO"))
			dato = String.format("%05d",Ticket.getTicket_());
		else if (campo.equals("TIPO_LOCALIZADOR"))
			dato = Ticket.getTipoLocalizador();
		else if (campo.equals("LOCALIZADOR"))
			dato = Ticket.getLocalizador_();
		else if (campo.equals("DESCRIPCION_LOCALIZADOR"))
			dato = Ticket.getDescripcionLocalizador();
		else if (campo.equals("FECHA_CIERRE"))
			dato = OrderLan.datetimeFormat.format(Ticket.getFechaCierre());

		//Vendedor
		else if (campo.equals("VENDEDOR_NOMBRE"))
			dato = Ticket.getVendedor().getNombre();

		//Linea
		else if (campo.equals("LINEA_CONCEPTO"))
			dato = LineaAImprimir.getConcepto();
		else if (campo.equals("LINEA_CANTIDAD"))
			dato = df.format(LineaAImprimir.getCantidad());
		else if (campo.equals("LINEA_PRECIO"))
			dato = df.format(LineaAImprimir.getPrecio());
		else if (campo.equals("LINEA_BASE"))
			dato = df.format(LineaAImprimir.getBase());
		else if (campo.equals("LINEA_TOTAL")) {
			// An extra line shows its price as the total; other lines show base plus VAT amount.
			if (!LineaAImprimir.isExtra()) {				
				dato = df.format(LineaAImprimir.getBase()+LineaAImprimir.getImp_iva());
			}else { 
				dato = df.format(LineaAImprimir.getPrecio());
			}
		} else if (campo.equals("LINEA_POR_DTO"))
			dato = df.format(LineaAImprimir.getPor_dto());
		else if (campo.equals("LINEA_IMP_DTO"))
			dato = df.format(LineaAImprimir.getImp_dto()); 
		else if (campo.equals("LINEA_POR_IVA"))
			dato = df.format(LineaAImprimir.getPor_iva());
		else if (campo.equals("LINEA_IMP_IVA")) {
			dato = df.format(LineaAImprimir.getImp_iva());
		}

		//Ticket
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

		//Desglose_IVA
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
		// Numbers are zero-padded where the code uses String.format: series to two digits, e.g. 3
		// gives "03", and ticket to five, e.g. 42 gives "00042". TICKET_BASE subtracts the
		// discount from the base, and TICKET_ENTREGADO adds cash, card and account.
		return dato;

	}

	/**
	 * Returns false only for the two conditions. IFNCLICON fails when the ticket's client is the
	 * cash-sale client, and IFNOEXTRA fails when the current ticket line is an extra. The else-if
	 * means a line naming both is tested only for IFNCLICON.
	 */
	private static boolean controlImpresion(String linea) {
		boolean hayQueImprimir = true; 
		if (linea.contains("IFNCLICON")) {
			if (Ticket.getCliente().getCliente_()==OrderLan.CLIENTE_CONTADO) //Cliente No Asignado. Es venta al contado
				hayQueImprimir = false;
		} else if (linea.contains("IFNOEXTRA")) {
			if (LineaAImprimir != null && LineaAImprimir.isExtra())
				hayQueImprimir = false;
		} 
		return hayQueImprimir;
	}
	
	private void DispRecData(ComBean ComRecData){
		StringBuilder sMsg = new StringBuilder();
		sMsg.append(ComRecData.sRecTime);
		sMsg.append("  ["+ComRecData.sComPort+"]");
		sMsg.append("  Size = "+ComRecData.sRecSize);
		sMsg.append(" [Txt] ");
		sMsg.append(new String(ComRecData.bRec));
		sMsg.append("\r\n");
	}

	/**
	 * Serial helper for the LCD; incoming data is ignored because onDataReceived is empty.
	 */
	private class SerialControl extends SerialHelper {
		public SerialControl(){
		}
		@Override
		protected void onDataReceived(final ComBean ComRecData) {

		}	
	}

	private class DispQueueThread extends Thread {
		private Queue<ComBean> QueueList = new LinkedList<ComBean>();
		@Override
		public void run() {
			super.run();
			while(!isInterrupted()) {
				if (QueueList.poll() != null) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		public synchronized void AddQueue(ComBean ComData) {
			QueueList.add(ComData);
		}
	}

	/**
	 * Open errors are shown as toasts and not rethrown, so LCDInit continues with a port that may
	 * be closed; sendPortData then skips the text sends.
	 */
	private void OpenComPort(SerialHelper ComPort) {
		try	{
			ComPort.open();
		} catch (SecurityException e) {
			OrderLan.mostrarToastDesdeThread("No se pudo abrir el puerto serie: ¡No hay permiso de lectura/escritura en el puerto serie!");
		} catch (IOException e) {
			OrderLan.mostrarToastDesdeThread("No se pudo abrir el puerto serie: ¡error desconocido!");
		} catch (InvalidParameterException e) {
			OrderLan.mostrarToastDesdeThread("No se pudo abrir el puerto serie: ¡error de parámetro!");
		} catch (RuntimeException e) {
			OrderLan.mostrarToastDesdeThread("No se pudo abrir el puerto serie: ¡RuntimeError!");
		}
	}

	/**
	 * Turns result codes into toasts. Negative codes and 1, 2 and 256 show fixed texts, while 3
	 * and GETPRINTERVERSION show msg.obj. Code 0 has no case, so successful operations show
	 * nothing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				OrderLan.mostrarToastDesdeThread("Error Impresora no conectada.");
				break;
			case -2:
				OrderLan.mostrarToastDesdeThread("Error de parámetro");
				break;
			case -3:
				OrderLan.mostrarToastDesdeThread("Línea demasiado larga.");
				break;
			case -4:
				OrderLan.mostrarToastDesdeThread("No support");
				break;
			case 1:
				OrderLan.mostrarToastDesdeThread("Error");
				break;
			case 2:
				OrderLan.mostrarToastDesdeThread("Error socket connect fail");
				break;
			case 3:
				OrderLan.mostrarToastDesdeThread(msg.obj.toString());
				break;
			// Besides the toast, this code also clears conectado, so later print calls log "not
			// connected" instead of printing.
			case NO_CONNECT:
				OrderLan.mostrarToastDesdeThread("Impresora no conectada");
				conectado = false;
				break;
			case 256:
				OrderLan.mostrarToastDesdeThread("0x100");
				break;
			case GETPRINTERVERSION:
				OrderLan.mostrarToastDesdeThread(msg.obj.toString());
				break;
			}
		}
	};
	
	/**
	 * Does nothing on null, so desconectar and LCDInit can call it before any port exists; sending
	 * is stopped before the port is closed.
	 */
	private void CloseComPort(SerialHelper ComPort) {
		if(ComPort != null) {
			ComPort.stopSend();
			ComPort.close();
		}
	}

	/**
	 * Single-line form; the empty second text makes the two-argument version skip the lower line.
	 */
	private void sendPortData(SerialHelper ComPort, boolean bHEX, String sOut1) {
		sendPortData(ComPort, bHEX, sOut1,"");
	}
	
	private void sendPortData(SerialHelper ComPort, boolean bHEX, String sOut1, String sOut2) {
		// Sends nothing when the port is missing or closed. With bHEX, sOut1 is sent as raw hex.
		// Otherwise the display is cleared, the first text goes to the upper line, and the second
		// is written only when it is non-empty.
		if (ComPort != null && ComPort.isOpen()) {
			if (bHEX) {
				ComPort.sendHex(sOut1);
			} else {
				ComPort.sendHex(HEX_CLEAR_MSG);
				ComPort.sendHex(HEX_HOME_UPPER_LINE);
				ComPort.sendTxt(sOut1);
				if (!sOut2.isEmpty()) {
					ComPort.sendHex(HEX_END_LOWER_LINE);
					ComPort.sendHex(HEX_FIRST_POST_LINE);
					ComPort.sendTxt(sOut2);
				}
			}
		}
	}
	
	private void sendNotification(String msg1, String msg2, int ico) {
		try {
			final int KEY_NOTIFICATION = OrderLan.NOTIF_ID_ROCKCHIP_BT;
			Notificacion = TNotification.getInstance(KEY_NOTIFICATION);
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
			//Icono de la notificación
			Notificacion.setSmallIcon(ico);
			Notificacion.setLargeIcon(ico);
			Notificacion.showNotification();
		} catch (Exception e) {
			Log.e("OrderLan", "Error en ImpresionRockchip::sendNotification", e);
		}
	}	
	
	/**
	 * Cancels the notification that TNotification keeps under id 200.
	 */
	public void cancelNotification() {
		try {
			Notificacion = TNotification.getInstance(200);
			Notificacion.cancelNotification();
		} catch (Exception e) {
			Log.e("OrderLan", "Error en ImpresionRockchip::cancelNotification", e);
		}
	}	
}
