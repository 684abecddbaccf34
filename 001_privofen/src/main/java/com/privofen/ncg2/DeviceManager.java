/*
 * Supplies a stable device ID. getDeviceID returns the stored value, decrypting it when the flag
 * key says it was encrypted. On first use it derives an ID from telephony and settings identifiers
 * and stores it encrypted. Both keys live in the LocalStorage named "Ncg2DeviceManager", and every
 * store method writes the ID and its flag together so they stay in step.
 */
package com.privofen.ncg2;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.privofen.ncg2.a.LocalStorage;

import java.util.UUID;

/**
 * Makes the device ID from the device's identifiers and keeps it in private preferences,
 * encrypted when the device's key store allows it.
 */
public class DeviceManager {
	private static final String KEY_DEVICE_ID = "device_id";
	/**
	 * Holds "1" when device_id is encrypted text and "0" when it is plain; a missing flag reads as
	 * plain.
	 */
	private static final String KEY_ENCRYPTED = "device_id_encrypted";

	private Context context;
	private LocalStorage storage;

	public DeviceManager(Context context) {
		this.context = context;
		this.storage = new LocalStorage(context, "Ncg2DeviceManager");
	}

	/**
	 * A 36-character UUID made from the phone's device ID and the Android ID. Reading the phone's
	 * device ID needs the phone-state permission: without it this throws SecurityException.
	 */
	public String getDeviceIdDirectly() {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String identifiers = telephony.getDeviceId() + "|" + androidId + "|" + Build.MODEL;
		// A name-based UUID hashes the joined string, so the same identifiers always give the same
		// 36-character ID. A null device ID joins as the text "null".
		return UUID.nameUUIDFromBytes(identifiers.getBytes()).toString();
	}

	/**
	 * The stored device ID; one is made and stored when none is.
	 */
	public String getDeviceID() throws CipherException {
		if (!isDeviceIdStored()) {
			String deviceId = getDeviceIdDirectly();
			storeDeviceID(deviceId);
			return deviceId;
		}

		String stored = storage.getString(KEY_DEVICE_ID, "");
		if (!"1".equals(storage.getString(KEY_ENCRYPTED, "0"))) {
			return stored;
		}
		try {
			return EncryptionProvider.create(context).decrypt(stored);
		} catch (CipherException e) {
			throw e;
		} catch (Ncg2Exception e) {
			throw new CipherException(e);
		}
	}

	public boolean isDeviceIdStored() {
		return storage.getString(KEY_DEVICE_ID, null) != null;
	}

	public void storeDeviceID(String deviceId) throws CipherException {
		String encrypted;
		try {
			encrypted = EncryptionProvider.create(context).encrypt(deviceId);
		} catch (CipherException e) {
			throw e;
		} catch (Ncg2Exception e) {
			throw new CipherException(e);
		}
		storage.putString(KEY_DEVICE_ID, encrypted);
		storage.putString(KEY_ENCRYPTED, "1");
	}

	public void storeDeviceIDWithoutEncrypt(String deviceId) {
		storage.putString(KEY_DEVICE_ID, deviceId);
		storage.putString(KEY_ENCRYPTED, "0");
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}
}
