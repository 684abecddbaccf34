/*
 * A fixed message with error code 0; callers identify the case by catching this type.
 */
package com.privofen.ncg2;

/**
 * Thrown by serialAuthentication when the device model is not in the given list.
 */
public class Ncg2DeviceNotMatchedException extends Ncg2Exception {

	private static final long serialVersionUID = 1L;

	public Ncg2DeviceNotMatchedException() {
		super("The device model is not supported.");
	}
}
