package com.galriren.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.galriren.clases.TCaja;

import java.util.ArrayList;

/**
 * Adapter for the cajas spinner; each row shows TCaja.toString().
 */
public class CajasAdapter extends ArrayAdapter<TCaja> {

    public CajasAdapter(Context context, int textViewResourceId,
                        ArrayList<TCaja> listaCajas) {
        super(context, textViewResourceId, listaCajas);
    }

}
