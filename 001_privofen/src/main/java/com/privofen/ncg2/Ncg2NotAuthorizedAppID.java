/*
 * Fixed message matching the core's app ID text; the error code stays 0.
 */
package com.privofen.ncg2;

/**
 * Thrown when the license manager refuses the app ID.
 */
public class Ncg2NotAuthorizedAppID extends Ncg2Exception {

	private static final long serialVersionUID = 1L;

	public Ncg2NotAuthorizedAppID() {
		super("The app ID is not authorized.");
	}
}
