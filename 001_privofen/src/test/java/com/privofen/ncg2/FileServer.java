/*
 * Serves one folder's files over HTTP on loopback, on a port the system picks. Each request path
 * is mapped onto the folder, and anything that is not a regular file gets 404 with no body. Other
 * files are sent whole with 200. A "bytes=" Range header gets only that slice, with 206 and a
 * Content-Range header. Tests build addresses with url and must call stop.
 */
package com.privofen.ncg2;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

/** Serves the files of one folder on 127.0.0.1, with single byte ranges. */
class FileServer {
	private final HttpServer server;

	FileServer(final File root) throws IOException {
		// Port 0 lets the system choose a free port, which url reads back from the server address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			File file = new File(root, exchange.getRequestURI().getPath());
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			byte[] body = Files.readAllBytes(file.toPath());
			String range = exchange.getRequestHeaders().getFirst("Range");
			int status = 200;
			if (range != null && range.startsWith("bytes=")) {
				String[] bounds = range.substring(6).split("-", -1);
				int start = Integer.parseInt(bounds[0]);
				// An open end such as "100-" runs to the last byte, and an end past the file is
				// cut down; for example, bytes=4990-9999 on a 5000-byte file gives 4990-4999,
				// which is 10 bytes.
				int end = bounds[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(bounds[1]), body.length - 1);
				exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
				body = Arrays.copyOfRange(body, start, end + 1);
				status = 206;
			}
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	String url(String name) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
	}

	void stop() {
		server.stop(0);
	}
}
