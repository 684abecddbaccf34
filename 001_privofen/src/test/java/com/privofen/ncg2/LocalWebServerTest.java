/*
 * Runs the agent's local web server end to end over HttpURLConnection. It registers local files, a
 * partial file completed from a remote one, progressive downloads and HLS playlists, and reads
 * back decrypted bytes. It then checks each refusal: no licence, cookie and user-agent checks, a
 * second open connection, a three-minute limit, an HDMI plug broadcast and an installed package. A
 * listener stores each notification and error as a string in events so tests can assert on the
 * codes. FileServer serves remote content from the same files folder the agent writes to.
 */
package com.privofen.ncg2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.privofen.ncg.jni.NcgPackager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LocalWebServerTest extends AgentTestBase {
	private Ncg2LocalWebServer server;
	/**
	 * Filled by the listener and read by the tests, with entries such as "notify 1002" or "error
	 * 10006".
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void listen() {
		server = agent.getLocalWebServer();
		server.setWebServerListener(new Ncg2LocalWebServer.WebServerListener() {
			public void onNotification(int notify, String msg) {
				events.add("notify " + notify);
			}

			public void onError(int error, String msg) {
				events.add("error " + error);
			}

			public PlayerState onCheckPlayerStatus(String url) {
				// Every player-status query gets the answer Fail.
				return PlayerState.Fail;
			}
		});
	}

	/**
	 * Returns only the status code. range is passed without the "bytes=" prefix, for example
	 * "0-9", and header/value add one more request header when header is not null.
	 */
	static int status(String url, String range, String header, String value) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (range != null)
			connection.setRequestProperty("Range", "bytes=" + range);
		if (header != null)
			connection.setRequestProperty(header, value);
		return connection.getResponseCode();
	}

	/**
	 * Reads the whole body. HttpURLConnection throws from getInputStream on error statuses, so
	 * refused requests go through status instead.
	 */
	static byte[] get(String url, String range) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (range != null)
			connection.setRequestProperty("Range", "bytes=" + range);
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	@Test
	public void localFileIsServedDecryptedWithRanges() throws Exception {
		File file = pack(CID);
		agent.addLicense(CID, CEK);
		String url = server.addLocalFilePathForPlayback(file.getPath(), file.length());
		assertTrue(url.startsWith("http://127.0.0.1:"));
		assertArrayEquals(plain, get(url, null));
		// Ranges are offsets into the decrypted content: 100-1299 is plain bytes 100..1299, which
		// is 1200 bytes.
		assertArrayEquals(Arrays.copyOfRange(plain, 100, 1300), get(url, "100-1299"));

		File plainFile = new File(context.getFilesDir(), "plain.mp4");
		Files.write(plainFile.toPath(), plain);
		// A plain file registered with null CID and SID is expected to be served unchanged.
		assertArrayEquals(plain, get(server.addLocalFilePathForPlaybackByCID(plainFile.getPath(), null, null, plainFile.length()), null));

		server.clearPlaybackUrls();
		// clearPlaybackUrls forgets the registered URLs, so the old one now gets 404.
		assertEquals(404, status(url, null, null, null));
	}

	@Test
	public void invalidLicenceIsRaisedAsValidateLicenseMapsIt() throws Exception {
		File file = pack(CID);
		try {
			server.addLocalFilePathForPlayback(file.getPath(), file.length());
			fail();
		} catch (Ncg2InvalidLicenseException e) {
			// The message is expected to include the validation name.
			assertTrue(e.getMessage().contains("NotExistLicense"));
		}
	}

	@Test
	public void downloadAndPlayTakesTheRestFromTheRemoteUrl() throws Exception {
		File full = pack(CID);
		agent.addLicense(CID, CEK);
		File partial = new File(context.getFilesDir(), "partial.ncg");
		// Only the first 3000 file bytes stay on disk, while the full length is passed in. With
		// the 1024-byte header, the local part ends at plain offset 1975, so the range 1500-3999
		// needs both the local file and the remote URL.
		Files.write(partial.toPath(), Arrays.copyOf(Files.readAllBytes(full.toPath()), 3000));
		FileServer remote = new FileServer(context.getFilesDir());
		try {
			String url = server.addLocalFilePathForPlayback(partial.getPath(), remote.url(full.getName()), full.length());
			assertArrayEquals(Arrays.copyOfRange(plain, 1500, 4000), get(url, "1500-3999"));

			url = server.addLocalFilePathForPlayback(partial.getPath(), remote.url("missing.ncg"), full.length());
			// When the remote file is missing, the local server answers 500 and reports
			// notification 1002.
			assertEquals(500, status(url, "1500-3999", null, null));
			assertTrue(events.contains("notify 1002"));
		} finally {
			remote.stop();
		}
	}

	@Test
	public void progressiveDownloadIsServedDecrypted() throws Exception {
		File file = pack(CID);
		agent.addLicense(CID, CEK);
		FileServer remote = new FileServer(context.getFilesDir());
		try {
			// FileServer serves the packed file, and the returned local URL serves decrypted
			// ranges of it.
			String url = server.addProgressiveDownloadUrlForPlayback(remote.url(file.getName()));
			assertArrayEquals(Arrays.copyOfRange(plain, 10, 20), get(url, "10-19"));
		} finally {
			remote.stop();
		}
		try {
			// Nothing is expected to answer on port 9, so registering by CID fails with an HTTP
			// exception.
			server.addProgressiveDownloadUrlForPlaybackByCID("http://127.0.0.1:9/none.ncg", CID, SID);
			fail();
		} catch (Ncg2HttpException expected) {
		}
	}

	@Test
	public void hlsKeyIsDecryptedUnderTheLicence() throws Exception {
		// The 16-byte HLS key is packed as a separate protected file, which the playlist names by
		// relative URI.
		byte[] key = Arrays.copyOf(plain, 16);
		NcgPackager.pack(new File(context.getFilesDir(), "key.ncg"), key, CID, SID, URL, CEK);
		Files.write(new File(context.getFilesDir(), "media.m3u8").toPath(),
				"#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"key.ncg\"\n#EXTINF:10,\nseg0.ts\n".getBytes());
		FileServer remote = new FileServer(context.getFilesDir());
		try {
			// Registration without checking works before any licence exists; the rewritten
			// playlist points the segment at the remote server and the key at the local server.
			String url = server.addHttpLiveStreamUrlForPlaybackWithoutChecking(remote.url("media.m3u8"));
			String playlist = new String(get(url, null));
			assertTrue(playlist.contains(remote.url("seg0.ts")));
			// Takes the key URL from URI="..." by reading up to the quote that ends the line.
			String keyUrl = playlist.substring(playlist.indexOf("URI=\"") + 5, playlist.indexOf("\"\n"));
			assertTrue(keyUrl.startsWith("http://127.0.0.1:"));
			// Without a licence the key request gets 403, and error 10006 is reported.
			assertEquals(403, status(keyUrl, null, null, null));
			assertTrue(events.contains("error 10006"));

			agent.addLicense(CID, CEK);
			url = server.addHttpLiveStreamUrlForPlayback(remote.url("media.m3u8"));
			playlist = new String(get(url, null));
			keyUrl = playlist.substring(playlist.indexOf("URI=\"") + 5, playlist.indexOf("\"\n"));
			assertArrayEquals(key, get(keyUrl, null));
			// With the two-argument licence HDMI detection stays off; re-adding with false as the
			// last argument and registering by CID and SID turns it on.
			assertFalse(server.isHdmiDetecting());

			agent.addLicense(CID, CEK, "", "", 0, -1, -1, false);
			server.addHttpLiveStreamUrlForPlayback(remote.url("media.m3u8"), CID, SID);
			assertTrue(server.isHdmiDetecting());
		} finally {
			remote.stop();
		}
	}

	@Test
	public void cookieAndUserAgentChecksRefuse() throws Exception {
		File file = pack(CID);
		agent.addLicense(CID, CEK);
		String url = server.addLocalFilePathForPlayback(file.getPath(), file.length());
		// With cookie checking on, only a request whose Cookie header holds the custom cookie gets
		// 200.
		server.setCookieChecking(true);
		server.setCustomCookie("session=42");
		assertEquals(403, status(url, null, null, null));
		assertEquals(200, status(url, null, "Cookie", "session=42"));
		server.setCookieChecking(false);
		server.setEnableUserAgentChecking(true);
		// With user-agent checking on, a browser user agent is refused and a stagefright one is
		// served.
		assertEquals(403, status(url, null, "User-Agent", "Mozilla/5.0"));
		assertEquals(200, status(url, null, "User-Agent", "stagefright/1.2"));
	}

	@Test
	public void secondConnectionIsRefusedWhileOneIsOpen() throws Exception {
		// Replaces the content with 8 MiB of zero bytes before pack, so the first response is
		// large.
		plain = new byte[8 << 20];
		File file = pack(CID);
		agent.addLicense(CID, CEK);
		String url = server.addLocalFilePathForPlayback(file.getPath(), file.length());
		server.setEnableMultipleConnectDetection(true);
		HttpURLConnection first = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, first.getResponseCode());
		assertEquals(403, status(url, "0-9", null, null));
		first.getInputStream().close();
		first.disconnect();
		// Once the first connection is closed the refusal should lift; the loop retries up to 300
		// times, 100 ms apart (about 30 s), until a 206 arrives.
		int code = 0;
		for (int i = 0; i < 300 && (code = status(url, "0-9", null, null)) != 206; i++)
			Thread.sleep(100);
		assertEquals(206, code);
	}

	@Test
	public void trialLimitRefusesPlaybackAfterThreeMinutes() throws Exception {
		File file = pack(CID);
		agent.addLicense(CID, CEK);
		String url = server.addLocalFilePathForPlayback(file.getPath(), file.length());
		assertEquals(206, status(url, "0-9", null, null));
		// Waits just past three minutes of real time, so this test alone runs for over three
		// minutes.
		Thread.sleep(3 * 60 * 1000 + 500);
		assertEquals(403, status(url, "0-9", null, null));
		assertTrue(events.contains("error 10012"));
		// Running the main looper lets posted UI work run, which is what shows the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void hdmiPlugEndsPlaybackOfContentThatBlocksExternalDisplay() throws Exception {
		File file = pack(CID);
		agent.addLicense(CID, CEK, "", "", 0, -1, -1, false);
		String url = server.addLocalFilePathForPlayback(file.getPath(), file.length());
		assertTrue(server.isHdmiDetecting());
		// Robolectric delivers the broadcast on the main looper, so the looper must idle before
		// events can be checked.
		context.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", true));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(events.contains("notify 1003"));
		assertFalse(server.isHdmiDetecting());
		// After the plug the playback URL is gone, and the licence check reports
		// ExternalDeviceDisallowed.
		assertEquals(404, status(url, null, null, null));
		assertEquals(Ncg2Agent.LicenseValidation.ExternalDeviceDisallowed, agent.checkLicenseValidByCID(CID, SID));
		context.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", false));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void screenRecorderInstallEndsPlaybackAndFailsTheCheck() throws Exception {
		File file = pack(CID);
		agent.addLicense(CID, CEK);
		String url = server.addLocalFilePathForPlayback(file.getPath(), file.length());
		PackageInfo recorder = new PackageInfo();
		recorder.packageName = "com.nll.screenrecorder";
		recorder.applicationInfo = new ApplicationInfo();
		recorder.applicationInfo.packageName = recorder.packageName;
		shadowOf(context.getPackageManager()).installPackage(recorder);
		// The package is both installed through the shadow, so the package manager sees it, and
		// announced with PACKAGE_ADDED, so the broadcast reaches the agent.
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + recorder.packageName)));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(events.contains("notify 1005"));
		assertEquals(404, status(url, null, null, null));
		Ncg2Agent.LicenseValidation validation = agent.checkLicenseValidByCID(CID, SID);
		assertEquals(Ncg2Agent.LicenseValidation.ScreenRecorderDetected, validation);
		// The validation result holds the detected package name in its extra data under
		// AppPackageName.
		assertEquals(recorder.packageName, validation.getExtraData().get("AppPackageName"));
	}
}
