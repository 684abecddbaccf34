/*
 * Reads HdmiConnectionManager's flag, so it reports false until that manager is started and sees a
 * plugged broadcast, and false again after stop.
 */
package com.privofen.ncg2.util;

import com.privofen.ncg2.a.HdmiConnectionManager;

/**
 * Whether an external display is connected now, as HdmiConnectionManager follows it.
 */
public class ExternalDisplayDetector {
	private static ExternalDisplayDetector instance = new ExternalDisplayDetector();

	public static ExternalDisplayDetector getInstance() {
		return instance;
	}

	public boolean isExternalDisplayConnected() {
		return HdmiConnectionManager.getInstance().isConnected();
	}
}
