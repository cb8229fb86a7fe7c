/*
 * Activity that shows a help popup whose title and HTML body are chosen from the KEY_AYUDA integer
 * extra. It falls back to OrderLan.AYUDA_DEFECTO when the extra is missing, and any touch that
 * reaches the activity closes it.
 */
package com.galriren.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.galriren.clases.OrderLan;
import com.galriren.orderlan.R;

public class AyudaDialog extends Activity {
	TextView texto;
	TextView titulo;	

	@Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.popup_ayuda);
	    
	    Intent intent=getIntent();
	    int ayudaId = intent.getIntExtra("KEY_AYUDA", OrderLan.AYUDA_DEFECTO);
	    
	    titulo = (TextView) findViewById( R.id.popup_ayuda_titulo );
	    texto = (TextView) findViewById( R.id.popup_ayuda_texto );
	    
	    // CARGA DE TEXTO DE AYUDA:
	    switch(ayudaId) {
		    // The localizer and parked-ticket texts are parsed with OrderLan.imgGet so their img
		    // tags can resolve; the default text is parsed without an image getter.
		    case OrderLan.AYUDA_LOCALIZADORES:
		    	titulo.setText(R.string.leyenda_localizadores_tit);
		    	texto.setText( Html.fromHtml( getString(R.string.leyenda_localizadores), OrderLan.imgGet, null ), BufferType.SPANNABLE);
		    	break;
		    // The value 2 loads the same localizer title and legend as the case above.
		    case 2:
		    	titulo.setText(R.string.leyenda_localizadores_tit);
		    	texto.setText( Html.fromHtml( getString(R.string.leyenda_localizadores), OrderLan.imgGet, null ), BufferType.SPANNABLE);
		    	break;		    	
		    case OrderLan.AYUDA_TICKETS_APARCADOS:
		    	titulo.setText(R.string.leyenda_tickets_aparcados_tit);
		    	texto.setText( Html.fromHtml( getString(R.string.leyenda_tickets_aparcados), OrderLan.imgGet, null ), BufferType.SPANNABLE);
		    	break;		    	
		   default:
		    	titulo.setText(R.string.ayuda_tit);
		    	texto.setText( Html.fromHtml( getString(R.string.ayuda) ), BufferType.SPANNABLE );
		    	break;
	   }
	}
	
	@Override
	   public boolean onTouchEvent(MotionEvent event) {
	       // Finishing first closes the popup on the first touch event, whatever its action; the
	       // event is still passed to the superclass afterwards.
	       this.finish();
	       return super.onTouchEvent(event);
	   }
}
