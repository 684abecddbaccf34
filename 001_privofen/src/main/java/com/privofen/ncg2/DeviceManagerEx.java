/*
 * Derives a device ID from the Android ID, manufacturer and model as a name-based UUID, so no
 * phone-state permission is needed. Nothing is stored: the same inputs give the same ID on every
 * call, so it stays fixed while they do.
 */
package com.privofen.ncg2;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * The device ID of enableDirectlyDeviceID mode: made from the Android ID and the build each time,
 * with no phone-state permission and nothing stored.
 */
class DeviceManagerEx {
	private Context context;

	DeviceManagerEx(Context context) {
		this.context = context;
	}

	String getDeviceIdDirectly() {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String identifiers = androidId + "|" + Build.MANUFACTURER + "|" + Build.MODEL;
		return UUID.nameUUIDFromBytes(identifiers.getBytes()).toString();
	}

	String getDeviceModel() {
		return Build.MODEL;
	}
}
