/*
 * Clamps a speed offset to -50..100 and turns it into a rate of 1 + speed/100. It applies that
 * rate to a MediaPlayer through PlaybackParams calls found by reflection, and returns false
 * instead of throwing when any step fails. Callers share the single instance from getInstance.
 */
package com.privofen.ncg2.playerlib;

import android.media.MediaPlayer;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reaches MediaPlayer's playback-speed call (setPlaybackParams, API 23) by reflection, so the
 * library still loads where it is missing. Speed: -50 (50%) ~ 100 (200%).
 */
class Ncg2PlayerSpeedReflection {
	private static Ncg2PlayerSpeedReflection instance = new Ncg2PlayerSpeedReflection();

	static Ncg2PlayerSpeedReflection getInstance() {
		return instance;
	}

	boolean setPlaybackSpeed(MediaPlayer mediaPlayer, int speed) {
		if (speed < -50) speed = -50;
		else if (speed > 100) speed = 100;
		// Dividing by 100.0f keeps the fraction: speed 50 gives 1.5, and -80 is clamped to -50
		// first, giving 0.5.
		float playbackSpeed = 1 + speed / 100.0f;

		try {
			Class<?> paramsClass = Class.forName("android.media.PlaybackParams");
			Object params = paramsClass.getConstructor().newInstance();
			// setSpeed returns the PlaybackParams object, so the result is kept and passed on.
			params = paramsClass.getMethod("setSpeed", float.class).invoke(params, playbackSpeed);
			Method setPlaybackParams = MediaPlayer.class.getMethod("setPlaybackParams", paramsClass);
			setPlaybackParams.invoke(mediaPlayer, params);
			return true;
		} catch (Exception e) {
			Log.d("Ncg2Player", "setPlaybackSpeed() is not supported : " + e);
			return false;
		}
	}
}
