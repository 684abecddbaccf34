/*
 * Fixed message matching the core's other-device-ID text; the error code is left at 0.
 */
package com.privofen.ncg2;

/**
 * Thrown by init when the license DB belongs to another device ID.
 */
public class Ncg2ModifiedDBFileInoException extends Ncg2Exception {

	private static final long serialVersionUID = 1L;

	public Ncg2ModifiedDBFileInoException() {
		super("The license DB was written under another device ID.");
	}
}
