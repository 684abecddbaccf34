/*
 * Exception for a failed license check that carries a numeric result code plus the content ID,
 * path and reason; getMessage folds these and the superclass message into one multi-line report.
 */
package com.privofen.ncg2;

/**
 * 라이센스가 유효하지 않은 경우에 발생하는 예외
 */
public class Ncg2InvalidLicenseException extends Ncg2Exception { 

	private String mCID;
	private String mContentPath;
	private String mReason;
	private static final long serialVersionUID = 1L;
	
	public Ncg2InvalidLicenseException(String errmsg, int error, String cid, String path, String reason) {
		super(errmsg);
		mErrorCode = error;
		mCID = cid;
		mContentPath = path;
		mReason = reason;
	}
	
	@Override
	public String getMessage() {
		// The code prints as eight zero-padded hex digits, so 255 shows as [0x000000ff].
		return String.format(
				 "Ncg2InvalidLicenseException Exception\n"
				+"\t result code : [0x%08x]\n"
				+"\t CID : [%s]\n"
				+"\t Path : [%s]\n"
				+"\t Resason : [%s]\n"
				+"\t message : [%s]\n",
				 mErrorCode,
				 mCID,
				 mContentPath,
				 mReason,
				 super.getMessage()
				);
	}
}
