/*
 * Keeps one process-wide record of whether HDMI is plugged, updated from the HDMI_PLUGGED
 * broadcast between start and stop. Only changes reach the listener, and ExternalDisplayDetector
 * reads the flag through getInstance.
 */
package com.privofen.ncg2.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Follows the HDMI plug broadcast and tells its listener of each change of the connection.
 */
public class HdmiConnectionManager {
	public static final String ACTION_HDMI_PLUGGED = "android.intent.action.HDMI_PLUGGED";
	public static final String EXTRA_HDMI_PLUGGED_STATE = "state";

	private static HdmiConnectionManager instance = new HdmiConnectionManager();
	private Context context;
	private OnHdmiConnectionListener listener;
	private boolean connected;

	public static HdmiConnectionManager getInstance() {
		return instance;
	}

	private HdmiConnectionManager() {
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean plugged = intent.getBooleanExtra(EXTRA_HDMI_PLUGGED_STATE, false);
			// Repeated broadcasts with the same state are dropped, so the listener hears only real
			// changes. A first unplugged report while the flag is already false gives no call.
			if (plugged == connected)
				return;
			connected = plugged;
			if (listener != null)
				listener.onHdmiConnectionChanged(plugged);
		}
	};

	public synchronized void start(Context context) {
		// A second start does nothing, so the receiver is never registered twice; using the
		// application context avoids holding an activity.
		if (this.context != null)
			return;
		this.context = context.getApplicationContext();
		this.context.registerReceiver(receiver, new IntentFilter(ACTION_HDMI_PLUGGED));
	}

	public synchronized void stop() {
		if (this.context == null)
			return;
		this.context.unregisterReceiver(receiver);
		this.context = null;
		// Reset so isConnected reads false while no broadcasts are followed.
		this.connected = false;
	}

	public void setOnHdmiConnectionListener(OnHdmiConnectionListener listener) {
		this.listener = listener;
	}

	public boolean isConnected() {
		return connected;
	}
}
