/*
 * Reaches Comanda, then counts the button-bar groups read through DSGrupo. The database is opened
 * for reading only around the query and closed before asserting three.
 */
package com.galriren.orderlan;

import static org.junit.Assert.assertEquals;

import com.galriren.Flujo;
import com.galriren.clases.OrderLan;
import com.galriren.datasources.DSGrupo;
import org.junit.Test;

/** Download master data (ActualizarDatos), read back through the DS* datasources. */
public class ActualizarDatosTest extends Flujo {

	@Test
	public void descargaLosDatosMaestros() throws Exception {
		comanda();
		OrderLan.openDBRead();
		int grupos = new DSGrupo().loadGruposBotonera().size();
		OrderLan.closeDB();
		assertEquals(3, grupos);
	}
}
