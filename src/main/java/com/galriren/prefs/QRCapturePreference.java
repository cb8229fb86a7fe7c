/*
 * Shows a preference row with a button that opens the scanning activity. The activity is started
 * for a result from the hosting preferences activity, with the reconnect request code, so that
 * activity receives the scan result.
 */
package com.galriren.prefs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galriren.clases.OrderLan;
import com.galriren.orderlan.R;
import com.galriren.utils.ScanActivity;

public class QRCapturePreference extends Preference {

	/*** Atributos ***/
	private Context mContext;
	private ConfigPrefs mConfigPrefs; //VENTANA DE LAS PREFERENCIAS
	private Dialog mDialog;	
	private TextView tv_title;
	private TextView tv_text;
    private EditText et_data;
    private Button btn_qr;
	private String sValue;
	
	/*** Contructores ***/
	public QRCapturePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //guardo la ventana
        mContext = context;
        // mConfigPrefs is set only when the preference lives inside ConfigPrefs; otherwise it
        // stays null.
        if (mContext instanceof ConfigPrefs){
        	mConfigPrefs = (ConfigPrefs)mContext;
        }
        
        setPersistent(true);
        // The layout must contain pref_iv_button, which onBindView looks up to attach the click
        // handler.
        setLayoutResource(R.layout.preference_button);
    }
          
    public QRCapturePreference(Context context, AttributeSet attrs) {       
        this(context, attrs, android.R.attr.preferenceStyle);
    }
    
    public QRCapturePreference(Context context) {
        this(context, null);
    }
        
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        btn_qr = (Button) view.findViewById(R.id.pref_iv_button);
        
        btn_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	Intent intent = new Intent(mContext, ScanActivity.class);
                ((ConfigPrefs) mContext).startActivityForResult(intent, OrderLan.REQUEST_CODE_QRCODE_RECONECTAR);
            }
        });
    }
}
