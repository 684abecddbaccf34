/*
 * Holds an optional core result code next to the usual message and cause. Only the (msg,
 * errorCode) constructor sets it; every other constructor leaves the int default 0.
 */
package com.privofen.ncg2;

/**
 * Base of every exception the NCG2 SDK throws. The error code is the core's result code, or 0
 * when the failure did not come from the core.
 */
public class Ncg2Exception extends Exception {

	private static final long serialVersionUID = 1L;
	protected int mErrorCode;

	public Ncg2Exception() {
		super();
	}

	public Ncg2Exception(String msg) {
		super(msg);
	}

	public Ncg2Exception(String msg, int errorCode) {
		super(msg);
		mErrorCode = errorCode;
	}

	public Ncg2Exception(Throwable cause) {
		super(cause);
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
