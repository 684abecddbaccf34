/*
 * Abstract HTTP transport whose static methods forward each call to the single instance stored in
 * mRegisteredCallback, so code holding no object reference still reaches one implementation.
 */
package com.privofen.ncg.jni;

public abstract class HttpRequestJniCallback {

	/**
	 * Must be assigned before any static method here runs; while it is null, every static
	 * forwarder throws NullPointerException.
	 */
	public static HttpRequestJniCallback mRegisteredCallback;

	public abstract String sendRequest(String target, String data);
	public abstract byte[] sendRequestResponseBytes(String target, String data);
	public abstract int getStatusCode();
	public abstract String getStatusMsg();
	public abstract String getLastErrorMsg();

	public static byte[] sendRequestResponseBytesStatic(String target, String data){
		return mRegisteredCallback.sendRequestResponseBytes(target, data);
	}
	
	public static int getStatusCodeStatic(){		
		return mRegisteredCallback.getStatusCode();
	}	
	public static String getStatusMsgStatic(){
		return mRegisteredCallback.getStatusMsg();
	}	
	public static String getLastErrorMsgStatic(){
		return mRegisteredCallback.getLastErrorMsg();
	}

}
