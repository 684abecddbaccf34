/*
 * Chooses how content gets encrypted: create tries a DeviceIdEncryptor and, when its initialize
 * call returns false, falls back to a provider that returns content unchanged.
 */
package com.privofen.ncg2;

import android.content.Context;

abstract class EncryptionProvider {
	
	abstract String encrypt(String content) throws Ncg2Exception;
	abstract String decrypt(String content) throws Ncg2Exception;
	abstract boolean isEnabled();
	
	static EncryptionProvider create(Context context) {
		EncryptionProvider provider;
		DeviceIdEncryptor encryptor = new DeviceIdEncryptor();
		if (encryptor.initialize(context)) {
			provider = encryptor;
		} else {
			provider = new PassThroughEncryptionProvider(); 
		}
		
		return provider;
	}
}
