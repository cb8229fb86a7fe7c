/*
 * Checks once, when the class is initialised, whether com.orderman.rubicon.Handheld can be loaded,
 * and exposes the result as the constant AVAILABLE.
 */
package com.galriren.utils;

import android.util.Log;

public final class OrdermanSDK {
	
	/**
	 * Indica si está disponible el SDK de Orderman
	 */
	public static final boolean AVAILABLE = isAvailable();
	
	private OrdermanSDK(){}
	
	
	private static boolean isAvailable(){
		boolean available;
		try{
			OrdermanSDK.class.getClassLoader().loadClass("com.orderman.rubicon.Handheld");
			available = true;
		}catch(Exception e){
			Log.e("SDK", "Error", e);
			available=false;
		}
		return available;
		
	}
}
