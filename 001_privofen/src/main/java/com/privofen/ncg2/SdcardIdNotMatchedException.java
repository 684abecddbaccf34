/*
 * An Ncg2Exception subtype that carries only a message, so callers can catch it separately.
 */
package com.privofen.ncg2;

public class SdcardIdNotMatchedException extends Ncg2Exception {
	private static final long serialVersionUID = 1L;

	public SdcardIdNotMatchedException(String errmsg) {
		super(errmsg);
	}
}
