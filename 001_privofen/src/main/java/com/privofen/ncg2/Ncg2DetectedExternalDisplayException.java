/*
 * Uses a fixed message; the inherited error code stays 0, so only the type identifies it.
 */
package com.privofen.ncg2;

/**
 * Thrown when the license disallows external displays and one is connected.
 */
public class Ncg2DetectedExternalDisplayException extends Ncg2Exception {

	private static final long serialVersionUID = 1L;

	public Ncg2DetectedExternalDisplayException() {
		super("An external display has been detected.");
	}
}
