/*
 * Adapter for TTurno items whose getPosition finds a row by the caja and turno values of the turn
 * it is given, instead of using the superclass lookup.
 */
package com.galriren.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

import com.galriren.clases.TTurno;

import java.util.ArrayList;
import java.util.Iterator;

public class TurnosAdapter extends ArrayAdapter<TTurno> implements Filterable {

    ArrayList<TTurno> listaTurnos = new ArrayList<>();


    public TurnosAdapter(Context context, int textViewResourceId,
                         ArrayList<TTurno> listaTurnosAux) {
        super(context, textViewResourceId, listaTurnosAux);

        this.listaTurnos = listaTurnosAux;
    }

    @Override
    public int getPosition(TTurno turnoAux) {
        int pos = 0;
        Iterator<TTurno> ttTurnoIt = listaTurnos.iterator();
        while (ttTurnoIt.hasNext()) {
            TTurno turno = ttTurnoIt.next();
            // The whole list is scanned and the last match wins. When nothing matches, 0 is
            // returned, which is the same result as a match in the first row.
            if (turno.getCaja_()==turnoAux.getCaja_() && turno.getTurno()==turnoAux.getTurno()) {
                pos = listaTurnos.indexOf(turno);
            }
        }
        return pos;
    }

}
