/*
 * Uses the same text as the core's offline-too-long message, but carries error code 0 rather than
 * that code.
 */
package com.privofen.ncg2;

/**
 * Thrown when the license needs an online time sync that has not happened for too long.
 */
public class Ncg2DeviceTimeIsNotSyncedByOnline extends Ncg2Exception {

	private static final long serialVersionUID = 1L;

	public Ncg2DeviceTimeIsNotSyncedByOnline() {
		super("The device has been offline too long.");
	}
}
