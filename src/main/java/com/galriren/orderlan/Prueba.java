/*
 * Test screen with one text field that shows a custom numeric keyboard instead of the system one.
 * The Back key hides that keyboard first and leaves the screen only when the keyboard is hidden.
 */
package com.galriren.orderlan;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.galriren.utils.CustomKeyboard;

public class Prueba extends FragmentActivity {

	CustomKeyboard mCustomKeyboard;
	
	@Override 
    protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 				
		setContentView(R.layout.prueba); 
		
		EditText et = (EditText) findViewById( R.id.edittext_prueba );
    	// The preset "1" is selected in full, so the first key press replaces it.
    	et.setText("1");
    	et.requestFocusFromTouch();
    	et.requestFocus();
    	et.selectAll();
    	// Sets the input class without changing the key listener the way setInputType would.
    	et.setRawInputType(InputType.TYPE_CLASS_TEXT);
    	et.setTextIsSelectable(true);
    	
    	// Built after setContentView because it is given the layout id of the keyboard view inside
    	// R.layout.prueba.
    	mCustomKeyboard= new CustomKeyboard( this, R.id.keyboardview, R.xml.num_kb_ordelan );
		// Register the edittext, to which the numpad should react
		mCustomKeyboard.registerEditText( et.getId() );
    	
	}
	
	@Override
	public void onBackPressed()  {
		// A first Back press only hides a visible keyboard, and the next press closes the
		// activity.
		if( mCustomKeyboard.isCustomKeyboardVisible() ) {
			mCustomKeyboard.hideCustomKeyboard();
		} else {
			super.onBackPressed();
		}
	}

}
