/*
 * Carries the underlying failure as its cause; its error code stays 0.
 */
package com.privofen.ncg2;

/**
 * Wraps a failure of the device ID encryption.
 */
public class CipherException extends Ncg2Exception {

	private static final long serialVersionUID = 1L;

	public CipherException(Throwable cause) {
		super(cause);
	}
}
