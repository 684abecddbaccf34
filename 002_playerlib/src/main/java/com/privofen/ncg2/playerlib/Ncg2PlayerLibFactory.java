/*
 * Builds players bound to one activity, player area and user ID, choosing the player class from
 * the path text. It also exposes, through getNcgAgentInstance, the agent that every Ncg2Player
 * shares.
 */
package com.privofen.ncg2.playerlib;

import android.app.Activity;
import android.widget.FrameLayout;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2SdkFactory;

/**
 * Factory class for create Player.
 */
public class Ncg2PlayerLibFactory {

	protected Activity mActivity;
	protected FrameLayout mPlayerArea;
	protected String mUserID;
	protected static Ncg2Agent mNcgAgent = Ncg2SdkFactory.getNcgAgentInstance();

	public Ncg2PlayerLibFactory(Activity activity, FrameLayout viewGroup, String userID) {
		mActivity = activity;
		mPlayerArea = viewGroup;
		mUserID = userID;
	}

	public static Ncg2Agent getNcgAgentInstance() {
		return mNcgAgent;
	}

	public Ncg2Player createNcg2PlayerByPath(String filename)
			throws Ncg2Exception {

		boolean isHttp = false;
		if (filename.startsWith("http")) {
			isHttp = true;
		}

		boolean isHLS = false;
		if (isHttp) {
			if (filename.indexOf(".m3u8") != -1) {
				isHLS = true;
			}
		}

		Ncg2Player player = null;
		if (isHttp) {
			if (isHLS) {
				player = createVisualOnPlayer();
			} else {
				player = createMediaPlayer();
			}
		} else {
			player = createMediaPlayer();
		}

		return player;
	}
	
	/**
	 * Each call builds a new player, and it throws Ncg2Exception through the Ncg2Player
	 * constructor when the agent has no local web server.
	 */
	public Ncg2Player createMediaPlayer() throws Ncg2Exception {
		return new NativeMediaPlayer(mActivity, mPlayerArea,
				mUserID);
	}

	public Ncg2Player createVisualOnPlayer() throws Ncg2Exception {
		return new VisualOnNcg2Player(mActivity, mPlayerArea,
				mUserID);
	}
}
