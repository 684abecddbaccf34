/*
 * Android Base64 with NO_WRAP, so encoded text stays on one line for storing as one string.
 */
package com.privofen.ncg2;

import android.util.Base64;

/**
 * Base64 without line breaks.
 */
class Base64Encoder {
	static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	static byte[] decode(String data) {
		return Base64.decode(data, Base64.NO_WRAP);
	}
}
