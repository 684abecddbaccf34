package com.visualon.OSMPPlayerImpl;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.visualon.OSMPPlayer.VOOSMPInitParam;
import com.visualon.OSMPPlayer.VOOSMPOpenParam;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_PREFERENCE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_ZOOM_MODE;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * Stand-in for the VisualOn OSMP player engine, which can't be had. It decodes and renders
 * nothing: open fetches the URL (a source that isn't http(s) is read as a file) on a worker
 * thread and reports VO_OSMP_SRC_CB_OPEN_FINISHED on the main thread, with VO_OSMP_ERR_NONE when
 * the source gave a playlist or media, else VO_OSMP_SRC_ERR_OPEN_SRC_FAIL. The duration of a
 * playlist is the sum of its #EXTINF entries. setPosition reports VO_OSMP_CB_SEEK_COMPLETE on the
 * main thread. Start, pause, stop, position and status are plain state. Not the vendor's code.
 */
public class VOCommonPlayerImpl implements VOCommonPlayer {
	private VOCommonPlayerListener listener;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private VO_OSMP_STATUS status = VO_OSMP_STATUS.VO_OSMP_STATUS_INITIALIZING;
	private long position;
	private long duration;

	public VO_OSMP_RETURN_CODE init(VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam param) {
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	public void enableVOAdaptivePlayback(boolean enable) {
	}

	public void enableDeblock(boolean enable) {
	}

	public void setPreference(VO_OSMP_PREFERENCE preference) {
	}

	public void setDRMAdapter(String library, boolean isLibraryName) {
	}

	public void setDeviceCapabilityByFile(String path) {
	}

	public void setLicenseFilePath(String path) {
	}

	public void setOnEventListener(VOCommonPlayerListener listener) {
		this.listener = listener;
	}

	public void enableAntiMirror(boolean enable) {
	}

	public VO_OSMP_RETURN_CODE open(final String url, VO_OSMP_SRC_FLAG flag, VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam param) {
		if (url == null || url.length() == 0)
			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER;
		status = VO_OSMP_STATUS.VO_OSMP_STATUS_LOADING;
		new Thread(new Runnable() {
			public void run() {
				final VO_OSMP_RETURN_CODE result = fetch(url);
				mainHandler.post(new Runnable() {
					public void run() {
						if (listener != null)
							listener.onVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED, result.getValue(), 0, null);
					}
				});
			}
		}).start();
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	private VO_OSMP_RETURN_CODE fetch(String url) {
		try {
			InputStream in;
			if (url.startsWith("http")) {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				int code = connection.getResponseCode();
				if (code != 200 && code != 206)
					return VO_OSMP_RETURN_CODE.VO_OSMP_SRC_ERR_OPEN_SRC_FAIL;
				in = connection.getInputStream();
			} else
				in = new FileInputStream(url);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0)
				body.write(buffer, 0, read);
			in.close();
			String text = body.toString("UTF-8");
			if (text.startsWith("#EXTM3U")) {
				double seconds = 0;
				for (String line : text.split("\n")) {
					if (line.startsWith("#EXTINF:"))
						seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
				}
				duration = (long) (seconds * 1000);
			}
			return body.size() > 0 ? VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE : VO_OSMP_RETURN_CODE.VO_OSMP_SRC_ERR_FORMAT_UNSUPPORT;
		} catch (Exception e) {
			return VO_OSMP_RETURN_CODE.VO_OSMP_SRC_ERR_OPEN_SRC_FAIL;
		}
	}

	public void setView(SurfaceView view) {
	}

	public void setViewSize(int width, int height) {
	}

	public void setSurfaceChangeFinished() {
	}

	public void setZoomMode(VO_OSMP_ZOOM_MODE mode, Rect rect) {
	}

	public void setAudioPlaybackSpeed(float speed) {
	}

	public void setPosition(long positionMs) {
		position = positionMs;
		mainHandler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_SEEK_COMPLETE, 0, 0, null);
			}
		});
	}

	/**
	 * Position changes only through setPosition (set) and stop (reset to 0), so it stays fixed
	 * while the status is VO_OSMP_STATUS_PLAYING, unlike a working player, whose position advances
	 * as the media plays.
	 */
	public long getPosition() {
		return position;
	}

	/**
	 * Duration is set only when a fetched source starts with #EXTM3U (for example, entries of 4.0
	 * and 6.5 seconds give 10500 ms); for any other media it stays 0, unlike a working player,
	 * which reports the media's own length.
	 */
	public long getDuration() {
		return duration;
	}

	public VO_OSMP_STATUS getPlayerStatus() {
		return status;
	}

	public void start() {
		status = VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING;
	}

	public void pause() {
		status = VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED;
	}

	public void stop() {
		status = VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED;
		position = 0;
	}

	public void suspend(boolean keepAudio) {
		status = VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED;
	}

	public void resume(SurfaceView view) {
		status = VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING;
	}

	public void close() {
		status = VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED;
	}

	public void destroy() {
		listener = null;
	}
}
