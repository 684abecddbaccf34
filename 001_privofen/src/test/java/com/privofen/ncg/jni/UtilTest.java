/*
 * Exercises the Util helpers and UrlConnectionRequester under Robolectric. The tests cover text
 * formatting and tag parsing, Android version checks, settings and file helpers, and HTTP calls.
 * Each test gets a fresh local HttpServer whose handlers echo or shape responses, so requests go
 * through a real socket, and the server is stopped after the test.
 */
package com.privofen.ncg.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;

import com.privofen.ncg2.Ncg2HttpException;
import com.privofen.ncg2.UrlConnectionRequester;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	private HttpServer server;
	private String base;

	@Before
	public void startEchoServer() throws Exception {
		// Port 0 lets the system pick a free port; base records it for the tests.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			// The reply is the method, query and body joined by spaces, so a bare GET echoes "GET"
			// followed by two spaces.
			byte[] body = (exchange.getRequestMethod() + " " + (query == null ? "" : query) + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void formatsAndParses() {
		assertEquals("0", Util.getFileSizeString(0));
		assertEquals("1024 byte", Util.getFileSizeString(1024));
		// 1536 bytes is 1.5 KB. The expected text also goes through String.format, so the locale's
		// decimal mark matches.
		assertEquals(String.format("%.2f KB", 1.5f), Util.getFileSizeString(1536));
		assertEquals("01:05", Util.msecInt2timeValue(65000));
		// 3601000 ms is one hour, zero minutes and one second.
		assertEquals("1:00:01", Util.msecInt2timeValue(3601000));
		assertEquals("mp4", Util.getExtension("clip.MP4.ncg"));
		assertEquals("v", Util.parserTag("<a x='1'>v</a>", "a"));
		// A tag with no closing tag yields null rather than the rest of the text.
		assertNull(Util.parserTag("<a>v", "a"));
		assertEquals("S", Util.parserTag("<sid>S</sid>", "sid"));
		assertEquals("x", Util.parserAttr("<e id=\"x\" n=5>", "e", "id"));
		assertEquals("5", Util.parserAttr("<e id=\"x\" n=5>", "e", "n"));
		assertTrue(Util.isHttp("https://h/x"));
		assertFalse(Util.isHttp("/sdcard/x"));
		assertTrue(Util.checkAndroidVersion());
		ShadowBuild.setVersionRelease("4.0");
		assertTrue(Util.checkAndroidVersion());
		ShadowBuild.setVersionRelease("2.2");
		assertFalse(Util.checkAndroidVersion());
	}

	@Test
	public void backendDetectionEndsWhenThePlayerSendsNothing() throws Exception {
		ShadowBuild.setVersionRelease("15");
		assertFalse(Util.isOpenCore());
		// Connects once like a player that sends nothing. It then retries every 100 ms, up to 50
		// times or about five seconds, until the connection is refused, showing the detection
		// socket has closed.
		new Socket("127.0.0.1", Util._socketPort).close();
		for (int i = 0; i < 50; i++) {
			try {
				new Socket("127.0.0.1", Util._socketPort).close();
				Thread.sleep(100);
			} catch (ConnectException closed) {
				return;
			}
		}
		fail("the detection socket is still open");
	}

	@Test
	public void keepsSettingsAndFiles() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Three values go in for two keys, and the extra value is dropped. The unset key c reads
		// back as an empty string from the array form, but as the given default from the
		// single-key form.
		Util.setSettingValue(context, new String[] { "a", "b" }, new String[] { "1", "2", "3" });
		assertArrayEquals(new String[] { "1", "2", "" }, Util.getSettingValue(context, new String[] { "a", "b", "c" }));
		assertEquals("none", Util.getSettingValue(context, "c", "none"));

		String dir = new File(context.getFilesDir(), "d").getPath();
		Util.mkdir(dir);
		File file = new File(dir, "f.txt");
		file.createNewFile();
		assertTrue(Util.checkIfFileExists(file.getPath()));
		assertTrue(Util.moveFile(file.getPath(), dir + "/g.txt"));
		assertEquals("g.txt", Util.getFilenameFromFilePath(dir + "/g.txt"));
		assertEquals(1, Util.getFileList(dir).size());
		Util.deleteFile(dir + "/g.txt");
		assertFalse(Util.checkIfFileExists(dir + "/g.txt"));
	}

	@Test
	public void httpGetAndPost() throws Exception {
		assertEquals("GET  ", Util.getHttpResult(base + "/echo", new DefaultHttpClient()));
		assertEquals("GET k=v ", Util.getUrlResult(new DefaultHttpClient(), base + "/echo", new String[] { "k" }, new String[] { "v" }));
		// The form body encodes the space in "v w" as +.
		assertEquals("POST  k=v+w", Util.postUrlResult(new DefaultHttpClient(), base + "/echo", new String[] { "k" }, new String[] { "v w" }));
		// A path the server has no context for gets a 404, which getHttpResult turns into null.
		assertNull(Util.getHttpResult(base + "/missing", new DefaultHttpClient()));
		server.createContext("/late", exchange -> {
			// Sends the headers first and the 20000-byte body after 200 ms, to check that the
			// whole body is read and not just what arrived first.
			exchange.sendResponseHeaders(200, 20000);
			try (OutputStream out = exchange.getResponseBody()) {
				Thread.sleep(200);
				out.write(new byte[20000]);
			} catch (InterruptedException e) {
				throw new java.io.IOException(e);
			}
		});
		assertEquals(20000, Util.loadHttpFileBytes(base + "/late").length);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(Util.loadHttpImageFileAndSaved(activity, base + "/late", "late.png"));
		assertEquals(20000, activity.getFileStreamPath("late.png").length());
		server.createContext("/cut", exchange -> {
			// Length 0 makes the server use chunked encoding. Throwing after 100 bytes cuts the
			// body short, and the save must then fail without leaving a partial file.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[100]);
			exchange.getResponseBody().flush();
			throw new IllegalStateException("connection lost");
		});
		assertFalse(Util.loadHttpImageFileAndSaved(activity, base + "/cut", "cut.png"));
		assertFalse(activity.getFileStreamPath("cut.png").exists());

		assertEquals("POST  data=1", UrlConnectionRequester.sendRequestByPostMethod(base + "/echo", "data=1"));
		assertEquals("GET data=2", UrlConnectionRequester.sendRequestByGetMethod(base + "/echo", "data=2"));
		try {
			// The test expects nothing to accept connections on port 9, so the refused request
			// must surface as Ncg2HttpException.
			UrlConnectionRequester.sendRequestByPostMethod("http://127.0.0.1:9/echo", "data=1");
			fail();
		} catch (Ncg2HttpException expected) {
		}
	}
}
