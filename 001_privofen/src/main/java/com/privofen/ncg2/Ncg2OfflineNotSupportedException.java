/*
 * Fixed message matching the core's offline text; no constructor sets a code, so it stays 0.
 */
package com.privofen.ncg2;

/**
 * Thrown when the secure time can't be set online and the offline policy forbids offline use.
 */
public class Ncg2OfflineNotSupportedException extends Ncg2Exception {

	private static final long serialVersionUID = 1L;

	public Ncg2OfflineNotSupportedException() {
		super("Offline use is not supported.");
	}
}
