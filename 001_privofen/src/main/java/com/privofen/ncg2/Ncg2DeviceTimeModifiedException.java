/*
 * Same text as the core's device-time-modified messages; the error code stays 0 because no
 * constructor sets it.
 */
package com.privofen.ncg2;

/**
 * Thrown when the device clock was set back behind the secure time.
 */
public class Ncg2DeviceTimeModifiedException extends Ncg2Exception {

	private static final long serialVersionUID = 1L;

	public Ncg2DeviceTimeModifiedException() {
		super("The device time has been modified.");
	}
}
