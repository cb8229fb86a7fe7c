/*
 * Backs a client autocomplete field with a database cursor. runQueryOnBackgroundThread turns the
 * typed text into an accent-free upper-case pattern and asks DSCliente for matching rows. bindView
 * fills each row's name, phone and address views, and convertToString gives the text placed in the
 * field for a row. The constructor fixes, from OrderLan.MOSTRAR_NOMBRE_COMERCIAL, whether the
 * commercial name or the plain name is used. convertToString also records the row's client id,
 * which getCliente_ then returns.
 */
package com.galriren.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriren.clases.OrderLan;
import com.galriren.datasources.DSCliente;
import com.galriren.orderlan.R;

import java.text.Normalizer;

public class ClienteLigeroCursorAdapter extends CursorAdapter implements Filterable {

    private ContentResolver mContent;
    /**
     * 1 selects the nomcomercial column and 2 the nombre column; the constructor only ever sets
     * one of these two.
     */
    private int iTipoNombre;
    /**
     * Client id of the row most recently passed through convertToString; stays 0 until then.
     */
    private int cliente_;
    private TextView tv_cliente;

    /**
     * Base text size read from preferences; bindView scales it for each view.
     */
    float tamano_texto;

    public ClienteLigeroCursorAdapter (Context contexto) {
        super ( contexto, null );

        mContent = contexto.getContentResolver();
        iTipoNombre=2;
        if (OrderLan.MOSTRAR_NOMBRE_COMERCIAL) iTipoNombre = 1;

        String key = OrderLan.context.getResources().getString (R.string.key_tamano_texto_busqueda_clientes);
        // The stored preference goes through OrderLan.getSizeText, falling back to
        // OrderLan.TAMANO_TEXTO_DEFECTO when the key is absent.
        tamano_texto = OrderLan.getSizeText(OrderLan.bdPrefs.getFloat(key, OrderLan.TAMANO_TEXTO_DEFECTO));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LinearLayout v = new LinearLayout(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        try {
            // If inflation throws, the plain LinearLayout created above is returned instead;
            // bindView then fails to find its views, catches that and leaves the row unfilled.
            v = (LinearLayout) inflater.inflate(R.layout.spinner_item_cliente, parent, false);
            LinearLayout ll2 = new LinearLayout(context);
            ll2.setOrientation(LinearLayout.HORIZONTAL);

            String name="";
            switch (iTipoNombre){
                case 1:
                    name = cursor.getString(cursor.getColumnIndex("nomcomercial"));
                    break;
                case 2:
                    name = cursor.getString(cursor.getColumnIndex("nombre"));
                    break;
                default:
                    name = cursor.getString(cursor.getColumnIndex("nombre"));
                    break;
            }

        } catch (Exception ecp) {
            Log.e("OrderLan", ecp.getMessage());
        }
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tv_telefono;
        TextView tv_telefono_tit;
        TextView tv_direccion;
        TextView tv_nombre;
        try {
            tv_nombre = (TextView) view.findViewById(R.id.item_clientes_tv_nombre);
            tv_nombre.setTextSize(1, (float)(tamano_texto*1.1));
            tv_telefono_tit = (TextView) view.findViewById(R.id.item_clientes_tv_telefono_tit);
            tv_telefono_tit.setTextSize(1, (float)(tamano_texto*0.9));
            tv_telefono = (TextView) view.findViewById(R.id.item_clientes_tv_telefono);
            tv_telefono.setTextSize(1, (float)(tamano_texto*0.9));
            tv_direccion = (TextView) view.findViewById(R.id.item_clientes_tv_direccion);
            tv_direccion.setTextSize(1, (float)(tamano_texto*0.9));

        } catch (Exception ecp) {
            // If any of the four views is missing, the row is left untouched, since every later
            // step writes to all of them.
            Log.e("OrderLan", ecp.getMessage());
            return;
        }

        try {
            // nombre is read first and then replaced below by the column that iTipoNombre selects.
            String name = cursor.getString(cursor.getColumnIndex("nombre"));
            String id = cursor.getString(cursor.getColumnIndexOrThrow("cliente_"));
            String direccion = cursor.getString(cursor.getColumnIndexOrThrow("direccion"));
            String telefono1 = cursor.getString(cursor.getColumnIndexOrThrow("tlffijo"));
            String telefono2 = cursor.getString(cursor.getColumnIndexOrThrow("tlfmovil"));
            if (direccion == null) direccion = "";
            if (telefono1 == null) telefono1 = "";
            if (telefono2 == null) telefono2 = "";

            switch (iTipoNombre){
                case 1:
                    name = cursor.getString(cursor.getColumnIndex("nomcomercial"));
                    break;
                case 2:
                    name = cursor.getString(cursor.getColumnIndex("nombre"));
                    break;
                default:
                    break;
            }
            // Shows the id before the name, e.g. 42-Bar Sol, the same form convertToString puts
            // into the field.
            tv_nombre.setText(id + "-" + name);

            // A null phone or address was turned into an empty string above, so it is treated as
            // empty here.
            if (telefono1.isEmpty() && telefono2.isEmpty()) {
                tv_telefono_tit.setVisibility(View.GONE);
                tv_telefono.setVisibility(View.GONE);
            }else if (!telefono1.isEmpty() && !telefono2.isEmpty()){
                tv_telefono_tit.setVisibility(View.VISIBLE);
                tv_telefono.setVisibility(View.VISIBLE);
                tv_telefono.setText(telefono1 + " - " + telefono2);
            }
            else if (!telefono1.isEmpty()){
                tv_telefono_tit.setVisibility(View.VISIBLE);
                tv_telefono.setVisibility(View.VISIBLE);
                tv_telefono.setText(telefono1);
            }
            else if (!telefono2.isEmpty()){
                tv_telefono_tit.setVisibility(View.VISIBLE);
                tv_telefono.setVisibility(View.VISIBLE);
                tv_telefono.setText(telefono2);
            }

            // An empty address is shown as a dash so the line is never blank.
            if (direccion.isEmpty()){
                tv_direccion.setText("-");
            }else{
                tv_direccion.setText(direccion);
            }

        } catch (Exception ecp) {
            Log.e("OrderLan", ecp.getMessage());
        }
    }


    @Override
    public String convertToString(Cursor cursor) {
        String nombreAMostrar = "";

        try {
            // getColumnIndexOrThrow sends a missing column to the catch, which returns the text
            // built before the failure, at least an empty string.
            switch (iTipoNombre){
                case 1:
                    nombreAMostrar = cursor.getString(cursor.getColumnIndexOrThrow("nomcomercial"));
                    break;
                case 2:
                    nombreAMostrar = cursor.getString(cursor.getColumnIndexOrThrow("nombre"));
                    break;
                default:
                    break;
            }
            // Storing the id here lets getCliente_ report the row most recently turned into text;
            // e.g. id 42 and name Bar Sol give 42-Bar Sol.
            cliente_ = cursor.getInt(cursor.getColumnIndexOrThrow("cliente_"));
            nombreAMostrar = String.valueOf(cliente_) + "-" + nombreAMostrar;

        } catch (Exception ecp){
            Log.e("OrderLan", ecp.getMessage());
        }

        return nombreAMostrar;
    }

    /**
     * Returns the id stored by the latest convertToString call, or 0 if there was none.
     */
    public int getCliente_() {
        return cliente_;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor cursor = null;

        try {
            // A FilterQueryProvider set from outside takes precedence over the built-in search.
            if (getFilterQueryProvider() != null) {
                return getFilterQueryProvider().runQuery(constraint);
            }
            OrderLan.openDBRead();
            DSCliente DS = new DSCliente();
            // A null constraint searches with an empty string.
            String sBuscado = (constraint == null ? "" : constraint.toString());
            sBuscado = sBuscado.toUpperCase();
            // Upper-casing, NFD decomposition and removal of non-ASCII characters strip accents,
            // e.g. Peña becomes PEÑA and then PENA, so the search ignores case and diacritics.
            sBuscado = Normalizer.normalize(sBuscado, Normalizer.Form.NFD);
            sBuscado = sBuscado.replaceAll("[^\\p{ASCII}]", "");
            // The term is wrapped in asterisks on both sides before it is passed to
            // DSCliente.getClientesParaCursorAdapter.
            cursor = DS.getClientesParaCursorAdapter("*" + sBuscado + "*");

        } catch (Exception ex) {
            Log.e("OrderLan", "ClientesAutoCompleteCursorAdapter::runQueryOnBackgroundThread", ex);
        }
        // Null when the query threw.
        return cursor;
    }

}
