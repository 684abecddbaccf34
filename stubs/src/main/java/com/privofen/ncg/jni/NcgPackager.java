package com.privofen.ncg.jni;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*
 * Stand-in for the server side's packager, which can't be had: it makes protected files in the
 * format of the core's stand-in (ShadowNcgCore), for tests and the example. Own format:
 *
 *   bytes 0..1023   header text, space padded: "NCGFILE_HEADER\n<header><cid>..</cid><sid>..</sid>
 *                   <url>..</url><source>..</source><packdate>..</packdate>
 *                   <encryption binding=".." />[<pallycon type=".." internal=".." info=".." />]</header>"
 *   bytes 1024..    the payload, AES-128-CTR under key(cek) with the initial counter iv(cid)
 *
 * key(cek) is the first 16 bytes of SHA-256 of the content key string; iv(cid) the first 16 of
 * SHA-256 of "iv:" + cid. SD-card-bound content takes its CID and content key from the seed and
 * the payload size (sdCardCid, sdCardCek).
 */
public class NcgPackager {
	public static final String MAGIC = "NCGFILE_HEADER";
	public static final int HEADER_SIZE = 1024;

	public static void pack(File out, byte[] plain, String cid, String sid, String url, String cek) throws IOException {
		write(out, plain, cid, sid, url, cek, "none", "");
	}

	public static void packSdCardBound(File out, byte[] plain, String seed, String sid, String url) throws IOException {
		String upper = seed.toUpperCase();
		write(out, plain, sdCardCid(upper, plain.length), sid, url, sdCardCek(upper, plain.length), "sdcard", "");
	}

	/** type "A" carries internal and info; type "B" only info. */
	public static void packPallycon(File out, byte[] plain, String cid, String sid, String url, String cek, String type, String internal, String info) throws IOException {
		write(out, plain, cid, sid, url, cek, "none", String.format("<pallycon type=\"%s\" internal=\"%s\" info=\"%s\" />", type, internal, info));
	}

	/** The stand-in core's own SDK key (not the maker's): data for downloadAndDecryptByNcgSdkPrivateKey. */
	public static String encryptForSdk(String plain) throws Exception {
		return java.util.Base64.getEncoder().encodeToString(sdkCipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	static String decryptForSdk(String encrypted) throws Exception {
		return new String(sdkCipher(Cipher.DECRYPT_MODE).doFinal(java.util.Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
	}

	private static Cipher sdkCipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key("stubs core SDK key"), "AES"), new IvParameterSpec(iv("stubs core SDK key")));
		return cipher;
	}

	static String sdCardCid(String seed, long payloadSize) {
		return "SD" + hex(sha256("sdcid:" + seed + ":" + payloadSize)).substring(0, 30).toUpperCase();
	}

	static String sdCardCek(String seed, long payloadSize) {
		return "sdcek:" + seed + ":" + payloadSize;
	}

	public static byte[] key(String cek) {
		return Arrays.copyOf(sha256(cek), 16);
	}

	static byte[] iv(String cid) {
		return Arrays.copyOf(sha256("iv:" + cid), 16);
	}

	/** AES-CTR over data in place, as if it stood at payload offset position. */
	public static void crypt(byte[] key, byte[] iv, long position, byte[] data, int offset, int length) {
		try {
			byte[] counter = iv.clone();
			long block = position / 16;
			for (int i = 15; i >= 0 && block != 0; i--) {
				long sum = (counter[i] & 0xff) + (block & 0xff);
				counter[i] = (byte) sum;
				block = (block >>> 8) + (sum >>> 8);
			}
			Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(counter));
			cipher.update(new byte[(int) (position % 16)]);
			byte[] out = cipher.update(data, offset, length);
			if (out != null)
				System.arraycopy(out, 0, data, offset, out.length);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void write(File out, byte[] plain, String cid, String sid, String url, String cek, String binding, String extra) throws IOException {
		String header = String.format("%s\n<header><cid>%s</cid><sid>%s</sid><url>%s</url><source>stubs packager</source><packdate>%tF</packdate>"
				+ "<encryption binding=\"%s\" />%s</header>\n", MAGIC, cid, sid, url, new java.util.Date(), binding, extra);
		byte[] head = Arrays.copyOf(header.getBytes(StandardCharsets.UTF_8), HEADER_SIZE);
		Arrays.fill(head, header.length(), HEADER_SIZE, (byte) ' ');
		byte[] payload = plain.clone();
		crypt(key(cek), iv(cid), 0, payload, 0, payload.length);
		FileOutputStream stream = new FileOutputStream(out);
		try {
			stream.write(head);
			stream.write(payload);
		} finally {
			stream.close();
		}
	}

	static byte[] sha256(String text) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes)
			builder.append(String.format("%02x", b));
		return builder.toString();
	}
}
