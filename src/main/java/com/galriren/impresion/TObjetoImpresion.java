/*
 * Holds one private TVendedor reference named tCobrador, with no accessors.
 */
package com.galriren.impresion;

import com.galriren.clases.TVendedor;

public class TObjetoImpresion {

	private TVendedor tCobrador;	
	
}
