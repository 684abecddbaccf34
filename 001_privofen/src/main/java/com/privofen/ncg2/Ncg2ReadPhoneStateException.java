/*
 * Exception for a failure to read phone state; both constructors attach one fixed error code.
 */
package com.privofen.ncg2;

public class Ncg2ReadPhoneStateException extends Ncg2Exception {
	
	private static final long serialVersionUID = 1L;

	public Ncg2ReadPhoneStateException() {
		super("Fail to Read Phone State", 0xF1000006);
	}

	public Ncg2ReadPhoneStateException(String msg) {
		super(msg, 0xF1000006);		
	}
	
}
