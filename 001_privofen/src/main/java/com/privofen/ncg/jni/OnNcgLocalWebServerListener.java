/*
 * Routes callbacks to a single listener held in a static field shared across the class. Setting a
 * new listener replaces the previous one.
 */
package com.privofen.ncg.jni;

public abstract class OnNcgLocalWebServerListener{
	private static OnNcgLocalWebServerListener mListener;
	
	public static void setOnNcgLocalWebServerListener(OnNcgLocalWebServerListener listener) {
		mListener = listener;
	}
	
	static void onNotificationCallback(int notifyCode, String notifyMsg) {
		// A listener must be set first. With none set, this call dereferences null and throws
		// NullPointerException.
		mListener.onNotification(notifyCode, notifyMsg);
	}
	
	static void onErrorCallback(int errorCode, String errorMessage) {
		mListener.onError(errorCode, errorMessage);
	}
	
	static boolean onCheckPlayerStatusCallback(String uri) {
		return mListener.onCheckPlayerStatus(uri);
	}
	
	public abstract void onNotification(int notifyCode, String notifyMsg);
	public abstract void onError(int errorCode, String errorMessage);
	public abstract boolean onCheckPlayerStatus(String uri);
}
