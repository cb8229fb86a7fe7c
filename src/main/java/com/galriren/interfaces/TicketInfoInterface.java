/*
 * Callback that receives an integer kitchen state chosen from the ticket info.
 */
package com.galriren.interfaces;

public interface TicketInfoInterface {
    public void pulsarInfoEstadoCocina(int estado);
}
