/*
 * A message-only CENC failure; the inherited error code stays 0.
 */
package com.privofen.ncg2;

/**
 * Thrown by Ncg2Agent.NcgCenc when a sample can't be decrypted.
 */
public class Ncg2CencException extends Ncg2Exception {

	private static final long serialVersionUID = 1L;

	public Ncg2CencException(String msg) {
		super(msg);
	}
}
