package com.visualon.OSMPPlayer;

/*
 * Stand-in for the VisualOn OSMP player SDK's open parameters. Not the vendor's code.
 */
public class VOOSMPOpenParam {
	private int decoderType;

	public void setDecoderType(int decoderType) {
		this.decoderType = decoderType;
	}
}
