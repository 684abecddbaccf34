/*
 * Robolectric tests of the player library. They cover the factory's choice of player by path,
 * NativeMediaPlayer playback through the agent's loopback server, its data-source forms, the
 * screen-recorder notification and VisualOnNcg2Player with HLS and local files. start() builds an
 * activity, initialises the agent and packs movie.ncg under CID1 with its licence added. It also
 * installs a media-info provider that records every data-source string in sources, so tests can
 * assert which URL a player was really given, by order of creation. release() releases the agent
 * after each test.
 */
package com.privofen.ncg2.playerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.FrameLayout;

import com.privofen.ncg.jni.NcgPackager;
import com.privofen.ncg2.DefaultLocalWebServer;
import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2SdkFactory;
import com.sun.net.httpserver.HttpServer;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private Activity activity;
	private Ncg2PlayerLibFactory factory;
	private Ncg2Agent agent = Ncg2SdkFactory.getNcgAgentInstance();
	private final List<String> sources = new ArrayList<String>();
	private final byte[] plain = new byte[3000];
	private File ncg;

	@Before
	public void start() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		agent.init(activity.getApplicationContext(), new Ncg2Agent.OfflineSupportPolicy(true, 0));
		factory = new Ncg2PlayerLibFactory(activity, new FrameLayout(activity), "user");
		// The provider receives a DataSource object. Its private dataSource field holds the string
		// passed to setDataSource.
		Field name = DataSource.class.getDeclaredField("dataSource");
		name.setAccessible(true);
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			try {
				sources.add((String) name.get(source));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			// 60000 ms duration and no preparation delay, so prepareAsync completes on the next
			// idle of the main looper.
			return new ShadowMediaPlayer.MediaInfo(60000, 0);
		});
		ncg = new File(activity.getFilesDir(), "movie.ncg");
		// The payload is 3000 zero bytes, reused below as the plain, unprotected file.
		NcgPackager.pack(ncg, plain, "CID1", "SITE", "http://license.example/lic", "key");
		agent.addLicense("CID1", "key");
	}

	@After
	public void release() {
		agent.release();
	}

	/**
	 * Answers every path with the same text and status 200, on a free loopback port. The caller
	 * must stop it.
	 */
	private static HttpServer serve(String text) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = text.getBytes();
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	/** Idles the main looper until the engine's worker thread has reported the call. */
	private static void awaitCall(List<String> calls, String call) throws InterruptedException {
		// Up to 100 rounds of 50 ms, about 5 s. The looper is idled each round so that callbacks
		// delivered on the main thread can run.
		for (int i = 0; i < 100 && !calls.contains(call); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(calls.contains(call));
	}

	@Test
	public void factoryPicksThePlayerByPath() throws Exception {
		// A local .ncg path and an .mp4 URL get NativeMediaPlayer, while an .m3u8 URL gets
		// VisualOnNcg2Player.
		assertTrue(factory.createNcg2PlayerByPath(ncg.getPath()) instanceof NativeMediaPlayer);
		assertTrue(factory.createNcg2PlayerByPath("http://cdn.example/movie.mp4") instanceof NativeMediaPlayer);
		assertTrue(factory.createNcg2PlayerByPath("http://cdn.example/live.m3u8") instanceof VisualOnNcg2Player);
	}

	@Test
	public void nativePlayerPlaysProtectedContentThroughTheLocalServer() throws Exception {
		Ncg2Player player = factory.createMediaPlayer();
		final List<String> calls = new ArrayList<String>();
		player.setOnPreparedListener(p -> calls.add("prepared"));
		player.setOnErrorListener((p, what, extra) -> calls.add("error " + what));
		player.init();
		player.setDataSource(ncg.getPath());
		// The protected file is not handed over as a path: the player receives a loopback URL from
		// the local web server.
		assertTrue(sources.get(0).startsWith("http://127.0.0.1:"));
		player.prepareAsync();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("prepared", calls.get(0));
		player.start();
		assertTrue(player.isPlaying());
		player.seek(1000);
		player.pause();
		assertFalse(player.isPlaying());
		assertEquals(60000, player.getDuration());

		// Every path of this server answers with the playlist text, including key.ncg. The key it
		// names is therefore not a protected file, so the loopback server refuses the rewritten
		// key URL with 403 and error 10006 must reach the error listener.
		HttpServer keyless = serve("#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"key.ncg\"\n#EXTINF:10,\nseg0.ts\n");
		try {
			String playlist = new String(new URL(agent.getLocalWebServer()
					.addHttpLiveStreamUrlForPlaybackWithoutChecking("http://127.0.0.1:" + keyless.getAddress().getPort() + "/live.m3u8")).openStream().readAllBytes());
			// Takes the text between URI=" and the quote that ends the line. This relies on the
			// rewritten key line keeping URI as its last attribute.
			String keyUrl = playlist.substring(playlist.indexOf("URI=\"") + 5, playlist.indexOf("\"\n"));
			assertEquals(403, ((HttpURLConnection) new URL(keyUrl).openConnection()).getResponseCode());
		} finally {
			keyless.stop(0);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(calls.contains("error 10006"));

		((DefaultLocalWebServer) agent.getLocalWebServer()).notifyListener(1002, "read failed");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(calls.contains("error 1002"));
		player.stop();
		player.release();

		File plainFile = new File(activity.getFilesDir(), "plain.mp4");
		Files.write(plainFile.toPath(), plain);
		Ncg2Player plainPlayer = factory.createMediaPlayer();
		plainPlayer.init();
		plainPlayer.setDataSource(plainFile.getPath());
		// The plain file is not routed through the loopback server. The second recorded source is
		// its path as given.
		assertEquals(plainFile.getPath(), sources.get(1));
	}

	@Test
	public void nativePlayerDataSourceForms() throws Exception {
		final List<MediaPlayer> created = new ArrayList<MediaPlayer>();
		// Records MediaPlayers in creation order: 0 byCid, 1 withCookie, 2 remote, 3 secure. The
		// indices used below depend on that order.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created.add(mediaPlayer));
		Ncg2Player byCid = factory.createMediaPlayer();
		byCid.init();
		byCid.setDataSourceByCID(ncg.getPath(), "CID1", "SITE");
		Ncg2Player withCookie = factory.createMediaPlayer();
		withCookie.init();
		withCookie.setDataSource(ncg.getPath(), "", ncg.length(), "session=1");
		HttpServer server = serve("plain media bytes");
		try {
			Ncg2Player remote = factory.createMediaPlayer();
			remote.init();
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/movie.mp4";
			// A plain remote URL with false is passed on unchanged, which makes it the third
			// recorded source.
			remote.setDataSource(url, false);
			assertEquals(url, sources.get(2));
		} finally {
			server.stop(0);
		}
		assertTrue(sources.get(0).startsWith("http://127.0.0.1:"));
		assertTrue(sources.get(1).startsWith("http://127.0.0.1:"));

		byCid.prepareAsync();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(60000, byCid.getDuration());
		// After an error, reset must return the MediaPlayer to IDLE. A new setDataSource without
		// prepare then reports duration 0.
		shadowOf(created.get(0)).invokeErrorListener(1, 0);
		byCid.reset();
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(created.get(0)).getState());
		byCid.setDataSource(ncg.getPath());
		assertEquals(0, byCid.getDuration());

		// Ranged requests get fixed text. Only the state is checked: an https source prepared with
		// this callback leaves its MediaPlayer PREPARING.
		agent.setHttpRequestCallback(new Ncg2Agent.HttpRequestCallback() {
			public String sendRequest(String url, String postBody) {
				return "";
			}

			public byte[] sendRequest(String url, String postBody, int rangeStart, int length) {
				return "plain media bytes".getBytes();
			}

			public byte[] sendRequestResponseBytes(String url, String postBody) {
				return new byte[0];
			}
		});
		try {
			Ncg2Player secure = factory.createMediaPlayer();
			secure.init();
			secure.setDataSource("https://cdn.example/movie.mp4");
			secure.prepareAsync();
			assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(created.get(3)).getState());
		} finally {
			agent.setHttpRequestCallback(null);
		}
	}

	@Test
	public void screenRecorderNotificationFinishesTheActivity() throws Exception {
		// A player must be initialised first. Notification 1005 from the local web server then
		// finishes the activity.
		factory.createMediaPlayer().init();
		((DefaultLocalWebServer) agent.getLocalWebServer()).notifyListener(1005, "recorder");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void visualOnPlayerOpensTheLoopbackPlaylist() throws Exception {
		// A two-segment playlist, 10 s and 5 s, served from loopback.
		HttpServer remote = serve("#EXTM3U\n#EXTINF:10,\nseg0.ts\n#EXTINF:5,\nseg1.ts\n");
		try {
			Ncg2Player player = factory.createVisualOnPlayer();
			final List<String> calls = new ArrayList<String>();
			player.setOnPreparedListener(p -> calls.add("prepared"));
			player.setOnSeekCompleteListener(p -> calls.add("seek complete"));
			player.init();
			player.setDataSourceHLS("http://127.0.0.1:" + remote.getAddress().getPort() + "/live.m3u8", 0);
			// VisualOnNcg2Player prepares asynchronously, so the test polls instead of idling the
			// looper once.
			awaitCall(calls, "prepared");
			player.start();
			player.seek(1000);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(calls.contains("seek complete"));
			player.pause();
			player.release();

			File plainFile = new File(activity.getFilesDir(), "plain.mp4");
			Files.write(plainFile.toPath(), plain);
			Ncg2Player local = factory.createVisualOnPlayer();
			local.setOnPreparedListener(p -> calls.add("local prepared"));
			local.init();
			local.setDataSource(plainFile.getPath());
			awaitCall(calls, "local prepared");
			// A new listener is set before reset. The test thus checks that a second setDataSource
			// after reset prepares again.
			local.setOnPreparedListener(p -> calls.add("prepared after reset"));
			local.reset();
			local.setDataSource(plainFile.getPath());
			awaitCall(calls, "prepared after reset");

			local.setOnErrorListener((p, what, extra) -> calls.add("error " + what));
			// Reads the player's private engine listener to inject a connection-failure event. The
			// error listener must receive that event's integer value as what.
			Field events = VisualOnNcg2Player.class.getDeclaredField("pOnVOCommonPlayerListener");
			events.setAccessible(true);
			((VOCommonPlayerListener) events.get(local)).onVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_FAIL, 0, 0, null);
			assertTrue(calls.contains("error " + VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_FAIL.getValue()));
		} finally {
			remote.stop(0);
		}
	}
}
