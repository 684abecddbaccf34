/*
 * Locates an HLS stream's key file and reads its NCG identifiers. doExtract reads the playlist and
 * follows a master playlist to its first variant. It then takes the first EXT-X-KEY URI, resolved
 * against the playlist's location, and reads the head of that key file. The getters return what
 * that call left, so call doExtract first. With no key line, keyUrl stays empty and isNcgContent
 * stays false.
 */
package com.privofen.ncg2;

import com.privofen.ncg.jni.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Finds the key file of an HLS playlist (a file or a URL) and reads the NCG header of that key
 * file. A master playlist is followed to its first variant.
 */
class M3U8KeyFileExtractor {
	private static final String NCG_HEADER_MARK = "NCGFILE_HEADER";

	private String keyUrl = "";
	private String cid = "";
	private String siteId = "";
	private boolean ncgContent;

	void doExtract(String fileOrUrl) throws IOException, Ncg2Exception {
		String playlistUrl = fileOrUrl;
		String playlist = readText(playlistUrl);
		// The first non-comment line after an EXT-X-STREAM-INF tag is the first variant; a media
		// playlist has none and is used as read.
		String variant = findUriAfter(playlist, "#EXT-X-STREAM-INF");
		if (variant != null) {
			playlistUrl = resolve(playlistUrl, variant);
			playlist = readText(playlistUrl);
		}

		for (String line : playlist.split("\n")) {
			line = line.trim();
			if (line.startsWith("#EXT-X-KEY") && line.indexOf("URI=\"") != -1) {
				// Adding 5 skips URI=" so start is the URI's first character. In URI="k.key" the
				// substring runs up to the closing quote and gives k.key.
				int start = line.indexOf("URI=\"") + 5;
				keyUrl = resolve(playlistUrl, line.substring(start, line.indexOf('"', start)));
				break;
			}
		}
		if (keyUrl.length() == 0)
			return;

		String header = Util.readFile(keyUrl, 1024);
		ncgContent = header.startsWith(NCG_HEADER_MARK);
		if (ncgContent) {
			cid = Util.parserTag(header, "cid");
			siteId = Util.parserTag(header, "sid");
		}
	}

	boolean isNcgContent() {
		return ncgContent;
	}

	String getCID() {
		return cid;
	}

	String getSiteID() {
		return siteId;
	}

	String getKeyURL() {
		return keyUrl;
	}

	// The first URI line that follows a line starting with tag, or null.
	private static String findUriAfter(String playlist, String tag) {
		boolean tagSeen = false;
		for (String line : playlist.split("\n")) {
			// Trimming also drops the \r that CRLF playlists leave after splitting on \n.
			line = line.trim();
			if (line.startsWith(tag)) {
				tagSeen = true;
			} else if (tagSeen && line.length() > 0 && !line.startsWith("#")) {
				return line;
			}
		}
		return null;
	}

	private static String resolve(String base, String uri) throws IOException {
		if (Util.isHttp(base))
			return new URL(new URL(base), uri).toString();
		if (Util.isHttp(uri) || uri.startsWith("/"))
			return uri;
		// Relative file URIs join the playlist's folder: /sdcard/v/list.m3u8 with k.key gives
		// /sdcard/v/k.key.
		return new File(new File(base).getParentFile(), uri).getPath();
	}

	private static String readText(String fileOrUrl) throws IOException {
		InputStream in = Util.isHttp(fileOrUrl) ? new URL(fileOrUrl).openStream() : new FileInputStream(fileOrUrl);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) > 0)
				out.write(buffer, 0, read);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
