/*
 * Manages the print format files kept in OrderLan.pathFormatos. It lists them and lets the user
 * add one through the system file picker, which copies it into that folder. It can also copy every
 * bundled asset there. From a row's context menu the user makes a file the default for draft
 * ticket, simplified invoice or invoice, clears that default, or deletes the file.
 * onCreateContextMenu stores the long-pressed name in formatoSeleccionado, which
 * onContextItemSelected and eliminarFormato then read. Every change ends with mostrarFormatos,
 * which rebuilds the adapter from the folder.
 */
package com.galriren.impresion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galriren.adapters.FormatosAdapter;
import com.galriren.clases.OrderLan;
import com.galriren.orderlan.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class GestionFormatos extends Activity {

	/**
	 * Replaced on every mostrarFormatos call; onCreateContextMenu reads the selected name from it.
	 */
	private FormatosAdapter formatosAdapter;
	private ArrayList<String> listaFormatos;
	/**
	 * Name of the row last long-pressed, set before any context item is handled.
	 */
	private String formatoSeleccionado;

	private LinearLayout barra_estado;
	private TextView tv_no_formatos;
	private ListView listview_formatos;
	     

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.gestion_formatos);

		tv_no_formatos = (TextView) findViewById(R.id.formatos_tv_no_formatos);        
		listview_formatos = (ListView) findViewById(R.id.formatos_lv_formatos);        

		// The adapter must exist before a context menu opens, because onCreateContextMenu reads
		// from it.
		mostrarFormatos();
		registerForContextMenu(listview_formatos);

	}//FIN ONCREATE

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.gestion_formatos_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		if (item.getItemId() == R.id.menu_anadir) {
			showFileChooser();
		} else if (item.getItemId() == R.id.menu_descargar_formatos_defecto) {
			descargarFormatosDefecto();
		} else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}
	

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {        
		super.onCreateContextMenu(menu, v, menuInfo);

		String key = getResources().getString(R.string.key_tamano_texto_linea_comanda);
		// The header uses the same text size the user chose for order lines.
		float tamano = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO));
		LayoutInflater inflater = getLayoutInflater();
		View headerView = inflater.inflate(R.layout.header_context_menu, null);
		TextView titulo = (TextView) headerView.findViewById(R.id.context_menu_titulo);
		titulo.setText(R.string.menu_gestion_formatos);
		titulo.setTextSize(tamano);
		menu.setHeaderView(headerView);

		MenuInflater inflater2 = getMenuInflater();
		inflater2.inflate(R.menu.gestion_formatos_menu_context, menu);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The position comes from the long-pressed row of the adapter currently shown.
		formatoSeleccionado = formatosAdapter.getItem(info.position);	        	
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Items are matched by their title text, not by menu id.
		String keyFormatoTicketBorrador = OrderLan.context.getResources().getString(R.string.key_formato_defecto_ticket_borrador);
		String keyFormatoFacturaSimplificada = OrderLan.context.getResources().getString(R.string.key_formato_defecto_factura_simplificada);
		String keyFormatoFactura = OrderLan.context.getResources().getString(R.string.key_formato_defecto_factura);
		
		// The current defaults are read here, before any change, so quitarDefecto compares against
		// the values in force when the item was chosen.
		String formatoDefectoTicketBorrador = OrderLan.bdPrefs.getString(keyFormatoTicketBorrador, "ticket_borrador_6cm.fmt");
		String formatoDefectoFacturaSimplificada = OrderLan.bdPrefs.getString(keyFormatoFacturaSimplificada, "facturasimplificada_6cm.fmt");
		String formatoDefectoFactura = OrderLan.bdPrefs.getString(keyFormatoFactura, "factura_6cm.fmt");

		if (item.getTitle().equals(getResources().getString(R.string.formato_defecto_ticket_borrador))) {
			// Only names ending in ".fmt" can become a default. The list takes any name containing
			// ".fmt", so "a.fmt.bak" is listed but refused here.
			if (formatoSeleccionado.endsWith(".fmt")) {
				OrderLan.setStringPref(OrderLan.bdPrefs, keyFormatoTicketBorrador, formatoSeleccionado);					
			} else Toast.makeText(this, "Debe seleccionar un formato de tipo FMT", Toast.LENGTH_SHORT).show();
			
		} else if (item.getTitle().equals(getResources().getString(R.string.formato_defecto_factura_simplificada))) {
			if (formatoSeleccionado.endsWith(".fmt")) {
				OrderLan.setStringPref(OrderLan.bdPrefs, keyFormatoFacturaSimplificada, formatoSeleccionado);					
			} else Toast.makeText(this, "Debe seleccionar un formato de tipo FMT", Toast.LENGTH_SHORT).show();
			
		} else if (item.getTitle().equals(getResources().getString(R.string.formato_defecto_factura))) {
			if (formatoSeleccionado.endsWith(".fmt")) {
				OrderLan.setStringPref(OrderLan.bdPrefs, keyFormatoFactura, formatoSeleccionado);					
			} else Toast.makeText(this, "Debe seleccionar un formato de tipo FMT", Toast.LENGTH_SHORT).show();			

		} else if (item.getTitle().equals(getResources().getString(R.string.formato_defecto_quitar)) ||
				item.getTitle().equals(getResources().getString(R.string.formato_eliminar))) {
			
			// A delete clears the default only once the user confirms it.
			Runnable quitarDefecto = new Runnable() {
				public void run() {
					// Every document type whose default is the selected file is cleared.
					if (formatoDefectoTicketBorrador.equals(formatoSeleccionado)) {
						OrderLan.setStringPref(OrderLan.bdPrefs, keyFormatoTicketBorrador, "");
					}
					if (formatoDefectoFacturaSimplificada.equals(formatoSeleccionado)) {
						OrderLan.setStringPref(OrderLan.bdPrefs, keyFormatoFacturaSimplificada, "");
					}
					if (formatoDefectoFactura.equals(formatoSeleccionado)) {
						OrderLan.setStringPref(OrderLan.bdPrefs, keyFormatoFactura, "");
					}
				}
			};
			// Delete asks for confirmation first; removing a default acts at once.
			if (item.getTitle().equals(getResources().getString(R.string.formato_eliminar))) {
				AlertDialog.Builder confirmar = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				confirmar.setCancelable(false);

				LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = layoutInflater.inflate(R.layout.popup, null);
				TextView tv_titulo = (TextView) view.findViewById(R.id.popup_tv_titulo);
				tv_titulo.setText(R.string.formato_eliminar);
				TextView tv_texto = (TextView) view.findViewById(R.id.popup_tv_texto);
				tv_texto.setText(R.string.texto_formato_eliminar);

				confirmar.setPositiveButton("Si",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Defaults are cleared only when the file was really deleted.
								if (eliminarFormato()) {
									quitarDefecto.run();
									Toast.makeText(GestionFormatos.this, "Formato eliminado.", Toast.LENGTH_SHORT).show();
									mostrarFormatos();
								}
							}	       	   
						}); 	             
				confirmar.setNegativeButton("No", null);

				confirmar.setView(view);
				confirmar.show();				
			} else quitarDefecto.run();
		}//FIN IF ELSE DE ITEMS		

		// This runs as soon as the item is handled, before any dialog answer; a confirmed delete
		// refreshes the list again.
		mostrarFormatos();		
		return true;
	}



	/**
	 * Asks for confirmation and only then copies the bundled assets into the formats folder.
	 */
	private void descargarFormatosDefecto(){			
		AlertDialog.Builder confirmar = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		confirmar.setCancelable(false);

		LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.popup, null);
		TextView tv_titulo = (TextView) view.findViewById(R.id.popup_tv_titulo);
		tv_titulo.setText(R.string.descarga_formatos);
		TextView tv_texto = (TextView) view.findViewById(R.id.popup_tv_texto);
		tv_texto.setText(R.string.descarga_formatos_txt);
		
        confirmar.setPositiveButton("Si",
	            new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	            	   copiarFormatos();
	               }	       	   
	    }); 	             
                 
        confirmar.setNegativeButton("No", null);
 
        confirmar.setView(view);
        confirmar.show();		
	}
	
	/**
	 * Rebuilds the adapter from disk and shows the "no formats" text in place of the list when the
	 * folder has no matching names.
	 */
	private void mostrarFormatos() {
		listaFormatos = listaFormatos();

		formatosAdapter = new FormatosAdapter(this, listaFormatos);
		listview_formatos.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listview_formatos.setAdapter(formatosAdapter);
		
		if(listaFormatos.size() > 0){
			listview_formatos.setVisibility(View.VISIBLE);
			tv_no_formatos.setVisibility(View.GONE);
			
		} else {
			listview_formatos.setVisibility(View.GONE);
			tv_no_formatos.setVisibility(View.VISIBLE);
		}
		
	}

	public ArrayList<String> listaFormatos() {
		//Busca listado de ficheros .fmt en Formatos
		File root = OrderLan.pathFormatos;
		ArrayList<String> listaFormatos = new ArrayList<String>();
		// listFiles returns null when the folder is missing or isn't a directory; that case gives
		// an empty list.
		File[] files = root.listFiles(); //crea un Array de ficheros listando lo que hay en la ruta.

		if (files != null)
		{
			for (File file : files) {              
				if (file.getName().contains(".fmt")) {	        	  
					listaFormatos.add(file.getName());	        	  
				}
			}
		}
		
		return listaFormatos;		
	}

	

	/**
	 * Returns false when the file couldn't be deleted, for example when it no longer exists.
	 */
	public boolean eliminarFormato(){		
		File root = OrderLan.pathFormatos;
		File file = new File(root + File.separator + formatoSeleccionado);
		boolean eliminado = file.delete();
		return eliminado;		
	}
	


	private void showFileChooser() {
		
		// Any MIME type is accepted as long as it can be opened as a stream. The request code 0 is
		// matched again in onActivityResult.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT); //intent permite establecer dialogo con otras apps
		intent.setType("*/*"); //cualquier tipo de archivo
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivityForResult(Intent.createChooser(intent, "Selecciona el formato:"), 0);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Por favor instala un gestor de archivos.", Toast.LENGTH_SHORT).show();
        }		
	}


	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                // A cancelled pick adds nothing, but super is still called for every request.
                if (resultCode == RESULT_OK) {					
                    Uri uri = data.getData();
                    subirFichero(uri);
                    mostrarFormatos();                   
				}
                break;
			}

		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Copies the picked content into the formats folder under a file name taken from the URI.
	 * FileOutputStream overwrites a file of the same name. The finally block closes both streams
	 * even when the copy throws.
	 */
	private void subirFichero(Uri uri) {

		InputStream in = null;
		OutputStream out = null;
		// The target name is the display name from the content provider, or else the last segment
		// of the URI path.
		File file = new File(uri.getPath());

		try {
			in =  getContentResolver().openInputStream(uri);
			out = new FileOutputStream(OrderLan.pathFormatos.getPath() + File.separator + nombreFichero(uri, file));

			// Transfer bytes from in to out
			byte[] buffer = new byte[1024];
			int read;
			// Copies 1024 bytes at a time until read returns -1 at end of stream.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();

			// write the output file
			out.flush();
			out.close();
			Toast.makeText(this, "El formato se ha guardado.", Toast.LENGTH_SHORT).show();

		}  catch (IOException e)  {
			Toast.makeText(this, "No se ha podido copiar el fichero: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			cerrar(in);
			cerrar(out);
		}    		

	}
	
	
	
	/**
	 * Asks the provider for the display name. getName keeps only its last part, so "docs/x.fmt"
	 * becomes "x.fmt". Without a cursor or a name it falls back to the last segment of the URI
	 * path.
	 */
	private String nombreFichero(Uri uri, File file) {
		Cursor cursor = getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst() && cursor.getString(0) != null) {
					return new File(cursor.getString(0)).getName();
				}
			} finally {
				cursor.close();
			}
		}
		return file.getName();
	}

	/**
	 * Close errors are ignored, so closing streams in finally never hides the result of the copy.
	 */
	private void cerrar(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Lists asset entries under a path equal to the absolute path of the formats folder. If
	 * listing fails it logs the error and returns an empty list.
	 */
	private ArrayList<String> getListaFormatos() {

		ArrayList<String> formatos = new ArrayList<String>();
		String[] list;
		AssetManager mgr = getAssets();
		try {
			list = mgr.list(OrderLan.pathFormatos.getAbsolutePath());
			if(list != null)
				for(int i=0; i<list.length; ++i)
				{
					formatos.add(list[i]);
				}
		} catch (IOException e) {
			Log.v("List error:", "can't list" + OrderLan.pathFormatos.getAbsolutePath());
		}

		return formatos;
	}
	
	private void copiarFormatos() {

		AssetManager assetManager = getAssets();

		String[] files = null;
		try {
			// An empty path lists the asset root, and every entry there is copied, not only .fmt
			// files. Any existing file of the same name is overwritten.
			files = assetManager.list("");
		} catch (IOException e) {
			Log.e("tag", "Failed to get asset file list.", e);
		}
		for(String filename : files) {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = assetManager.open(filename);
				out = new FileOutputStream(OrderLan.pathFormatos.getPath() + File.separator + filename);
				copyFile(in, out);
				in.close();
				out.flush();
				out.close();
			} catch(IOException e) {
			} finally {
				cerrar(in);
				cerrar(out);
			}       
		}

		mostrarFormatos();
	}

	/**
	 * Doesn't close either stream; the caller does that.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
	}


	
}
