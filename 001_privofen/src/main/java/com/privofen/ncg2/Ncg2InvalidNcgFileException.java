/*
 * Exception for a file that is not DRM-protected; getMessage reports only the stored path.
 */
package com.privofen.ncg2;

public class Ncg2InvalidNcgFileException extends Ncg2Exception {	

	private static final long serialVersionUID = 1L;
	private String mFilePath;
	
	public Ncg2InvalidNcgFileException(String path) {
		mFilePath = path;
	}
	
	@Override
	public String getMessage() {
		return String.format("Ncg2InvalidNcgFileException. Non-DRM File\nPath[%s]", mFilePath);
	}

}
