/*
 * Encrypts strings with AES in CBC mode under the key and IV fixed at construction, then
 * Base64-encodes the result; decrypt reverses both steps.
 */
package com.privofen.ncg2;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC string encryption: encrypt gives Base64 text, decrypt takes it back.
 */
class StringEncrypter {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private SecretKeySpec key;
	private IvParameterSpec iv;

	StringEncrypter(byte[] key, byte[] iv) {
		// AES needs a 16, 24 or 32-byte key and a 16-byte IV; a wrong length makes cipher.init
		// throw.
		this.key = new SecretKeySpec(key, "AES");
		this.iv = new IvParameterSpec(iv);
	}

	String encrypt(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key, iv);
		// PKCS5 padding rounds up to whole 16-byte blocks: a 36-character UUID becomes 48 bytes,
		// or 64 Base64 characters.
		return Base64Encoder.encode(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	String decrypt(String encrypted) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key, iv);
		return new String(cipher.doFinal(Base64Encoder.decode(encrypted)), StandardCharsets.UTF_8);
	}
}
