/*
 * Stores a JSON copy of the given ticket in OrderLan.bdPrefs under the key_ultimo_ticket key on a
 * background thread, ignoring any failure.
 */
package com.galriren.actions;

import android.os.AsyncTask;

import com.galriren.clases.OrderLan;
import com.galriren.clases.TTicket;
import com.galriren.orderlan.R;

public class GuardarCopiaComanda extends AsyncTask<Void,Void,Void> {
    private TTicket Ticket;

    public GuardarCopiaComanda(TTicket TicketAux) {
           Ticket=TicketAux;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        String ultimoTicket="";
        try {
            // A ticket with no lines stores an empty string, which overwrites any copy saved
            // earlier.
            if (Ticket.getLineas().size() > 0) {
                ultimoTicket = Ticket.ticketToJSONObject().toString();
            }
            //Guardado del nuevo ticket
            String key = OrderLan.context.getResources().getString(R.string.key_ultimo_ticket);
            OrderLan.setStringPref(OrderLan.bdPrefs,key, ultimoTicket);
        } catch (Exception e) {
         }
        return null;
    }

    @Override
    protected void onPostExecute(Void params) {
        super.onPostExecute(params);
    }
}
