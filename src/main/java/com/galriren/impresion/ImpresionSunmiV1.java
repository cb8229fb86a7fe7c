package com.galriren.impresion;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class ImpresionSunmiV1 {
	
	/**
	 * Null whenever conectado is false.
	 */
	private IWoyouService woyouService;
	private ICallback callback = null;
	private TNotification Notificacion;
	public boolean conectado = false;

	/**
	 * Tax group being rendered inside a DESGLOSEIVA block; it is read by the IVA_* fields.
	 */
	private static HashMap<String, Double> DesgloseAImprimir;

	// Valores con informacion sobre el ticket a imprimir
	private static TTicket Ticket;
	private static TObjetoImpresion tObjetoImpresion;
	/**
	 * Ticket line being rendered. It is static, set only while the detail block loops, and keeps
	 * its last value (or null) for fields printed afterwards.
	 */
	private static TLineaTicket LineaAImprimir;
	private static ArrayList<HashMap<String, Double>> desgloseIVA = new ArrayList<>();

	// Nombre de la clase
	private static String Impresion = "Impresión SunMi V1";

	// VALORES POR DEFECTO DEL DOCUMENTO
	private static final float TEXT_SIZE = 24;
	private final static int ALIGNMENT_LEFT = 0;
	private final static int ALIGNMENT_CENTER = 1;
	private final static int ALIGNMENT_RIGHT = 2;

	/**
	 * Set by the DOCUMENTO tag. They start at 0 until a template containing DOCUMENTO has been
	 * read.
	 */
	private static int defaultAlign;
	private static float defaultSize;

	// Valores auxiliares a la clase para analisis de la plantilla
	private static int defaultWidth = 300;
	private static int defaultLevel = 25;

	/**
	 * All print state is static and shared by every instance, so only one document can be built at
	 * a time.
	 */
	private static ArrayList<String> plantilla = new ArrayList<String>();
	private static String templateFile;
	private static String templateFolder;

	public void init() {
		try{
			tObjetoImpresion = new TObjetoImpresion();
		} catch (Exception e) {
			Log.e("OrderLan", "Error en ImpresionSunmiV1:init", e);
		}
	}
		
	public void conectar(){
		try{
			Intent intent = new Intent();
			intent.setPackage("woyou.aidlservice.jiuiv5");
			intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
			OrderLan.context.startService(intent);
			// startService plus BIND_AUTO_CREATE; conectado becomes true only in the binding
			// callback.
			OrderLan.context.bindService(intent, connService, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			Log.e("OrderLan", "Error en ImpresionSunmiV1::conectar", e);
		}
	}
	
    /**
     * Prints the same 40-character ruler at sizes 12 to 50 in steps of 2, so each row shows how
     * much fits at that size. The last row gets no line feed.
     */
    public void test(){
		try{
			String documento = "1234567890123456789012345678901234567890"; 	
			woyouService.setFontSize(12, callback);
			woyouService.printText(documento, callback);
			woyouService.lineWrap(1, callback);
			
			woyouService.setFontSize(14, callback);
			woyouService.printText(documento, callback);
			woyouService.lineWrap(1, callback);

			woyouService.setFontSize(16, callback);
			woyouService.printText(documento, callback);
			woyouService.lineWrap(1, callback);
			
			woyouService.setFontSize(18, callback);
			woyouService.printText(documento, callback);
			woyouService.lineWrap(1, callback);

			woyouService.setFontSize(20, callback);
			woyouService.printText(documento, callback);
			woyouService.lineWrap(1, callback);

			woyouService.setFontSize(22, callback);
			woyouService.printText(documento, callback);
			woyouService.lineWrap(1, callback);

			woyouService.setFontSize(24, callback);
			woyouService.printText(documento, callback);
			woyouService.lineWrap(1, callback);

			woyouService.setFontSize(26, callback);
			woyouService.printText(documento, callback);
			woyouService.lineWrap(1, callback);

			woyouService.setFontSize(28, callback);
			woyouService.printText(documento, callback);
			woyouService.lineWrap(1, callback);

			woyouService.setFontSize(30, callback);
			woyouService.printText(documento, callback);
			woyouService.lineWrap(1, callback);

			woyouService.setFontSize(32, callback);
			woyouService.printText(documento, callback);
			woyouService.lineWrap(1, callback);

			woyouService.setFontSize(34, callback);
			woyouService.printText(documento, callback);
			woyouService.lineWrap(1, callback);

			woyouService.setFontSize(36, callback);
			woyouService.printText(documento, callback);
			woyouService.lineWrap(1, callback);

			woyouService.setFontSize(38, callback);
			woyouService.printText(documento, callback);
			woyouService.lineWrap(1, callback);

			woyouService.setFontSize(40, callback);
			woyouService.printText(documento, callback);
			woyouService.lineWrap(1, callback);

			woyouService.setFontSize(42, callback);
			woyouService.printText(documento, callback);
			woyouService.lineWrap(1, callback);

			woyouService.setFontSize(44, callback);
			woyouService.printText(documento, callback);
			woyouService.lineWrap(1, callback);

			woyouService.setFontSize(46, callback);
			woyouService.printText(documento, callback);
			woyouService.lineWrap(1, callback);

			woyouService.setFontSize(48, callback);
			woyouService.printText(documento, callback);
			woyouService.lineWrap(1, callback);

			woyouService.setFontSize(50, callback);
			woyouService.printText(documento, callback);
		} catch (Exception e) {
			Log.e("OrderLan", "Error en ImpresionSunmiV1::conectar", e);
		}
	}
	
	private ServiceConnection connService = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			woyouService = null;
			conectado = false;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Print calls use woyouService, which is null until this runs and again after a
			// disconnect.
			woyouService = IWoyouService.Stub.asInterface(service);
			conectado = true;
		}
	};
	
	/**CONSTRUCTOR DEL OBJETO*************************************************************************************************/
	public ImpresionSunmiV1(){
		try{			
			callback = new ICallback.Stub() {

				@Override
				public void onRunResult(boolean isSuccess) throws RemoteException {

				}


				@Override
				public void onReturnString(String value) throws RemoteException {
					// Only onReturnString and onRaiseException log; run and print results are
					// ignored.
					Log.i("OrderLan", "printlength:" + value + "\n");
				}


				@Override
				public void onRaiseException(int code, String msg) throws RemoteException {
					Log.i("OrderLan", "onRaiseException: " + msg);
				}


				@Override
				public void onPrintResult(int code, String msg) throws RemoteException {

				}
			};
			// The template folder is static, so the last instance created sets it for all.
			templateFolder = OrderLan.pathFormatos.getPath();
		} catch (Exception e) {
			Log.e("OrderLan", String.valueOf(e.getMessage()), e);
		}
	}
	
	/**
	 * Imprime el ticket del documento enviado por parametro
	 * @param TicketAux
	 */
	public void ImprimirCuenta(TTicket TicketAux){
		try{
			// Se almacena el ticket a imprimir en una variable global de clase
			Ticket = TicketAux;

			// Recuperamos la información del vendedor
			try{
				// If the database reload fails, the exception is logged and the ticket keeps
				// the objects it arrived with.
				OrderLan.openDBRead();
				DSVendedor dsVendedor = new DSVendedor();
				Ticket.setVendedor(dsVendedor.loadVendedor(Ticket.getVendedor().getVendedor_()));
			} catch (Exception e) {
				Log.e("OrderLan", "Error en ImpresionSunmiV1::ImprimirCuenta", e);
			} finally {
				OrderLan.closeDB();
			}

			// Binding is asynchronous. Until onServiceConnected runs, the print calls only log and
			// print nothing.
			if (conectado) {
				// Recuperamos el formato indicado en la configuración de la aplicación
				String keyFormato = OrderLan.context.getResources().getString(R.string.key_formato_defecto_ticket_borrador);
				// ticket_borrador_sunmi_6cm.fmt is used when no format is set in the preferences.
				templateFile = OrderLan.bdPrefs.getString(keyFormato, "ticket_borrador_sunmi_6cm.fmt");

				// Inicio de impresion
				leerPlantilla();
				imprimirPlantilla();
			}else{
				Log.d(Impresion, "No conectado en ImpresionSunmiV1");
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en ImpresionSunmiV1::ImprimirCuenta", e);
		}
	}

	/**
	 * Imprime el ticket del documento enviado por parametro
	 * @param TicketAux
	 */
	public void ImprimirTicket(TTicket TicketAux){
		try{
			// Se almacena el ticket a imprimir en una variable global de clase
			Ticket = TicketAux;

			// Recuperamos la información del cliente y vendedor
			try{
				OrderLan.openDBRead();
				DSCliente dsCliente = new DSCliente();
				Ticket.setCliente(dsCliente.loadCliente(Ticket.getCliente().getCliente_()));
				DSVendedor dsVendedor = new DSVendedor();
				Ticket.setVendedor(dsVendedor.loadVendedor(Ticket.getVendedor().getVendedor_()));
			} catch (Exception e) {
				Log.e("OrderLan", "Error en ImpresionSunmiV1::ImprimirTicket", e);
			} finally {
				OrderLan.closeDB();
			}

			if (conectado) {
				// Recuperamos el formato indicado en la configuración de la aplicación
				String keyFormato = OrderLan.context.getResources().getString(R.string.key_formato_defecto_factura_simplificada);

				// factura_simplificada_sunmi.fmt is used when no format is set in the preferences.
				templateFile = OrderLan.bdPrefs.getString(keyFormato, "factura_simplificada_sunmi.fmt");
				leerPlantilla();
				imprimirPlantilla();
			}else{
				Log.d(Impresion, "No conectado en ImpresionSunmiV1");
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en ImpresionSunmiV1::ImprimirTicket", e);
		}
	}

	/**
	 * Imprime una factura del documento enviado por parametro
	 * @param TicketAux
	 */
	public void ImprimirFactura(TTicket TicketAux){
		try{
			// Se almacena el ticket a imprimir en una variable global de clase
			Ticket = TicketAux;

			// Recuperamos la información del cliente y vendedor
			try{
				OrderLan.openDBRead();
				DSCliente dsCliente = new DSCliente();
				Ticket.setCliente(dsCliente.loadCliente(Ticket.getCliente().getCliente_()));
				DSVendedor dsVendedor = new DSVendedor();
				Ticket.setVendedor(dsVendedor.loadVendedor(Ticket.getVendedor().getVendedor_()));
			} catch (Exception e) {
				Log.e("OrderLan", "Error en ImpresionSunmiV1::ImprimirFactura", e);
			} finally {
				OrderLan.closeDB();
			}

			if (conectado) {
				// Recuperamos el formato indicado en la configuración de la aplicación
				String keyFormato = OrderLan.context.getResources().getString(R.string.key_formato_defecto_factura);

				// factura_sunmi_6cm.fmt is used when no format is set in the preferences.
				templateFile = OrderLan.bdPrefs.getString(keyFormato, "factura_sunmi_6cm.fmt");
				leerPlantilla();
				imprimirPlantilla();
			}else{
				Log.d(Impresion, "No conectado en ImpresionSunmiV1");
			}
		} catch (Exception e) {
			Log.e("OrderLan", "Error en ImpresionSunmiV1::ImprimirFactura", e);
		}
	}

	private static void leerPlantilla(){
		try{
			plantilla = new ArrayList<String>();
			
			//Generamos el desglose de Iva, si fuera necesario en la impresion
			calcularDesgloseIVA();

			InputStream inputStream = null;
			try {
				File tplFile = new File(templateFolder, templateFile);
				if (tplFile.exists() && tplFile.isFile()) {
					inputStream = new FileInputStream(tplFile);
					BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
					String line;
					while ((line = in.readLine()) != null) {
						// Only exactly empty lines are dropped; lines holding only whitespace are
						// kept.
						if(!line.equals("")){
							plantilla.add(line);
						}
					}
				}else{
					// Muestra AvisoDialog indicando que el formato no existe
					int Request = OrderLan.REQUEST_CODE_DIALOGO_AVISO;
					// With no template file, plantilla stays empty and imprimirPlantilla prints
					// nothing.
					String sTitulo = OrderLan.context.getResources().getString(R.string.formato_no_existe);
					String sTexto = OrderLan.context.getResources().getString(R.string.debe_seleccionar_formato);
					AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
					dialogFragment.show(((FragmentActivity) OrderLan.getCurrentActivity()).getSupportFragmentManager(), "Dialog");

				}
			}
			catch (IOException e) {
				Log.e("Error", e.getMessage());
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
	 * Imprime el contenido de la plantilla utilizando los comandos SunMi
	 */
	private void imprimirPlantilla(){
		try{
			// Define un iterador para la plantilla
			Iterator<String> iterPlantilla = plantilla.iterator();

			String texto = "";
			String textoImprimir = "";

			// Array para almacenar las lineas que componen el detalle de documento
			ArrayList <String> plantillaDetalle = new ArrayList<String>();
			ArrayList <String> plantillaDesglose = new ArrayList<String>();

			// Variables utilizadas en la generacion del texto a imprimir
			//Strings de uso general
			String linea = "";
			String lineaPosicion;
			String lineaDesglose = "";
			String lineaDetalle = "";

			//Auxiliares para numero de linea, tamaño y tamaño anterior
			String textoAux;
			int lineasImpresas ;
			int maxchar;
			int maxlines;
			float size = defaultSize;
			float sizeAux = -1;
			boolean flagImprimir = false;
			
			//Recorremos la plantilla y generamos el texto a imprimir con sus caracteristicas para la posicion
			while(iterPlantilla.hasNext()){
				linea = iterPlantilla.next();
				// Elementos NO LINEA:  DOCUMENTO - LOGO - FINDOCUMENTO
				//DOCUMENTO
				if (linea.contains("<DOCUMENTO")){
					// Alignment and size are static and remain from the previous print. DOCUMENTO
					// has to come before any LINEA, because LINEA sizes default to defaultSize.
					defaultAlign = getAlign(linea, ALIGNMENT_LEFT);
					defaultSize = getSize(linea, TEXT_SIZE);
				//LOGO
				} else if (linea.contains("<LOGO")) {
					// Obtenemos el codigo del logo a imprimir
					int id = -1;
					try{
						id = Integer.valueOf(getLabel(linea));
					} catch (Exception e) {
						Log.e("OrderLan", "Error en ImpresionBixolonBT::imprimiendo logo", e);
					}
					// The logo prints only when VALUE parses as an integer of 0 or more. The image
					// file comes from the logo preference (default logo.jpg) in the template
					// folder.
					if(id>=0){
						String sImgLogo = OrderLan.bdPrefs.getString(OrderLan.context.getResources().getString(R.string.key_formato_logo), "logo.jpg");
						File logoFile = new File(templateFolder + File.separator + sImgLogo);

						if (logoFile.exists() && logoFile.isFile()) {
							//Obtenemos el mapa de bits del logotipo
							ByteArrayOutputStream streamLogo = new ByteArrayOutputStream();
							Bitmap bitmap = BitmapFactory.decodeFile(templateFolder + File.separator + sImgLogo);
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, streamLogo);
							woyouService.printBitmap(bitmap, callback);
						}

					}						
				// FINDOCUMENTO
				}else if (linea.contains("</DOCUMENTO>")) {
					// Imprimimos el texto pendiente
					woyouService.setAlignment(defaultAlign, callback);
					// Flushes whatever is still buffered, using the size of the last LINEA seen.
					// Without a closing </DOCUMENTO> that text is never printed.
					woyouService.setFontSize(size, callback);
					woyouService.printText(textoImprimir, callback);
				// LINEAS CON CAMPOS QUE SE DEBEN IMPRIMIR
				}else if (linea.contains("<LINEA") && controlImpresion(linea)) {
					size = getSize(linea, defaultSize); 
					//Si el tamaño es distinto que el de la linea anterior, imprimimos y cambiamos el tamaño
					if(flagImprimir && size!=sizeAux){
						woyouService.setAlignment(defaultAlign, callback);
						woyouService.setFontSize(sizeAux, callback);
						woyouService.printText(textoImprimir, callback);
						textoImprimir = "";
					}
					//Generamos el texto a imprimir con las características de la linea y su alineación 
					while (iterPlantilla.hasNext() && !linea.contains("</LINEA")) {
						texto = "";
						linea = iterPlantilla.next();
						lineaPosicion = linea;						

						// Si es un grupo se deben obtener los campos y almacenarlos en texto
						if (linea.contains("<GRUPO")){
							// All ETIQUETA/DATO fields up to </GRUPO> are joined into one string.
							// That string is placed as a whole using the GRUPO line's X and ALIGN,
							// so CENTER centres the combined text.
							while (iterPlantilla.hasNext() && !linea.contains("</GRUPO>")){
								linea = iterPlantilla.next();

								// Generamos el texto a mostrar a partir del campo enviado
								texto = generarTexto(linea,texto);
							}

							// Obtenemos el texto ya procesado a imprimir y su posicion
							textoImprimir = colocarTexto(lineaPosicion, texto, textoImprimir);

						// DETALLE: se almacena la plantilla y se imprime para cada linea del ticket
						}else if (linea.contains("<DETALLE")){
							// Pending text is flushed before a DETALLE block, because the block
							// result replaces textoImprimir.
							if (!textoImprimir.isEmpty()) {
								woyouService.setAlignment(defaultAlign, callback);
								woyouService.setFontSize(sizeAux, callback);
								woyouService.printText(textoImprimir, callback);
							}
							lineaDetalle = linea;
							plantillaDetalle = new ArrayList<String>();
							plantillaDetalle.add(linea);
							while (iterPlantilla.hasNext() && !lineaDetalle.contains("</LINEA")){
								lineaDetalle = iterPlantilla.next();
								plantillaDetalle.add(lineaDetalle);
							}
							// Imprimimos en un string el detalle del documento
							textoImprimir  = imprimirDetalleDocumento(plantillaDetalle);
							// The detail block is printed at once, at the size of its enclosing
							// LINEA.
							woyouService.setAlignment(defaultAlign, callback);
							woyouService.setFontSize(size, callback);
							woyouService.printText(textoImprimir, callback);
							textoImprimir = "";
							// The block has consumed its </LINEA; the next template line goes
							// to the outer loop, without an extra newline.
							break;
						// DESGLOSEAIVA
						}else if (linea.contains("<DESGLOSEIVA")){
							if (!textoImprimir.isEmpty()) {
								woyouService.setAlignment(defaultAlign, callback);
								woyouService.setFontSize(sizeAux, callback);
								woyouService.printText(textoImprimir, callback);
							}

							lineaDesglose = linea;
							plantillaDesglose = new ArrayList<String>();
							plantillaDesglose.add(linea);
							while (iterPlantilla.hasNext() && !lineaDesglose.contains("</LINEA")){
								lineaDesglose = iterPlantilla.next();
								plantillaDesglose.add(lineaDesglose);
							}
							// Imprimimos en un string el desglose por tipos impositivos del documento
							textoImprimir  = imprimirDesgloseIvaDocumento(plantillaDesglose);
							// Same as DETALLE: the block is printed at once at the enclosing
							// LINEA's size. It is empty when the ticket has no taxed lines.
							woyouService.setAlignment(defaultAlign, callback);
							woyouService.setFontSize(size, callback);
							woyouService.printText(textoImprimir, callback);
							textoImprimir = "";
							break;
						} else {
							//generamos el texto procesado
							texto = generarTexto(linea.replaceAll("MAXCHAR=\"[^\"]*\"", "MAXCHAR=\"0\""),"");

							//Colocamos el texto que tendria que ocupar todo en la linea
							maxchar = getMaxChar(linea);
							// Text longer than MAXCHAR is cut. The first chunk goes at this
							// field's X. Without MAXLINES the rest is dropped.
							if(maxchar > 0 && texto.length() > maxchar){
								textoAux = texto.substring(0,maxchar);
								textoImprimir = colocarTexto(lineaPosicion, textoAux, textoImprimir);
								texto = texto.substring(maxchar,texto.length());

								// Each extra chunk is placed at the same X on a new line, for at
								// most MAXLINES lines (1 if the value does not parse). Example:
								// MAXCHAR="10", 25 characters, MAXLINES="1" prints 10 + 10, and
								// the last 5 are lost.
								if(linea.contains("MAXLINES") && texto.length()>0){
									maxlines = getMaxLines(linea);
									textoImprimir = textoImprimir + "\n";

									//Mientras quede texto y no superemos el maximo de lineas
									for (lineasImpresas = 1; ((lineasImpresas<= maxlines)&&(texto.length()>0)); lineasImpresas++) {
										//generamos el texto procesado
										if(texto.length()>maxchar){
											textoAux = texto.substring(0,maxchar);
											textoImprimir = colocarTexto(lineaPosicion, textoAux, textoImprimir);
											textoImprimir = textoImprimir + "\n";
											texto = texto.substring(maxchar,texto.length());
										} else {
											textoAux = texto.substring(0,texto.length());
											textoImprimir = colocarTexto(lineaPosicion, textoAux, textoImprimir);
											textoImprimir = textoImprimir + "\n";
											texto = "";
										}
									}
								}
							} else {
								textoImprimir = colocarTexto(lineaPosicion,texto, textoImprimir);
							}
						}
					}
					//Actualizamos el flag para que imprima y el valor contenido para el tamaño
					flagImprimir = true;
					sizeAux = size;
				}
				// Se salta una linea al final de la linea, se evitan las lineas de elementos con IF no validados
				if (linea.contains("</LINEA") && controlImpresion(linea)) {
					// A skipped LINEA still reaches this point through its closing tag. So the
					// closing tag has to carry the same IF condition as the opening tag, or it
					// leaves a blank line.
					textoImprimir = textoImprimir + "\n";
				}
			}				
		} catch (Exception e) {
			Log.e("OrderLan", "Error en ImpresionBixolon::imprimirPlantilla", e);
		}
	}

	/**
	 * Genera el texto de un detalle individual de un documento
	 * Inserta los dato en la linea de detalle, linea a linea
	 * @param detalle
	 * @return String con detalle impreso
	 */
	private String imprimirDetalleDocumento(ArrayList<String> detalle){
		String lineaDetalle = "";
		String sTextoImprimir = "";
		String lineaPosicion;
		
		try {
			// The DETALLE template is rendered once per ticket line, in ticket order. Every line
			// ends with "\n" at </DETALLE.
			Iterator<TLineaTicket> iterLineas = Ticket.getLineas().iterator();
			while (iterLineas.hasNext()) {
				LineaAImprimir = iterLineas.next();

				Iterator<String> iterDetalle = detalle.iterator();
				while (iterDetalle.hasNext()) {
					lineaDetalle = iterDetalle.next();
					lineaPosicion = lineaDetalle;
					// Elemento LINEA
					if (lineaDetalle.contains("<DETALLE") && controlImpresion(lineaDetalle)){
						// Obtenemos el tamaño que va a tener el detalle
						getSize(lineaDetalle, defaultSize);
					}else if (lineaDetalle.contains("</DETALLE") && controlImpresion(lineaDetalle)) {
						//Se fuerza el salto de carro para esta linea
						sTextoImprimir = sTextoImprimir + "\n";
					//Elementos DATO
					}else if (lineaDetalle.contains("<DATO") || lineaDetalle.contains("<ETIQUETA") && controlImpresion(lineaDetalle)) {
						String textoCampo = getTextoAMostrar(lineaDetalle);
						sTextoImprimir = colocarTexto(lineaPosicion, textoCampo, sTextoImprimir);
					}
				}
			}				
		} catch (Exception e) {
			Log.e("OrderLan", String.valueOf(e.getMessage()), e);
		}
		return sTextoImprimir;
	}

	/**
	 * Genera el texto a imprimir en referencia al bloque de desglose de iva de un documento
	 * @param plantillaDesglose
	 * @return String con el desgloseIva a imprimir
	 */
	private String imprimirDesgloseIvaDocumento(ArrayList<String> plantillaDesglose){
		//Strings de uso general
		String lineaDetalle = "";
		String sTextoImprimir = "";

		try {
			// The DESGLOSEIVA template is rendered once per tax group, in the order
			// calcularDesgloseIVA left them.
			Iterator<HashMap<String, Double>> iterDesglosesIva = desgloseIVA.iterator();
			while (iterDesglosesIva.hasNext()) {
				DesgloseAImprimir = iterDesglosesIva.next();

				Iterator<String> iterPlantillaDesglose = plantillaDesglose.iterator();
				while (iterPlantillaDesglose.hasNext()) {
					lineaDetalle = iterPlantillaDesglose.next();
					// Elemento LINEA
					if (lineaDetalle.contains("<DESGLOSEIVA")){
						// Obtenemos el tamaño que va a tener el DESGLOSEIVA
						getSize(lineaDetalle, defaultSize);
					}else if (lineaDetalle.contains("</DESGLOSEIVA>")) {
						//Se fuerza el salto de carro para esta linea
						sTextoImprimir = sTextoImprimir + "\n";		
					//Elementos DATO
					}else if (lineaDetalle.contains("<DATO") || lineaDetalle.contains("<ETIQUETA")) {
						//Obtenemos el texto a mostrar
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
	 * Genera el texto de un documento.
	 * @param plantillaTotales
	 * @param documento
	 * @return
	 */
	private String imprimirTotalesDocumento(ArrayList<String> plantillaTotales, String documento){
		//Strings de uso general
		String lineaPlantillaTotales = "";
		String lineaImprimirTotal = "";
		String lineaImprimirCampo;
		String textoCampo = "";

		try {
			Iterator<String> iterPlantillaTotales = plantillaTotales.iterator();
			while (iterPlantillaTotales.hasNext()){
				lineaPlantillaTotales = iterPlantillaTotales.next();

				//Obtenemos el tamaño y el align para esta linea
				float size = getSize(lineaPlantillaTotales, defaultSize);
				int align = getAlign(lineaPlantillaTotales, defaultAlign);

				//Elemento TOTALES no se imprime
				if (lineaPlantillaTotales.contains("<LINEA") || lineaPlantillaTotales.contains("<TOTALES") || lineaPlantillaTotales.contains("/TOTALES>")) {
				//Fin de linea de totales
				} else if (lineaPlantillaTotales.contains("</LINEA>")) {
					//Imprimimos con el formato correspondiente
					woyouService.setAlignment(align, callback);
					woyouService.setFontSize(size, callback);
					// The line break is sent with the size and alignment read from the closing tag
					// line.
					woyouService.printText("\n", callback);
					lineaImprimirTotal = "";

				} else {
					//Obtenemos el texto a mostrar
					textoCampo = getTextoAMostrar(lineaPlantillaTotales);						
					//Obtenemos posicion relativa del campo y colocamos el texto
					lineaImprimirCampo = colocarTextoRelativo(lineaPlantillaTotales, textoCampo, lineaImprimirTotal);
					// Pieces are sent one by one. The running string only measures the columns
					// used so far for the next X.
					lineaImprimirTotal = lineaImprimirTotal + lineaImprimirCampo;
					//Imprimimos con el formato correspondiente
					woyouService.setAlignment(align, callback);
					woyouService.setFontSize(size, callback);
					woyouService.printText(lineaImprimirCampo, callback);
				}
			}
		} catch (Exception e) {
			Log.e("OrderLan", String.valueOf(e.getMessage()), e);
		}
		// Output goes straight to the printer, and the argument is returned unchanged.
		return documento;
	}

	/**
	 * Devuelve un String con la linea ya con el texto en la posición.
	 * La posicion viene determinada por la plantilla, teniendo en cuenta el align y el texto del campo
	 * @param linea
	 * @param textoAux
	 * @param documentoAux
	 * @return
	 */
	private String colocarTexto(String linea, String textoAux, String documentoAux) {
		int posicion, tamUltLinea, tamUltLinea1, espaciosNecesarios;
		int ultRetorno;
		String texto = textoAux;
		String documento = documentoAux;

		try {
			// posicion es la referencia al texto a colocar
			posicion = getAbsXPos(linea, texto);

			// calculamos el tamaño de la ultima linea
			tamUltLinea = documento.length();
			// tamUltLinea1 is the 1-based column where the next character would go on the current
			// printed line: characters after the last "\n", plus one. With no newline it is the
			// whole length plus one. Example: "AB\nxy" gives 5 - 2 = 3.
			ultRetorno = documento.lastIndexOf("\n");
			if (ultRetorno != -1) {
				tamUltLinea1 = documento.length() - ultRetorno;
			} else {
				tamUltLinea1 = tamUltLinea + 1;
			}

			// X is therefore a 1-based column. Example: "AB\nxy" with X="10" needs 10 - 3 = 7
			// spaces, so the text starts in column 10. If the line is already past X, the count is
			// zero or negative, and the text is appended right after what is there, with nothing
			// overwritten or cut.
			espaciosNecesarios = posicion - tamUltLinea1;
			// Añadir espacios hasta posicion
			documento = anadirEspacios(espaciosNecesarios, documento);

			// Añadimos el texto
			documento = documento + texto;
		} catch (Exception e) {
			Log.e("OrderLan", String.valueOf(e.getMessage()), e);
		}
		return documento;
	}

	/**
	 * Devuelve un String con la linea ya con el texto en la posición
	 * @param linea
	 * @param texto
	 * @param lineaImprimirTotal
	 * @return
	 */
	private String colocarTextoRelativo(String linea, String texto, String lineaImprimirTotal){
		String textoSalida = "";

		try{
			int posicion = getAbsXPos(linea, texto);

			// Unlike colocarTexto, X is counted from 0 against the running line length. Example:
			// X="10" after 4 characters gives 6 spaces. Only the spaces and the text are returned,
			// and the caller appends them.
			int espaciosNecesarios = posicion - lineaImprimirTotal.length();

			textoSalida = anadirEspacios(espaciosNecesarios, "");
			textoSalida = textoSalida + texto;
		} catch (Exception e) {
			Log.e("OrderLan", "Error en ImpresionSunmiV1::colocarTextoRelativo", e);
		}
		return textoSalida;
	}

	/**
	 * Genera el desglose de IVA de los productos para el documento.
	 */
	private static void calcularDesgloseIVA(){
		// Groups taxed lines by exact por_iva, using Double.equals. Lines with 0 % are left out,
		// so a ticket without taxed lines yields an empty list.
		DecimalFormat doble2dec = OrderLan.doble2dec;
		desgloseIVA = new ArrayList<HashMap<String, Double>>();
		Double ivaLinea;
		boolean añadido;

		Iterator<TLineaTicket> lineasTicket = Ticket.getLineas().iterator();
		while (lineasTicket.hasNext()) {
			añadido = false;
			TLineaTicket lineaTicket = lineasTicket.next();

			ivaLinea = lineaTicket.getPor_iva();
			if (ivaLinea!=0) {
				for (int i = 0; i < desgloseIVA.size(); i++) {
					HashMap<String, Double> tipo = desgloseIVA.get(i);
					Double iva = tipo.get("por_iva");

					if (ivaLinea.equals(iva)){
						// The matched rate is removed and added again at the end, so the list ends
						// up ordered by the rate touched last. Example: lines at 21, 10, 21 give
						// [10, 21]. Because the list changed, the loop must stop here.
						desgloseIVA.remove(tipo);
						añadido = true;

						double base = tipo.get("base");
						double imp_iva = tipo.get("imp_iva");
						double imp_rec = tipo.get("imp_rec");

						tipo.put("base", base+lineaTicket.getBase());
						tipo.put("imp_iva", imp_iva+lineaTicket.getImp_iva());
						tipo.put("imp_rec", imp_rec+lineaTicket.getImp_rec());
						desgloseIVA.add(tipo);
						// El tipo se ha movido al final de la lista; no se debe volver a sumar
						break;
					}
				}

				if(!añadido){
					HashMap<String, Double> tipo = new HashMap<String, Double>();

					tipo.put("base", lineaTicket.getBase());
					tipo.put("por_iva", lineaTicket.getPor_iva());
					tipo.put("imp_iva", lineaTicket.getImp_iva());
					// por_rec comes from the first line of each rate and is never summed; base,
					// imp_iva and imp_rec are accumulated.
					tipo.put("por_rec", lineaTicket.getPor_rec());
					tipo.put("imp_rec", lineaTicket.getImp_rec());

					desgloseIVA.add(tipo);
				}
			}
		}

	}

	/**
	 * Genera y devuelve el texto correspondiente a los campos con formato existentes en la linea.
	 * Se detectan los campos ETIQUETA - DATO, se obtiene su valor y se concatena al campo existente
	 * @param linea
	 * @param textoAux
	 * @return String con el texto del campo.
	 */
	private String generarTexto(String linea, String textoAux){
		String textoGrupo = textoAux;
		String texto;
		try {
			if (linea.contains("<DATO") || (linea.contains("<ETIQUETA"))) {
				//Obtenemos el texto a mostrar
				texto = getTextoAMostrar(linea);
				textoGrupo = textoGrupo + texto;
			}
		} catch (Exception e) {
			Log.e("OrderLan", String.valueOf(e.getMessage()), e);
		}
		return textoGrupo;
	}

	/**
	 * Devuelve un string conteniendo el texto a imprimir referente al campo str.
	 * @param str
	 * @return
	 */
	private static String getTextoAMostrar(String str){		
		//Obtenemos el texto a mostrar
		String texto = "";
		int maxChar; 

		if (str.contains("<ETIQUETA")){
			texto = texto + getLabel(str);
		} else if (str.contains("<DATO")){
			texto = texto + getData(str);
		}
		//Recortamos el string segun lo indicado
		maxChar = getMaxChar(str);
		// MAXCHAR is missing on most elements and then defaults to 1000. Values of 0 or less
		// disable the cut.
		if (maxChar>0 && texto.length()>maxChar)
			texto = texto.substring(0, maxChar);
		//Reemplazamos letras con acento por la misma letra sin acento
		texto = texto.replaceAll("á", "a").replaceAll("é", "e").replaceAll("í", "i").replaceAll("ó", "o").replaceAll("ú", "u").replaceAll("Á", "A").replaceAll("É", "E").replaceAll("Í", "I").replaceAll("Ó", "O").replaceAll("Ú", "U");
		
		// The cut happens before the accent replacement, which swaps one character for one, so the
		// length does not change. Only the ten acute vowels are replaced; other non-ASCII letters
		// such as ñ pass through.
		return texto; 
	}

	/**
	 * Obtiene el valor del campo MAXLINES de la linea.
	 * Sirve para determinar el numero maximo de lineas de un campo que tiene en cuenta el numero de caracteres por linea.
	 * @param str
	 * @return numero de lineas maximas del campo
	 */
	private int getMaxLines(String str){
		// 1 is returned when MAXLINES is missing or does not parse.
		int lines = 1;
		int ini, fin;
		try{
			String snMaxLines = "MAXLINES=\"";

			//Obtenemos el numero de MAXLINES que deberia imprimir como mucho este campo
			ini = str.indexOf(snMaxLines) + snMaxLines.length();
			fin = str.indexOf("\"", ini);
			try {
				lines = Integer.valueOf(str.substring(ini, fin));
			} catch (Exception e) { }
		} catch (Exception e) {
			Log.e("OrderLan", String.valueOf(e.getMessage()), e);
		}	
		return lines;
	}

	private static String getLink(String str){
		String link = ""; 
		String snLink = "LINK=\"";
		int ini, fin;


		// obtenemos el Link del bitmap
		ini = str.indexOf(snLink);
		fin = str.indexOf("\"", ini + snLink.length());
		// A link that is missing, or sits at index 0, gives "".
		if (ini > 0) {
			try {
				link = str.substring(ini + snLink.length(), fin);
			} catch (Exception e) { }
		}
		return link;
	}

	private static String getSymbol(String str){
		String sym = ""; 
		String snLink = "SYMBOL=\"";
		int ini, fin;

		ini = str.indexOf(snLink);
		fin = str.indexOf("\"", ini + snLink.length());
		// SYMBOL is added after the formatted value. An attribute that is missing, or sits at
		// index 0, gives "".
		if (ini > 0) {
			try {
				sym = str.substring(ini + snLink.length(), fin);
			} catch (Exception e) { }
		}
		return sym;
	}

	private static String getData(String str) {
		String dato = ""; 
		int dec;
		int ini, fin;
		String campo, Symbol;

		// Obtenemos el nombre del campo a analizar
		ini = str.indexOf("VALUE=\"") + 7;
		fin = str.indexOf("\"", ini);
		campo = str.substring(ini, fin);

		// Obtenemos los decimales a mostrar y el posible simbolo de moneda
		// Obtenemos el valor del campo con los decimales solicitados
		try {
			dec = getDecimals(str);
			Symbol = getSymbol(str);
			dato = getValorCampo(campo, dec);
			dato = dato + Symbol;			
			// If LineaAImprimir is null, the exception is caught after the value and symbol are
			// set. Header fields therefore still print, without the extra/menu adjustments.
			if (LineaAImprimir.isExtra()){
				if(getHideExtra(str)){
					dato = "";
				} else {
					dato = " " + dato;
				}	
			}
			
			//Si la linea es parte de un menu
			if (LineaAImprimir.isParteDeMenu()){
				// For an extra or menu line, the field is blanked when HIDE names EXTRA or MENU.
				// Otherwise it is indented one space, and a line that is both gets two spaces.
				if(getHideParteMenu(str)){
					dato = "";
				} else {
					dato = " " + dato;
				}	
			}
		} catch (Exception e) { }
		return dato;
	}

	/**
	 * Procesa el String especificado y devuelve la alineación del documento para esa linea.
	 * En caso de no encontrar valor, devuelve la alineación por defecto indicada
	 * Alignment=0 -> LEFT
	 * Alignment=1 -> CENTER
	 * Alignment=2 -> RIGHT
	 * @param str
	 * @return int con la alineación.
	 */
	private static int getAlign(String str, int defaultAlign) {
		int align = defaultAlign;
		int ini, fin;
		String alineacion;

		// When ALIGN is missing, the extracted text matches none of the keywords and the default
		// is returned.
		ini = str.indexOf("ALIGN=\"") + 7;
		fin = str.indexOf("\"", ini);
		try {
			alineacion = str.substring(ini, fin);
			if (alineacion.equals("CENTER"))	align = ALIGNMENT_CENTER;
			else if (alineacion.equals("LEFT")) align = ALIGNMENT_LEFT;
			else if (alineacion.equals("RIGHT")) align = ALIGNMENT_RIGHT;

		} catch (Exception e) { }

		return align;
	}

	/**
	 * Procesa el String especificado y devuelve el tamaño del texto para esa linea.
	 * En caso de no encontrar valor, devuelve el tamaño por defecto indicado.
	 * @param str
	 * @return float tamaño del documento.
	 */
	private static float getSize(String str, float defaultSize) {

		float size = defaultSize;
		int ini, fin;
		String tamano;

		ini = str.indexOf("SIZE=\"") + 6;
		fin = str.indexOf("\"", ini);
		try {
			tamano = str.substring(ini, fin);
			// Parsed as a double, so fractional sizes such as "22.5" are accepted.
			size = Double.valueOf(tamano).floatValue();			
		} catch (Exception e) { }

		return size;
	}

	/**
	 * Se extrae el valor del campo WIDTH de la linea.
	 * Se utiliza para determinar el ancho de la imagen a crear.
	 * @param str
	 * @return int con el valor del campo WIDTH
	 */
	private static int getBMPWidth(String str, int defaultWidth){
		int iWidth;
		int ini, fin;
		String sWidth;
		String snWidth = "WIDTH=\"";

		// Obtenemos el ancho de la imagen
		ini = str.indexOf(snWidth) + snWidth.length();
		fin = str.indexOf("\"", ini);
		try {
			sWidth = str.substring(ini, fin);
			iWidth = Integer.valueOf(sWidth);
		} catch (Exception e) {
			iWidth = defaultWidth;
		}
		return iWidth;
	}

	/**
	 * Devuelve un integer con la posicion del campo especificado
	 * @param linea
	 * @param texto
	 * @return int con la posicion del campo
	 */
	private static int getAbsXPos(String linea, String texto) {
		int absX;

		int x = getX(linea);
		absX = x;
		int align = getAlign(linea, ALIGNMENT_LEFT);

		// Ajustamos la posicion en funcion del align
		switch (align) {
		case ALIGNMENT_LEFT: // align = 0 -> LEFT
			break;
		case ALIGNMENT_CENTER: // align = 1 -> CENTER
			// CENTER moves the start left by half the text length, using integer division.
			// Example: X="16" with "TOTAL" (5 chars) gives 16 - 2 = 14.
			absX = x - (texto.length() / 2);
			break;
		case ALIGNMENT_RIGHT: // align = 2 -> RIGHT
			// With RIGHT, X is the column just after the last character. Example: X="32" with
			// "12.50" starts at 27, so the text fills columns 27 to 31.
			absX = x - texto.length();
			break;
		}
		return absX;
	}

	/**
	 * Procesa el string especificado y devuelve el numero de decimales que tienen que salir en la linea especificada.
	 * En caso de no encontrar valor, devuelve -1.
	 * @param str
	 * @return Integer con el numero de decimales a mostrar
	 */
	private static int getDecimals(String str) {
		// -1 means "no DECIMAL" and selects the two-decimal default in getValorCampo.
		int dec = -1;
		int ini, fin;

		ini = str.indexOf("DECIMAL=\"") + 9;
		fin = str.indexOf("\"", ini);
		try {
			dec = Integer.valueOf(str.substring(ini, fin));
		} catch (Exception e) { }
		return dec;
	}


	/**
	 * Devuelve la posicion X en de la linea especificada
	 * @param str
	 * @return Integer con posicion X
	 */
	private static int getX(String str) {

		int x = 0;
		int ini, fin;
		String snx = "X=\"";

		// If X= is missing, indexOf returns -1 and parsing starts at index 2, usually fails, and
		// gives 0. The field is then appended at the current position.
		ini = str.indexOf(snx) + snx.length();
		fin = str.indexOf("\"", ini);
		try {
			x = Integer.valueOf(str.substring(ini, fin));
		} catch (Exception e) { }
		return x;
	}

	/**
	 * Devuelve la posicion Y en de la linea especificada
     * @param str
     * @return Integer con posicion Y
     */
	private static int getY(String str) {
		int y = 0;
		int ini, fin;
		String sny = "Y=\"";

		ini = str.indexOf(sny) + sny.length();
		fin = str.indexOf("\"", ini);
		try {
			y = Integer.valueOf(str.substring(ini, fin));
		} catch (Exception e) {
			// A bad Y shows a Toast and returns 0.
			Toast.makeText(OrderLan.context, "Error en formato getY:"+ e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		return y;
	}

	/**
	 * Devuelve la anchura W de la linea especificada
     * @param str
     * @return Integer con anchura W
     */
	private static int getW(String str) {
		int w = 0;
		int ini, fin;
		String snw = "W=\"";

		ini = str.indexOf(snw) + snw.length();
		fin = str.indexOf("\"", ini);
		try {
			w = Integer.valueOf(str.substring(ini, fin));
		} catch (Exception e) {
			// A bad W shows a Toast and returns 0.
			Toast.makeText(OrderLan.context,
					"Error en formato getW:" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
		return w;
	}

	/**
	 * Obtiene el valor del campo MAXCHAR de la linea.
	 * Sirve para determinar el numero maximo de caracteres que se deben imprimir por linea.
	 * @param str
	 * @return
	 */
	private static int getMaxChar(String str){
		int ch = 1000;
		int ini, fin;
		String snMaxChar = "MAXCHAR=\"";

		// Obtenemos la propiedad MAXCHAR (numero de caracteres maximos por linea)
		ini = str.indexOf(snMaxChar) + snMaxChar.length();
		fin = str.indexOf("\"", ini);
		try {
			ch = Integer.valueOf(str.substring(ini, fin));
		} catch (Exception e) { }
		return ch;
	}

	/**
	 * Obtiene el valor del campo HIDE de la linea.
	 * Sirve para determinar si un elemento se oculta cuando la linea es una extra
	 * @param str
	 * @return
	 */
	private static boolean getHideExtra(String str){
		boolean bHide = false;
		int ini, fin;
		String campo; 

		// Obtenemos la propiedad HIDE -> ocultar en caso de ser una extra
		ini = str.indexOf("HIDE=\"") + 6;
		fin = str.indexOf("\"", ini);
		campo = str.substring(ini, fin);
		try {
			// Any HIDE value containing EXTRA (case-insensitive) hides the field on extra lines.
			bHide = (campo.toUpperCase().contains("EXTRA"));
		} catch (Exception e) { }
		return bHide;
	}
	
	private static boolean getHideParteMenu(String str){
		boolean bHide = false;
		int ini, fin;
		String campo; 

		// Obtenemos la propiedad HIDE -> ocultar en caso de ser parte de un menu
		ini = str.indexOf("HIDE=\"") + 6;
		fin = str.indexOf("\"", ini);
		campo = str.substring(ini, fin);
		try {
			bHide = (campo.toUpperCase().contains("MENU"));
		} catch (Exception e) { }
		return bHide;
	}

	/**
	 * Añade al texto el número de espacios indicado.
	 * espacios= número de espacios a añadir
	 * Devuelve el texto con los espacios correspondientes
	 */
	private static String anadirEspacios(int espacios, String textoAux){
		String espacio = " ";
		String texto = textoAux;
		// A zero or negative count returns the text unchanged.
		for (int i = 0; i < espacios; i++) texto = texto + espacio;
		
		return texto;
	}

	/**
	 * Recupera el campo VALUE del <ETIQUETA o <LOGO
	 * @param linea
	 * @return
	 */
	private static String getLabel(String linea) {
		int ini;
		int fin;
		String etiqueta;

		ini = linea.indexOf("VALUE=\"") + 7;
		fin = linea.indexOf("\"", ini);
		// Throws when VALUE or its closing quote is missing. The exception reaches the caller's
		// catch, so the field is skipped.
		etiqueta = linea.substring(ini, fin);
		return etiqueta;
	}

	private static String getValorCampo(String campo, int dec){
		// Generamos el formato con la cantidad de decimales que nos piden
		String dato = "";  
		// Without DECIMAL (dec = -1) or with a value outside 0..4, this pattern is used. It has no
		// grouping and always shows two decimals: 1234.5 gives "1234.50".
		DecimalFormat df = new DecimalFormat("######0.00");

		df.setDecimalFormatSymbols(new DecimalFormatSymbols(new Locale("us")));
		// DECIMAL 0 to 4 picks a pattern with that many fixed decimals. DecimalFormat rounds
		// half-even, so 2.5 with DECIMAL="0" gives "2".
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
		df.setDecimalFormatSymbols(new DecimalFormatSymbols(new Locale("us")));
		//Datos de la serie
		if (campo.equals("SERIE_NOMBRE_COMERCIAL")) {
			dato = Ticket.getSerie().getNombre_comercial();						
		} else if (campo.equals("SERIE_NOMBRE_FISCAL")){
			dato = Ticket.getSerie().getNombre_fiscal();
		} else if (campo.equals("SERIE_DIRECCION")){
			dato = Ticket.getSerie().getDireccion();
		} else if (campo.equals("SERIE_POBLACION")){
			dato = Ticket.getSerie().getPoblacion();
		} else if (campo.equals("SERIE_PROVINCIA")){
			dato = Ticket.getSerie().getProvincia().getNombre();
		} else if (campo.equals("SERIE_CP")) {
			dato = Ticket.getSerie().getCpostal();
		} else if (campo.equals("SERIE_TELEFONO1")){
			dato = Ticket.getSerie().getTelefono1();
		} else if (campo.equals("SERIE_TELEFONO2")){
			dato = Ticket.getSerie().getTelefono2();
		} else if (campo.equals("SERIE_NIF")){
			dato = Ticket.getSerie().getNif();
		} else if (campo.equals("SERIE_NUMERO")){
			// Zero-padded to two digits: serie 3 gives "03".
			dato = String.format("%02d", Integer.valueOf(Ticket.getSerie().getSerie_()));
		} else if (campo.equals("SERIE_REGMERCANTIL")){
			dato = Ticket.getSerie().getReg_mercantil();
		//Datos del cliente
		} else if (campo.equals("CLIENTE_NOMBRE_FISCAL")) {
			dato = Ticket.getCliente().getNombre();
		} else if (campo.equals("CLIENTE_NOMBRE_COMERCIAL")) {
			dato = Ticket.getCliente().getNomcomercial();
		} else if (campo.equals("CLIENTE_DIRECCION")) {
			dato = Ticket.getCliente().getDireccion();
		} else if (campo.equals("CLIENTE_POBLACION")){
			dato = Ticket.getCliente().getPoblacion();
		} else if (campo.equals("CLIENTE_PROVINCIA")){
			dato = Ticket.getCliente().getProvincia().getNombre();
		} else if (campo.equals("CLIENTE_CP")) {
			dato = Ticket.getCliente().getCpostal();
		} else if (campo.equals("CLIENTE_NIF")) {
			dato = Ticket.getCliente().getNif();
		//Datos de ticket
		} else if (campo.equals("TICKET_NUMERO")){
			// Zero-padded to five digits: ticket 42 gives "00042".
			dato = String.format("%05d", Integer.valueOf(Ticket.getTicket_()));
		} else if (campo.equals("TIPO_LOCALIZADOR")){
			dato = Ticket.getTipoLocalizador();
		} else if (campo.equals("LOCALIZADOR")){
			dato = Ticket.getLocalizador_();
		} else if (campo.equals("DESCRIPCION_LOCALIZADOR")){
			dato = Ticket.getDescripcionLocalizador();
		} else if (campo.equals("FECHA_CIERRE")) {
			dato = OrderLan.datetimeFormat.format(Ticket.getFechaCierre());
		} else if (campo.equals("VENDEDOR_NOMBRE")) {
			dato = Ticket.getVendedor().getNombre();
		//Datos de la linea
		} else if (campo.equals("LINEA_CONCEPTO")) {
			dato = LineaAImprimir.getConcepto();
		} else if (campo.equals("LINEA_CANTIDAD")) {
			dato = df.format(LineaAImprimir.getCantidad());
		} else if (campo.equals("LINEA_PRECIO")) {
			dato = df.format(LineaAImprimir.getPrecio());
		} else if (campo.equals("LINEA_BASE")) {
			dato = df.format(LineaAImprimir.getBase());
		} else if (campo.equals("LINEA_TOTAL")) {
			if (!LineaAImprimir.isExtra()){
				// Normal lines show base plus VAT, for example 10.00 + 2.10 = "12.10". Extras show
				// their unit price instead.
				dato = df.format(LineaAImprimir.getBase() + LineaAImprimir.getImp_iva());   
			} else {
				// Si es una extra, se muestra el precio de la linea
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
		//Datos del documento
		} else if (campo.equals("TICKET_SUBTOTAL")) {
			dato = df.format(Ticket.getBase());
		} else if (campo.equals("TICKET_POR_DTO")) {
			dato = df.format(Ticket.getPor_dto());
		} else if (campo.equals("TICKET_BASE")) {
			// TICKET_BASE is the subtotal minus the discount amount, while TICKET_SUBTOTAL is the
			// raw base.
			dato = df.format(Ticket.getBase() - Ticket.getImp_dto());
		} else if (campo.equals("TICKET_IMP_DTO")) {
			dato = df.format(Ticket.getImp_dto());
		} else if (campo.equals("TICKET_IMP_IVA")) {
			dato = df.format(Ticket.getImp_iva());
		} else if (campo.equals("TICKET_IMP_REC")) {
			dato = df.format(Ticket.getImp_rec());
		} else if (campo.equals("TICKET_TOTAL")) {
			dato = df.format(Ticket.getTotal());
		} else if (campo.equals("TICKET_CONTADO")) {
			dato = df.format(Ticket.getContado());
		} else if (campo.equals("TICKET_CUENTA")) {
			dato = df.format(Ticket.getCuenta());
		} else if (campo.equals("TICKET_TARJETA")) {
			dato = df.format(Ticket.getTarjeta());
		} else if (campo.equals("TICKET_CAMBIO")) {
			dato = df.format(Ticket.getCambio());
		} else if (campo.equals("TICKET_ENTREGADO")) {
			// Amount handed over is cash plus card plus account, for example 10 + 5 + 0 = "15.00".
			dato = df.format(Ticket.getContado() + Ticket.getTarjeta() + Ticket.getCuenta());			
		//Datos de los totales por tipo impositivo
		} else if (campo.equals("IVA_BASE")) {
			dato = df.format(DesgloseAImprimir.get("base"));
		} else if (campo.equals("IVA_POR_IVA")) {
			dato = df.format(DesgloseAImprimir.get("por_iva"));
		} else if (campo.equals("IVA_IMP_IVA")) {
			dato = df.format(DesgloseAImprimir.get("imp_iva"));
		} else if (campo.equals("IVA_POR_REC")) {
			dato = df.format(DesgloseAImprimir.get("por_rec"));
		} else if (campo.equals("IVA_IMP_REC")) {
			dato = df.format(DesgloseAImprimir.get("imp_rec"));
		}
		return dato;
	}

	private static boolean controlImpresion(String linea) {
		boolean hayQueImprimir = true;

		// Only one condition is checked. IFNCLICON wins when both appear, and it hides the element
		// for the cash customer. IFNOEXTRA depends on LineaAImprimir, which after a detail block
		// is still the last ticket line.
		if (linea.contains("IFNCLICON")) {
			if (Ticket.getCliente().getCliente_() == OrderLan.CLIENTE_CONTADO) {
				hayQueImprimir = false;
			}
		} else if (linea.contains("IFNOEXTRA")){
			//Si la linea del ticket es EXTRA, ignoramos la linea que lo imprime con el texto "EXTRA - "
			if (LineaAImprimir.isExtra())
				hayQueImprimir = false;
		}
		return hayQueImprimir;
	}
}
