/*
 * Callbacks for a tap on a TLocalizador and for long presses with no argument.
 */
package com.galriren.interfaces;

import com.galriren.clases.TLocalizador;

public interface LocalizadoresInterface {
    public void pulsarLocalizador(TLocalizador local);
    public void pulsarLongLocalizador();
    public void pulsarLongSalon();
}
