/*
 * Message-only; the error code stays 0, so the message text explains the cause.
 */
package com.privofen.ncg2;

/**
 * Thrown when the SDK must not run on this device, e.g. on a virtual machine.
 */
public class Ncg2FatalException extends Ncg2Exception {

	private static final long serialVersionUID = 1L;

	public Ncg2FatalException(String msg) {
		super(msg);
	}
}
