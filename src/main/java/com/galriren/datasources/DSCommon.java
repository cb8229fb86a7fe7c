/*
 * Fetches the terminal list from the remote server on a single worker thread and stores it as JSON
 * text in a preference whose key comes from a string resource. getTerminalesFromMenulan submits
 * GetTerminalesFromMenulan to the executor, then blocks on the result, so it holds the caller's
 * thread for the whole server call. It returns 1 when a non-empty list was stored, 0 when the list
 * was empty, and -1 on any failure.
 */
package com.galriren.datasources;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.galriren.clases.OrderLan;
import com.galriren.orderlan.R;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class DSCommon {
	private SQLiteDatabase database;
	
	public DSCommon() {
		database = OrderLan.database;
	}	

	public int getTerminalesFromMenulan() {
		int ret = 0;
		FutureTask<TJSONArray> futureTaskDataFromMenulan;
		String key_terminales;
    	
    	futureTaskDataFromMenulan = new FutureTask<TJSONArray>(new GetTerminalesFromMenulan());
    	ExecutorService es = Executors.newSingleThreadExecutor();
    	es.submit(futureTaskDataFromMenulan); 

    	try {
    		// Blocks until call() finishes; an exception thrown there arrives wrapped and lands in
    		// the catch below.
    		TJSONArray JSONArrayData = futureTaskDataFromMenulan.get();    	
        	key_terminales = OrderLan.context.getResources().getString(R.string.key_array_terminales);
        	// An empty list leaves the stored preference unchanged and returns 0; a null list
        	// throws NullPointerException here, which gives -1.
        	if (JSONArrayData.size()>0) {
        		OrderLan.setStringPref(OrderLan.bdPrefs, key_terminales, JSONArrayData.toString());
        		ret++;
        	}
    	} catch(Exception e) {
    		Log.e("OrderLan", "Error importando terminales", e);
    		ret = -1;
    	}		
		// Runs on both the success and the failure path, because the catch does not rethrow, so
		// the worker thread is released.
		es.shutdown();
 	
    	return (ret);
	}
	
	private static class GetTerminalesFromMenulan implements Callable<TJSONArray> {
		public GetTerminalesFromMenulan() {
		}

		public TJSONArray call() throws Exception {
			String err = "";

			try {
				DSProxy.TOrderLanServerMethods.GetTerminalesJSONReturns ret = OrderLan.ServerMethods.GetTerminalesJSON(OrderLan.getJSONLoginDevice(), err); 
				// A server-reported error becomes an exception, which makes
				// getTerminalesFromMenulan return -1.
				if (!ret.error.isEmpty()) {
					throw new Exception(ret.error);
				}
				TJSONArray JSONArrayData = ret.returnValue;

				int i = 0;
				if (JSONArrayData != null) i = JSONArrayData.size();
				return (JSONArrayData);
			} catch (Exception e) {
				throw new Exception(e.getMessage());					
			}
		}
	}

}
