/*
 * Shows a text-entry preference in a custom dialog with its own title view and its own Cancel and
 * OK buttons, and persists the entered string as the preference value. showDialog builds and shows
 * the dialog. Both buttons call onDialogClosed directly, which validates numeric ranges for some
 * keys, asks the change listener, runs a key-specific action, saves through setValue and then
 * dismisses. Two keys use the dialog only to trigger an action: copying asset files into the
 * formats folder, or sending the chosen logo image to the printer. showDialog must run before
 * onDialogClosed, because it sets context, et_data and mDialog.
 */
package com.galriren.prefs;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.galriren.clases.OrderLan;
import com.galriren.orderlan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EditTextPreference extends DialogPreference {
	
	/*** Atributos ***/
	private TextView tv_title;
	private TextView tv_text;
    private EditText et_data;
    private Button bt_cancel, bt_ok;
	private String sValue;
	private Dialog mDialog;
	
    /**
     * This is set only in showDialog, so onDialogClosed depends on the dialog having been shown
     * first.
     */
    private Context context; 
	    
	/*** Contructores ***/
	public EditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPersistent(true);
        // The same layout is also inflated by hand in showDialog, which builds the dialog itself.
        setDialogLayoutResource(R.layout.preference_edittext);
    }
          
    public EditTextPreference(Context context, AttributeSet attrs) {       
        // Falls back to the platform's standard edit-text preference style.
        this(context, attrs, android.R.attr.editTextPreferenceStyle);
    }
    
    public EditTextPreference(Context context) {
        this(context, null);
    }
    
    /*** Metodos ***/
    protected void showDialog(Bundle state) {
    	// This replaces DialogPreference's own dialog building, so mDialog is the only dialog this
    	// preference shows and closes.
    	context = getContext();
    	AlertDialog.Builder mBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        View view = LayoutInflater.from(context).inflate(R.layout.preference_edittext, null);
        
        onBindDialogView(view);
        mBuilder.setView(view);
              
		onPrepareDialogBuilder(mBuilder);
		
    	/*** cabecera de la ventana ***/
		tv_text = (TextView) view.findViewById(R.id.pref_tv_text);
		tv_text.setText(getDialogTitle());
		
		/*** datos ***/
	    et_data = (EditText) view.findViewById(R.id.pref_et_dato);
	    // Prefills the field with the stored value, which is null when nothing has been persisted
	    // or set yet.
	    et_data.setText(sValue);
	    //teclado numérico para los valores numéricos; el campo se oculta en las
	    //preferencias que solo ejecutan una acción
	    if (this.getKey().equals(context.getResources().getString(R.string.key_modo_ultimo_orden_nplatos)) || 
	    		this.getKey().equals(context.getResources().getString(R.string.key_num_comentarios_a_mostrar))) {
	    	et_data.setInputType(InputType.TYPE_CLASS_NUMBER);
	    	et_data.requestFocus();
	    }else if (this.getKey().equals(context.getResources().getString(R.string.key_guardar_logo_bixolon))||
	    		this.getKey().equals(context.getResources().getString(R.string.key_descarga_formatos_defecto))){
	    	// For action-only keys the field is hidden, so OK saves whatever text it was prefilled
	    	// with.
	    	et_data.setVisibility(View.GONE);
			et_data.setFocusable(false);
			et_data.setFocusableInTouchMode(false);
	    }else
	    	et_data.requestFocus();
	    
	    
		/*** BOTONES ***/
		//Botón Cancelar
        bt_cancel = (Button) view.findViewById(R.id.pref_bt_cancel);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel skips validation and saving, but onDialogClosed still dismisses mDialog.
				onDialogClosed(false);
			}
		});
		//Botón OK
        bt_ok = (Button) view.findViewById(R.id.pref_bt_ok);
        bt_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// OK runs validation, and on a range error the method returns before dismiss, so
				// the dialog stays open.
				onDialogClosed(true);
			}
		});
        
        /*** TITULO **/   
        LayoutInflater inflater = (LayoutInflater)OrderLan.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View t = inflater.inflate(R.layout.preference_title,null);		
        tv_title = (TextView) t.findViewById(R.id.pref_tv_titulo);
        tv_title.setText(getTitle());
        mBuilder.setCustomTitle(t);
        mBuilder.setTitle(null);
               
        //estpos no son necesarios
        mBuilder.setPositiveButton(null, null);
        mBuilder.setNegativeButton(null, null);
        
        mDialog = mBuilder.create();
        
        // Requested before show, because a window feature must be set before the dialog's content
        // is installed.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        if (state != null) {
            mDialog.onRestoreInstanceState(state);
        }
        
        // DialogPreference is the dismiss listener, so its onDismiss still runs its usual cleanup
        // when mDialog closes.
        mDialog.setOnDismissListener(this);
        mDialog.show(); 
    }
	
	public String getValue() {
		return sValue;
	}
		
	public void setValue(String value) {
		if (value != sValue) {
			sValue = value;
			// Writes the string to shared preferences under this preference's key, because the
			// constructor made it persistent.
			persistString(value);
		}
	}
        
	protected Object onGetDefaultValue(TypedArray typedArray, int index) {
		// Reads the XML default value as a string.
		return typedArray.getString(index);
	}
	
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// When restoring, the persisted string is read with the current sValue as fallback.
		// Otherwise the XML default goes through setValue and so is persisted too.
		setValue(restoreValue ? getPersistedString(sValue) : (String) defaultValue);
	}
    
    /*** Eventos ***/
    protected void onDialogClosed(boolean positiveResult) {
    	// Any exception lands in the catch below, for example a NumberFormatException from empty
    	// or non-numeric text. That shows the order-number error toast and skips dismiss.
    	try {
	    	//solo en el caso de aceptar realizamos acciones
	    	if (positiveResult && this.getKey().equals(context.getResources().getString(R.string.key_modo_ultimo_orden_nplatos))) {
	    		//para controlar un máximo y un mínimo en el último trabajo 
	        	int iNum = Integer.parseInt(et_data.getText().toString());
	        	// The accepted range is 1 to 99. For example, 0 or 100 shows a toast and returns
	        	// with the dialog still open.
	        	if (iNum <1 || iNum>99) {
	        		Toast.makeText(context, 
	            			context.getString(R.string.num_orden_error), Toast.LENGTH_SHORT).show();
	            	return;
	        	}
	    	}
	    	else if (positiveResult && this.getKey().equals(context.getResources().getString(R.string.key_num_comentarios_a_mostrar))) {
	    		//el número de comentarios más frecuentes a mostrar
	        	int iNum = Integer.parseInt(et_data.getText().toString());
	        	// The accepted range is 1 to 300. For example, 301 is rejected.
	        	if (iNum <1 || iNum>300) {
	        		Toast.makeText(context, 
	            			context.getString(R.string.num_comentarios), Toast.LENGTH_SHORT).show();
	            	return;
	        	}
	    	}
	    	else if (positiveResult && this.getKey().equals(context.getResources().getString(R.string.key_segundos_bloqueo))) {
	    		//el número debe ser 0 o estar entre 10 y 60
	        	int iNum = Integer.parseInt(et_data.getText().toString());
	        	// Zero is allowed; otherwise the value must be 10 to 60. For example, 0 and 45
	        	// pass, while 5 and 61 are rejected.
	        	if (iNum !=0 && (iNum <10 || iNum >60)) {
	        		Toast.makeText(context, 
	            			context.getString(R.string.num_segundos), Toast.LENGTH_SHORT).show();
	            	return;
	        	}
	    	}
	    	
			String data = et_data.getText().toString();
			
	        // The change listener can veto the new text. Then nothing is saved or run, but the
	        // dialog is still dismissed.
	        if (positiveResult && callChangeListener(data)) {
	        	if (this.getKey().equals(context.getResources().getString(R.string.key_descarga_formatos_defecto))) {
	    			this.descargarFormatos();	    			    				
	        	}else if (this.getKey().equals(context.getResources().getString(R.string.key_guardar_logo_bixolon))) {
	        		
	        		//obtenemos la imagen
	        		android.preference.ListPreference lpFormatoLogo = (android.preference.ListPreference)this.getPreferenceManager().
	        			findPreference(context.getResources().getString(R.string.key_formato_logo));
	    			// Takes the file name currently selected in the logo-format list preference.
	    			// Only names ending in .jpg or .png are sent to the printer, at image index 0.
	    			String sIMGLogo = lpFormatoLogo.getValue();
	    			
	    			if (sIMGLogo.endsWith(".jpg") || sIMGLogo.endsWith(".png"))
	    				OrderLan.ImpresionBixolon_2.setNVImage(sIMGLogo, 0);
	    			else
	    				Toast.makeText(context, "Debe seleccionar un formato de tipo JPG o PNG", Toast.LENGTH_SHORT).show();
	    			
	        	}
	        	// Saves the text after the action, including for the action-only keys.
	        	setValue(data);
	        }
	            
	        
	        mDialog.dismiss();
	        super.onDialogClosed(positiveResult);            
    	} catch (Exception e) {
        	Toast.makeText(context, 
        			context.getString(R.string.num_orden_error), Toast.LENGTH_SHORT).show();
        }
    }
    
    //copia los ficheros de formatos de los assets a la carpeta de formatos
  	private void descargarFormatos() {
  		try {
  			
		    boolean bDescargaOk = true; 
		    		    		
    		// Without write-storage permission no file is copied; only a toast is shown.
    		if (ActivityCompat.checkSelfPermission(OrderLan.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
    			AssetManager assetManager = OrderLan.context.getAssets();
    			
    			String[] files = null;
    		    try {
    		        // Listing "" returns the names at the root of the assets folder.
    		        files = assetManager.list("");
    		    } catch (IOException e) {
    		        Log.e("OrderLan","Error en GestionFormatos::copiarFormatos obteniendo la lista de archivos en asset",e);
    		    }
    		   
    		    //nombres de los ficheros a copiar
    		    for(String filename : files) {
    		        if (filename.endsWith(".fmt") || filename.endsWith(".pdf") || filename.endsWith(".png") || filename.endsWith(".jpg")) {
    			        InputStream in = null;    			        
	     		        OutputStream out = null;
	     		        
    		        	try {
        		            in = assetManager.open(filename);
        		            //ruta del destino
        		            out = new FileOutputStream(OrderLan.pathFormatos.getPath() + File.separator + filename);
        		            
        		            //realiza la acción de copiar
        		            copyFile(in, out);
        		            in.close();		            
        		            out.flush();
        		            out.close();		            
        		        } catch(IOException e) {
        		        	// One failed file marks the whole download as failed, but the loop
        		        	// keeps copying the rest.
        		        	bDescargaOk = false;
        		            Log.e("tag", "Failed to copy asset file: " + filename, e);
        		        } finally {
        		        	// Closes the streams when an exception stopped the copy midway; errors
        		        	// while closing are ignored.
        		        	try { if (in != null) in.close(); } catch (IOException e) { }
        		        	try { if (out != null) out.close(); } catch (IOException e) { }
        		        }
    		        }
    		    }
    		    
    		    //mensaje al usuario si se ha realizado con éxito o no
    		    OrderLan.context.getResources().getString(R.string.descarga_formatos);
                String sTexto = OrderLan.context.getResources().getString(R.string.descarga_formatos_ok_txt);

                //si ha habido error en la descarga
                if (!bDescargaOk) {
                    sTexto = OrderLan.context.getResources().getString(R.string.descarga_formatos_error_txt);
                }else //si todo ha ido bien cargamos los ficheros en la lista del usuario
                    BDPrefs.cargarFicherosFormatos();

                //muestra un Toast diciendo si se ha tenido éxito o no en la descarga
                Toast mensaje = Toast.makeText(OrderLan.context, sTexto, Toast.LENGTH_SHORT);
                mensaje.show();
    	        
    		}else{//Sin permisos 
		    	String sMensaje = OrderLan.context.getResources().getString(R.string.no_permiso_almacenamiento);		    	
	            Toast mensaje = Toast.makeText(OrderLan.context, sMensaje, Toast.LENGTH_SHORT);
	            mensaje.show();
		    }
  		}catch(Exception ex){
  			// Unexpected errors are only logged, so the user sees no toast in that case.
  			Log.e("OrderLan", "Error descargando los ficheros ASSET", ex); 		
  		}
    }
	
    //copia el contenido de un stream en otro
    private void copyFile(InputStream in, OutputStream out) throws IOException {
	    // Copies in 1024-byte chunks and writes only the bytes actually read. For example, a
	    // 2500-byte asset is written as 1024, then 1024, then 452 bytes.
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	}
}
