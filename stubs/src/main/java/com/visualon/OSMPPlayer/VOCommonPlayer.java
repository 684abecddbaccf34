package com.visualon.OSMPPlayer;

import android.graphics.Rect;
import android.view.SurfaceView;

import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_PREFERENCE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_ZOOM_MODE;

/*
 * Stand-in for the VisualOn OSMP player SDK's player interface: only the members
 * VisualOnNcg2Player calls. Not the vendor's code.
 */
public interface VOCommonPlayer {
	VO_OSMP_RETURN_CODE init(VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam param);

	void enableVOAdaptivePlayback(boolean enable);

	void enableDeblock(boolean enable);

	void setPreference(VO_OSMP_PREFERENCE preference);

	void setDRMAdapter(String library, boolean isLibraryName);

	void setDeviceCapabilityByFile(String path);

	void setLicenseFilePath(String path);

	void setOnEventListener(VOCommonPlayerListener listener);

	void enableAntiMirror(boolean enable);

	VO_OSMP_RETURN_CODE open(String url, VO_OSMP_SRC_FLAG flag, VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam param);

	void setView(SurfaceView view);

	void setViewSize(int width, int height);

	void setSurfaceChangeFinished();

	void setZoomMode(VO_OSMP_ZOOM_MODE mode, Rect rect);

	void setAudioPlaybackSpeed(float speed);

	void setPosition(long positionMs);

	long getPosition();

	long getDuration();

	VO_OSMP_STATUS getPlayerStatus();

	void start();

	void pause();

	void stop();

	void suspend(boolean keepAudio);

	void resume(SurfaceView view);

	void close();

	void destroy();
}
