package com.galriren.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StrUtilsTest {

	@Test
	public void comparaVersiones() {
		assertTrue(StrUtils.versionCompare("9.10.0", "9.9.5") > 0);
		assertTrue(StrUtils.versionCompare("8.4.0", "8.4.0.0.0.1") < 0);
		assertEquals(0, StrUtils.versionCompare("8.4", "8.4.0.0.0.0"));
		// The patch number counts for versionCompare but not for versionCompareHastaMinor.
		assertTrue(StrUtils.versionCompare("9.2.3", "9.2.1") > 0);
		assertEquals(0, StrUtils.versionCompareHastaMinor("9.2.3", "9.2.1"));
		assertTrue(StrUtils.versionCompareHastaMinor("9.1.9", "9.2.0") < 0);
	}

	@Test
	public void busquedaAvanzadaDeClientes() {
		// The text ClientesLigeroAdapter searches: number, name and trade name.
		String cliente = 1043 + " " + "José García Núñez" + " " + "Bar La Esquina";
		assertTrue(StrUtils.busquedaAvanzada(cliente, "garcia jose"));
		assertTrue(StrUtils.busquedaAvanzada(cliente, "ESQUINA 104"));
		assertTrue(StrUtils.busquedaAvanzada(cliente, "  nunez  "));
		assertFalse(StrUtils.busquedaAvanzada(cliente, "garcia lopez"));
	}
}
