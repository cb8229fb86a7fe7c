package com.galriren.utils;

import java.text.Normalizer;
import java.util.ArrayList;

/**
 * String helpers: version comparison, accent- and case-insensitive search, spinner lookup.
 */
public class StrUtils {

	/**
	 * Compares dotted versions number by number; a missing number counts as 0, so 8.4 equals
	 * 8.4.0.0. Returns more than 0 when a is newer than b, less than 0 when older, 0 when equal.
	 */
	public static int versionCompare(String a, String b) {
		return compararNumeros(a, b, Integer.MAX_VALUE);
	}

	/**
	 * As versionCompare, but only major and minor count: 9.2.3 equals 9.2.1.
	 */
	public static int versionCompareHastaMinor(String a, String b) {
		return compararNumeros(a, b, 2);
	}

	private static int compararNumeros(String a, String b, int maxNumeros) {
		String[] va = a.split("\\.");
		String[] vb = b.split("\\.");
		for (int i = 0; i < Math.min(Math.max(va.length, vb.length), maxNumeros); i++) {
			int na = i < va.length ? numero(va[i]) : 0;
			int nb = i < vb.length ? numero(vb[i]) : 0;
			if (na != nb) return Integer.compare(na, nb);
		}
		return 0;
	}

	// The leading digits of a part ("3-beta" gives 3); none gives 0.
	private static int numero(String parte) {
		String digitos = parte.trim().replaceAll("\\D.*", "");
		return digitos.isEmpty() ? 0 : Integer.parseInt(digitos);
	}

	/**
	 * True when every word of the query appears somewhere in the text, in any order, ignoring
	 * case and accents: "garcia pep" finds "Pepe García".
	 */
	public static boolean busquedaAvanzada(String texto, String busqueda) {
		String sTexto = normalizar(texto);
		for (String palabra : normalizar(busqueda).split("\\s+")) {
			if (!sTexto.contains(palabra)) return false;
		}
		return true;
	}

	private static String normalizar(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
	}

	/**
	 * Position of the item with that key, or -1 if there is none.
	 */
	public static int getIdSpinnerUtilsKey(ArrayList<SpinnerUtils> lista, String key) {
		for (int i = 0; i < lista.size(); i++) {
			if (lista.get(i).getKey().equals(key)) return i;
		}
		return -1;
	}
}
