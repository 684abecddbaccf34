package com.privofen.ncg2;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the server side, which can't be had: the licence server, the licence manager and
 * the serial authentication server, in one HTTP server on 127.0.0.1 (a free port). These are
 * licence checks, so it always refuses:
 * - licence server: a PKI request gets <response result="5003" message=".."> (or result="DH"
 *   when started to speak DH only), a DH request gets result 5003, any other request 5001;
 * - licence manager (/ri/licenseManager.do): result 7002, the app ID is not registered;
 * - serial authentication (/side/serialauth.do): decrypts the request with CryptoKeyProvider's
 *   key and answers, encrypted, response code 2001 (refused), or 9003 for a request it can't read.
 * Bodies given with serve(path, body) are served as they are (e.g. data for
 * downloadAndDecryptByNcgSdkPrivateKey). The SDK's fixed http://license.example and
 * http://auth.example URLs reach it when http.proxyHost and http.proxyPort name it.
 */
public class ServerStandIn {
	private final HttpServer server;
	private final boolean dhOnly;
	private final Map<String, byte[]> bodies = new HashMap<String, byte[]>();

	public ServerStandIn(boolean dhOnly) throws IOException {
		this.dhOnly = dhOnly;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void serve(String path, byte[] body) {
		bodies.put(path, body);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		byte[] body = bodies.get(path);
		String answer;
		if (body != null) {
			answer = null;
		} else if (path.endsWith("/ri/licenseManager.do")) {
			answer = "<response result=\"7002\" message=\"The app ID is not registered.\" />";
		} else if (path.endsWith("/side/serialauth.do")) {
			answer = serialAnswer(request);
		} else if (request.startsWith("<request channel=\"DH\"")) {
			answer = "<response result=\"5003\" message=\"No licence for the request.\" />";
		} else if (decode(request).startsWith("<request channel=\"PKI\"")) {
			answer = dhOnly ? "<response result=\"DH\" />" : "<response result=\"5003\" message=\"No licence for the request.\" />";
		} else {
			answer = "<response result=\"5001\" message=\"Request refused.\" />";
		}
		if (answer != null)
			body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String serialAnswer(String request) {
		CryptoKeyProvider keys = new CryptoKeyProvider();
		StringEncrypter crypto = new StringEncrypter(keys.getKey(), keys.getIv());
		String code;
		try {
			String data = URLDecoder.decode(request.substring(request.indexOf("data=") + 5), "UTF-8");
			code = crypto.decrypt(data).contains("\"serial\"") ? "2001" : "9003";
		} catch (Exception e) {
			code = "9003";
		}
		try {
			return crypto.encrypt("{\"response\":\"" + code + "\"}");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String text) {
		try {
			return new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}
}
