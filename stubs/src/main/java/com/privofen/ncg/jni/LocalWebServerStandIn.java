package com.privofen.ncg.jni;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/*
 * Stand-in for the native core's local web server, part of the core's stand-in (ShadowNcgCore).
 * It serves, on 127.0.0.1 only, the decrypted content of protected files (or the bytes of plain
 * ones) with HTTP Range, download-and-play from a remote URL, protected files over HTTP, and HLS
 * playlists whose key it decrypts under the licence. Own code, written from the callers in
 * NcgCoreWrapper and DefaultLocalWebServer.
 *
 * Paths: /content/<id>/<name> for files and progressive downloads, /hls/<id>/<name>.m3u8 for a
 * playlist, /key/<id> for its key. The trial check stays in force: a playback URL is served for
 * three minutes after it was added, then refused with error 10012.
 */
class LocalWebServerStandIn {
	static final long TRIAL_MS = 3 * 60 * 1000;

	static class Entry {
		String name;
		File file;
		String remoteUrl;
		long size;
		byte[] key;
		String cid;
		String playlist;
		String keyUrl;
		long added = System.currentTimeMillis();
	}

	final ShadowNcgCore.Core core;
	HttpServer server;
	int port;
	final Map<String, Entry> entries = new HashMap<String, Entry>();
	final Set<String> open = new HashSet<String>();
	int nextId = 1;
	boolean cookieChecking, multipleConnectionDeny, userAgentChecking;
	String cookie = "";

	LocalWebServerStandIn(ShadowNcgCore.Core core) {
		this.core = core;
	}

	int start(int port) {
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			return ShadowNcgCore.fail(core, 0xF0000801, "Can't bind port " + port + ": " + e);
		}
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		server.start();
		this.port = port;
		return 0;
	}

	void stop() {
		if (server != null)
			server.stop(0);
		server = null;
		port = 0;
	}

	synchronized String add(Entry entry, String kind) {
		String id = String.valueOf(nextId++);
		entries.put(id, entry);
		return String.format("http://127.0.0.1:%d/%s/%s/%s", port, kind, id, entry.name);
	}

	synchronized void clear() {
		entries.clear();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().split("/");
		String path = exchange.getRequestURI().getPath();
		Entry entry;
		synchronized (this) {
			entry = parts.length > 2 ? entries.get(parts[2]) : null;
		}
		String url = "http://127.0.0.1:" + port + path;
		if (entry == null) {
			send(exchange, 404, null);
			return;
		}
		if (System.currentTimeMillis() - entry.added > TRIAL_MS) {
			OnNcgLocalWebServerListener.onErrorCallback(10012, "Exceeded time with trial SDK: " + url);
			send(exchange, 403, null);
			return;
		}
		String cookieHeader = exchange.getRequestHeaders().getFirst("Cookie");
		String agent = exchange.getRequestHeaders().getFirst("User-Agent");
		if ((cookieChecking && (cookieHeader == null || !cookieHeader.contains(cookie))) || (userAgentChecking && (agent == null || agent.startsWith("Mozilla")))) {
			send(exchange, 403, null);
			return;
		}
		synchronized (this) {
			if (multipleConnectionDeny && open.contains(path) && !OnNcgLocalWebServerListener.onCheckPlayerStatusCallback(url)) {
				send(exchange, 403, null);
				return;
			}
			open.add(path);
		}
		try {
			if ("hls".equals(parts[1]))
				send(exchange, 200, entry.playlist.getBytes(StandardCharsets.UTF_8));
			else if ("key".equals(parts[1]))
				sendKey(exchange, entry);
			else
				sendContent(exchange, entry);
		} finally {
			synchronized (this) {
				open.remove(path);
			}
		}
	}

	private void sendKey(HttpExchange exchange, Entry entry) throws IOException {
		byte[] file = fetch(entry.keyUrl, 0, -1);
		Map<String, String> header = ShadowNcgCore.parseHeader(file);
		ShadowNcgCore.Licence licence = header == null ? null : core.licences.get(header.get("cid"));
		int result = header == null ? ShadowNcgCore.ERR_INVALID_FILE : ShadowNcgCore.check(core, licence);
		if (result != 0) {
			OnNcgLocalWebServerListener.onErrorCallback(10006, String.format("Invalid licence for the key [0x%08X]", result));
			send(exchange, 403, null);
			return;
		}
		byte[] key = java.util.Arrays.copyOfRange(file, NcgPackager.HEADER_SIZE, file.length);
		NcgPackager.crypt(licence.key, NcgPackager.iv(header.get("cid")), 0, key, 0, key.length);
		send(exchange, 200, key);
	}

	private void sendContent(HttpExchange exchange, Entry entry) throws IOException {
		long start = 0;
		long end = entry.size - 1;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] bounds = range.substring(6).split("-", -1);
			start = Long.parseLong(bounds[0]);
			if (!bounds[1].isEmpty())
				end = Math.min(Long.parseLong(bounds[1]), end);
			exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + entry.size);
		}
		byte[] body;
		try {
			body = read(entry, start, (int) (end - start + 1));
		} catch (IOException e) {
			if (entry.remoteUrl != null && entry.remoteUrl.length() > 0)
				OnNcgLocalWebServerListener.onNotificationCallback(1002, "Download-and-play read failed: " + e);
			send(exchange, 500, null);
			return;
		}
		send(exchange, range == null ? 200 : 206, body);
	}

	/** length decrypted bytes of the content from start: from the local file, the rest from the remote URL. */
	private byte[] read(Entry entry, long start, int length) throws IOException {
		int offset = entry.key != null ? NcgPackager.HEADER_SIZE : 0;
		byte[] out = new byte[length];
		int local = 0;
		if (entry.file != null) {
			try (RandomAccessFile in = new RandomAccessFile(entry.file, "r")) {
				long available = Math.max(0, in.length() - offset - start);
				in.seek(offset + start);
				in.readFully(out, 0, local = (int) Math.min(length, available));
			}
		}
		if (local < length) {
			String source = entry.remoteUrl;
			byte[] rest = fetch(source, offset + start + local, length - local);
			if (rest.length < length - local)
				throw new IOException("Short read from " + source);
			System.arraycopy(rest, 0, out, local, length - local);
		}
		if (entry.key != null)
			NcgPackager.crypt(entry.key, NcgPackager.iv(entry.cid), start, out, 0, length);
		return out;
	}

	/** The bytes of url from start (length -1: to the end); a file path is read as it is. */
	static byte[] fetch(String url, long start, int length) throws IOException {
		if (url == null || url.length() == 0)
			throw new IOException("No source");
		InputStream in;
		if (url.startsWith("http")) {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			if (start > 0 || length >= 0)
				connection.setRequestProperty("Range", "bytes=" + start + "-" + (length < 0 ? "" : String.valueOf(start + length - 1)));
			in = connection.getInputStream();
		} else {
			in = new java.io.FileInputStream(url);
			in.skip(start);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((length < 0 || out.size() < length) && (read = in.read(buffer)) > 0)
				out.write(buffer, 0, read);
			byte[] all = out.toByteArray();
			return length >= 0 && all.length > length ? java.util.Arrays.copyOf(all, length) : all;
		} finally {
			in.close();
		}
	}

	static long remoteSize(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(3000);
		connection.setRequestProperty("Range", "bytes=0-0");
		String range = connection.getHeaderField("Content-Range");
		if (connection.getResponseCode() >= 400)
			throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
		connection.getInputStream().close();
		return range != null ? Long.parseLong(range.substring(range.indexOf('/') + 1)) : connection.getContentLengthLong();
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null)
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		exchange.close();
	}
}
