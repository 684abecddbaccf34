/*
 * Uses a fixed message and leaves the inherited error code at 0.
 */
package com.privofen.ncg2;

/**
 * Thrown by init when the license DB file is corrupt or can't be read.
 */
public class Ncg2CorruptRODBException extends Ncg2Exception {

	private static final long serialVersionUID = 1L;

	public Ncg2CorruptRODBException() {
		super("The license DB can't be read.");
	}
}
