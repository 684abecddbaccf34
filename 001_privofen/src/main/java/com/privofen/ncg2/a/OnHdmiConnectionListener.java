/*
 * Called by HdmiConnectionManager only when the plugged state actually changes.
 */
package com.privofen.ncg2.a;

public interface OnHdmiConnectionListener {
	void onHdmiConnectionChanged(boolean isConnected);
}
