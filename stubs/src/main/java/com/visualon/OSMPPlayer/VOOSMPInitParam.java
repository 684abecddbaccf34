package com.visualon.OSMPPlayer;

import android.content.Context;

/*
 * Stand-in for the VisualOn OSMP player SDK's init parameters. Not the vendor's code.
 */
public class VOOSMPInitParam {
	private Context context;
	private String libraryPath;

	public void setContext(Context context) {
		this.context = context;
	}

	public void setLibraryPath(String libraryPath) {
		this.libraryPath = libraryPath;
	}
}
