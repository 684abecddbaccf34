/*
 * Keeps the failing URL and HTTP status next to the message. The cause constructor chains to the
 * three-argument one, whose super(msg) sets no cause, so the single allowed initCause call
 * succeeds.
 */
package com.privofen.ncg2;

/**
 * Thrown when an HTTP request fails: the server can't be reached (status -1) or answers with a
 * status other than success.
 */
public class Ncg2HttpException extends Ncg2Exception {

	private static final long serialVersionUID = 1L;
	private String mUrl;
	private int mHttpStatusCode;

	public Ncg2HttpException(String url, String msg, int httpStatusCode) {
		super(msg);
		mUrl = url;
		mHttpStatusCode = httpStatusCode;
	}

	public Ncg2HttpException(Throwable cause, String url, String msg, int httpStatusCode) {
		this(url, msg, httpStatusCode);
		initCause(cause);
	}

	public String getUrl() {
		return mUrl;
	}

	public int getHttpStatusCode() {
		return mHttpStatusCode;
	}
}
