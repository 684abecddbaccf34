/*
 * Turns the native core's numeric result codes into readable text for logs and exception messages.
 * The static table is filled once during class initialisation and only read afterwards;
 * getErrorMsgFromErrCode looks a code up and puts its hex form in front.
 */
package com.privofen.ncg.jni;

import java.util.HashMap;
import java.util.Map;

/**
 * Messages for the native core's result codes.
 */
public class Ncg2CoreErrorCode {

	/**
	 * Keys are the codes as Java ints. Literals from 0xF0000000 upward are negative ints, and the
	 * map stores them like any other key. Two pairs of codes share a message, so only the hex
	 * prefix tells them apart.
	 */
	private static final Map<Integer, String> MESSAGES = new HashMap<Integer, String>();

	static {
		MESSAGES.put(0, "Success.");
		MESSAGES.put(0xF0000106, "A rooted device is not allowed.");
		MESSAGES.put(0xF0000108, "Network error.");
		MESSAGES.put(0xF0000109, "The device has been offline too long.");
		MESSAGES.put(0xF0000110, "Offline use is not supported.");
		MESSAGES.put(0xF000030A, "Invalid XML response.");
		MESSAGES.put(0xF0000416, "No license for the content.");
		MESSAGES.put(0xF0000446, "The device time has been modified.");
		MESSAGES.put(0xF0000461, "The license DB was written under another device ID.");
		MESSAGES.put(0xF0000465, "The license DB is corrupt.");
		MESSAGES.put(0xF0000467, "No license in the license DB.");
		MESSAGES.put(0xF0000602, "No license for the content.");
		MESSAGES.put(0xF0000611, "The license is not valid yet (before its start date).");
		MESSAGES.put(0xF0000612, "The license has expired.");
		MESSAGES.put(0xF0000613, "The play count of the license is used up.");
		MESSAGES.put(0xF0000621, "No license to remove for the CID.");
		MESSAGES.put(0xF0000622, "No license to remove for the SID.");
		MESSAGES.put(0xF0000631, "The license is already set.");
		MESSAGES.put(0xF0000700, "The secure time can't be set online and offline use is not supported.");
		MESSAGES.put(0xF0000701, "The device time has been modified.");
		MESSAGES.put(0xF0000702, "The app ID is not authorized.");
		MESSAGES.put(0xF0002000, "Failed to store the license.");
		MESSAGES.put(0xF0002001, "Failed to exchange the license request.");
		MESSAGES.put(0xF0002003, "The server answered with an error.");
		MESSAGES.put(0xF0002004, "The server does not support the PKI channel.");
		MESSAGES.put(0xF1000004, "The request timed out.");
		MESSAGES.put(0xF1000006, "Failed to read the phone state.");
	}

	public static String getErrorMsgFromErrCode(int errorCode) {
		String message = MESSAGES.get(errorCode);
		if (message == null) {
			message = "Unknown error.";
		}
		// %08X prints the int's 32 bits: 0xF0000612 gives "[0xF0000612] The license has expired.",
		// and 5 gives "[0x00000005] Unknown error."
		return String.format("[0x%08X] %s", errorCode, message);
	}
}
