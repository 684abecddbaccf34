/*
 * Fixed message, no cause and an error code of 0; callers tell it apart by type.
 */
package com.privofen.ncg2;

/**
 * Thrown when the license disallows rooted devices and this one is rooted.
 */
public class Ncg2DetectedRootingDeviceException extends Ncg2Exception {

	private static final long serialVersionUID = 1L;

	public Ncg2DetectedRootingDeviceException() {
		super("A rooted device has been detected.");
	}
}
