/*
 * Returns content unchanged from encrypt and decrypt and reports itself enabled, so callers can
 * treat it like any other provider.
 */
package com.privofen.ncg2;

/**
 * 파라미터를 암호화하지 않는 클래스.
 */
class PassThroughEncryptionProvider extends EncryptionProvider {
	@Override
	String encrypt(String content) throws Ncg2Exception {
		return content;
	}

	@Override
	String decrypt(String content) throws Ncg2Exception {
		return content;
	}

	@Override
	boolean isEnabled() {
		return true;
	}
}
