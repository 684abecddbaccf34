/*
 * Shared base for NCG players: it sets up the view container, keeps listener registrations, and
 * bridges events from the agent's local web server to the app. Construction adds a full-size
 * RelativeLayout to the given FrameLayout and registers mWebserverCallback with the local web
 * server, failing if there is none. Subclasses implement playback, and callOnError forwards errors
 * to the registered OnErrorListener unless mSkipErrorHandling is set. Web server errors are
 * handled on the UI thread by stopping and resetting the player, then reporting. The web server's
 * status queries are answered from mIsReadyToPlay.
 */
package com.privofen.ncg2.playerlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2LocalWebServer;

import java.io.IOException;

public abstract class Ncg2Player {

	protected final String TAG = "Ncg2Player";
	/**
	 * Passed as the extra argument of every callOnError raised by the web server listener,
	 * alongside the web server's own code; as an int it is negative.
	 */
	public final static int NCG_NOTIFY_CMD_MAGIC_CODE = 0xfafafafa;

	/**
	 * Logged on every construction.
	 */
	private static final String PLAYER_JAR_VERSION = "20180322";

	protected enum ContentPlayType {
		Local, // ncg local file
		HLS,
		ProgressiveDownload,
		LocalNoneDRM,
		HttpNoneDRM,
	}

	protected ContentType mContentType;

	/**
	 * Static and shared by all players; it is the same agent instance the factory holds, read when
	 * this class is initialized.
	 */
	protected static Ncg2Agent mNcgAgent = Ncg2PlayerLibFactory.getNcgAgentInstance();
	protected boolean mIsInitialized;

	/**
	 * Read by onCheckPlayerStatus; while it is false, the web server is told Fail.
	 */
	protected boolean mIsReadyToPlay = false;
	protected String mSetDataSourcePath;

	/**
	 * Starts empty; the web server error path replaces it with a prefixed message, which
	 * getLastErrorMessage returns.
	 */
	protected String mLastErrorMessage = "";

	protected Activity mActivity;		// 플레이어가 생성되는 액티비티
	protected FrameLayout mPlayerArea;	// Frame소속해서 플레이어를 붙인다.
	protected RelativeLayout mPlayerRelativeLayout;
	protected int mSurfaceWidth;
	protected int mSurfaceHeight;

	protected int mVideoWidth;
	protected int mVideoHeight;

	protected boolean mIsErrorStatus;

	protected boolean mIsFullscreen;
	public boolean mIsAudioPlayer = false;
	public boolean mIsSecureSurfaceView = true;
	public boolean mIsForceAntiMirror = false;

	protected DisplayMode mLastDisplayMode;

	protected String mUserID;

	/**
	 * Package-private, so players are built inside this package, as Ncg2PlayerLibFactory does.
	 * Instance fields such as mNcgPlayerListener and mWebserverCallback are initialized before
	 * this body runs, so the callback registered below is never null.
	 */
	Ncg2Player(Activity activity, FrameLayout viewGroup, String userID) throws Ncg2Exception {
		Log.d(TAG, "PLAYER_JAR_VERSION : " + PLAYER_JAR_VERSION);
		mActivity = activity;
		mPlayerArea = viewGroup;
		mUserID = userID;

		// 플레이어 영역 맨 아래에 전체 크기의 RelativeLayout을 붙인다.
		mPlayerRelativeLayout = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mPlayerRelativeLayout.setLayoutParams(params);
		// Index 0 puts the layout first in the FrameLayout's child order, so it draws beneath the
		// other children.
		mPlayerArea.addView(mPlayerRelativeLayout, 0);

		Ncg2LocalWebServer localWebServer = mNcgAgent.getLocalWebServer();
		// Without this server the player cannot receive web server events, so construction fails
		// with Ncg2Exception; every subclass constructor inherits this failure.
		if (localWebServer == null) {
			throw new Ncg2Exception("localwebserver is null");
		}
		localWebServer.setWebServerListener(mWebserverCallback);
	}

	public enum DisplayMode {
		/** Use contents' original video resolution */
		OriginalContentSize,
		/** Use contents' original video resolution but do not exceed a maximum size. */
		OriginalContentSizeButNotExceed,
		/**
		 * Use full-screen and not break the contents' width per height ratio.
		 */
		FullScreenWithKeepRatio,
		/** Use full-screen and break original ratio. */
		FitToScreen
	}

	public enum ContentFormatType {
		TYPE_DASH,
		TYPE_SS,
		TYPE_HLS,
		TYPE_DEFAULT,
		TYPE_UNKNOWN,
	}

	public abstract void init() throws Ncg2Exception;

	/**
	 * Stores the callback in the shared holder. Like the public setters below, each kind keeps
	 * only the latest listener, and passing null clears it.
	 */
	protected void setSurfaceHolderCallbackListener(SurfaceHolder.Callback h) {
		mNcgPlayerListener.mSurfaceHolderCallback = h;
	}

	public abstract void init(SurfaceHolder.Callback surfaceViewChangevCallback)
			throws Ncg2Exception;

	public abstract void init(
			SurfaceHolder.Callback surfaceViewChangevCallback,
			ContentFormatType contentFormatType) throws Ncg2Exception;

	public abstract void setDataSource(String filePath)
			throws IllegalArgumentException, IllegalStateException, IOException,
			Ncg2Exception;

	public void setOnPreparedListener(final OnPreparedListener listener) {
		mNcgPlayerListener.mPreparedListener = listener;
	}

	public void setOnErrorListener(final OnErrorListener listener) {
		mNcgPlayerListener.mErrorListener = listener;
	}

	public void setOnSeekCompleteListener(
			final OnSeekCompleteListener listener) {
		mNcgPlayerListener.mSeekCompleteListener = listener;
	}

	public void setOnVideoRenderListener(final OnVideoRenderListener listener) {
		mNcgPlayerListener.mVideoRenderListener = listener;
	}

	public void setOnCompletionListener(
			final OnCompletionListener listener) {
		mNcgPlayerListener.mCompletionListener = listener;
	}

	public void setOnBufferingUpdateListener(
			final OnBufferingUpdateListener listener) {
		mNcgPlayerListener.mBufferingUpdateListener = listener;
	}
	
	public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
		mNcgPlayerListener.mVideoSizeChangedListener = listener;
	}
	
	public void setOnStatusChangeCallbackListener(final OnStatusChangeListener listener) {
		mNcgPlayerListener.mStatusChangeListener = listener;
	}

	public abstract void setDataSource(String filePath, boolean isSetNdBuffer)
			throws IllegalArgumentException, IllegalStateException, IOException,
			Ncg2Exception;

	public abstract void setDataSourceByCID(String cid, String appID, String scheduleID)
			throws IllegalArgumentException, IllegalStateException, IOException,
			Ncg2Exception;

	public abstract void setDataSourceByCID(String cid, String appID, String scheduleID, boolean isSetNdBuffer)
			throws IllegalArgumentException, IllegalStateException, IOException,
			Ncg2Exception;

	public abstract void setDataSourceByCID(String cid, String appID, String scheduleID, String option, long optionValue, String extraOption)
			throws IllegalArgumentException, IllegalStateException, IOException,
			Ncg2Exception;

	public abstract void setDataSourceByCID(String cid, String appID, String scheduleID, String option, long optionValue)
			throws IllegalArgumentException, IllegalStateException, IOException,
			Ncg2Exception;

	public abstract void setDataSource(String filePath, String option, long optionValue)
			throws IllegalArgumentException, IllegalStateException, IOException,
			Ncg2Exception;

	public abstract void setDataSource(String filePath, String option, long optionValue, String extraOption)
			throws IllegalArgumentException, IllegalStateException, IOException,
			Ncg2Exception;

	public abstract void setDataSourceHLS(String filePath, int hlsOption)
			throws IllegalArgumentException, IllegalStateException, IOException,
			Ncg2Exception;
	public abstract void setReBufferingTimeForHLS(int time); 

	public abstract void prepareAsync() throws IllegalStateException, Ncg2Exception, IOException;

	public abstract void start() throws Ncg2Exception;

	public abstract void stop() throws Ncg2Exception;

	public abstract void seek(int position) throws Ncg2Exception;

	public abstract void pause() throws Ncg2Exception;

	public abstract void suspend() throws Ncg2Exception;

	public abstract void resume() throws Ncg2Exception;

	public abstract void setMediaStartTime(int msec) throws Ncg2Exception;

	public abstract void reset() throws Ncg2Exception;

	public abstract void release();

	public abstract int getVideoWidth();

	public abstract int getVideoHeight();

	public abstract int getCurrentPosition();

	public abstract int getDuration();

	@Deprecated
	public abstract void setFullScreen (boolean isFullScreen);
	
	public abstract void setDisplayMode(DisplayMode mode);

	public abstract void setSecure(boolean isSecure); 

	public abstract void setForceAntiMirror(boolean isForceAntiMirror); 

	public abstract boolean isPlaying();

	public abstract int setPlaybackSpeed(int speed);
	
	public abstract void setEarComfortSoundEffect(boolean isEar);

	@Deprecated
	public boolean isFullScreen(){
		return mIsFullscreen;
	}
	@Deprecated
	public abstract int playSpeedControl(int speed);
	@Deprecated
	public abstract void earComfort(boolean isEar);

	public abstract boolean isHWCodec();
	public abstract void setSwCodecMode(boolean val);
	
	public interface OnStatusChangeListener {
		void OnStatusChange(final Ncg2Player p);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(final Ncg2Player p);
	}
	
	public interface OnVideoRenderListener{
		public void onVideoRenderStart(final Ncg2Player player);
	}

	public interface OnErrorListener {
		boolean onError(final Ncg2Player p, final int what, final int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(final Ncg2Player p, final int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(final Ncg2Player p);
	}

	public interface OnPreparedListener {
		void onPrepared(final Ncg2Player p);
	}
	
	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(final Ncg2Player p, final int width, final int height);
	}

	/**
	 * Holds at most one listener of each kind. The setters write these fields, and callOnError
	 * reads mErrorListener.
	 */
	protected class NcgPlayerListener {
		protected OnPreparedListener mPreparedListener;
		protected OnErrorListener mErrorListener;
		protected OnSeekCompleteListener mSeekCompleteListener;
		protected OnVideoRenderListener mVideoRenderListener;
		protected OnCompletionListener mCompletionListener;
		protected OnBufferingUpdateListener mBufferingUpdateListener;
		protected OnVideoSizeChangedListener mVideoSizeChangedListener;

		protected SurfaceHolder.Callback mSurfaceHolderCallback;

		protected OnStatusChangeListener mStatusChangeListener;
	}

	protected NcgPlayerListener mNcgPlayerListener = new NcgPlayerListener();

	/**
	 * Returns true without notifying while mSkipErrorHandling is set. Returns false when no error
	 * listener is registered.
	 */
	protected boolean callOnError(final Ncg2Player p, final int what, final int extra) {
		// Logging happens even while errors are being skipped.
		Log.e(TAG, "callOnError ++");
		Log.e(TAG, "callOnError : notifyCode : " + what);
		Log.e(TAG, "callOnError : extra : " + extra);
		Log.e(TAG, "callOnError : mNcgPlayerListener.mErrorListener : "+mNcgPlayerListener.mErrorListener);
		if(mSkipErrorHandling)
			return true;

		// The listener's return value is passed back unchanged to the caller.
		if(mNcgPlayerListener.mErrorListener != null)
			return mNcgPlayerListener.mErrorListener.onError(p, what, extra);
		else
			return false;
	}

	public String getLastErrorMessage() {
		return mLastErrorMessage;
	}

	/**
	 * Set while a web server error stops and resets the player, so errors those calls route
	 * through callOnError are dropped.
	 */
	protected boolean mSkipErrorHandling;

	boolean mHlsContentExternalDeviceDisallow = false;
	
	/**
	 * Registered with the local web server in the constructor. onError posts its work to
	 * mActivity's UI thread, while onNotification acts on whichever thread calls it.
	 */
	private Ncg2LocalWebServer.WebServerListener mWebserverCallback = new Ncg2LocalWebServer.WebServerListener() {

			// Screen recorder and HDMI codes show a toast and finish the activity without calling
			// any player listener. The read-fail code is reported through callOnError on the
			// calling thread, and other codes are ignored.
			@Override
			public void onNotification(int notifyCode, String notifyMsg) {
				// 1005: 화면 녹화 감지, 1003: HDMI 감지, 1002: 오류로 전달
				if (notifyCode == LWS_NOTIFY_SCREEN_RECORDER_DETECTED) {
					Toast.makeText(mActivity, "Screen Recorder Detected", Toast.LENGTH_LONG).show();
					mActivity.finish();
				} else if (notifyCode == LWS_NOTIFY_HDMI_DETECTED) {
					Toast.makeText(mActivity, "HDMI Detected", Toast.LENGTH_LONG).show();
					mActivity.finish();
				} else if (notifyCode == LWS_NOTIFY_DNP_READ_FAIL_PLAY_ERROR) {
					callOnError(Ncg2Player.this, notifyCode, NCG_NOTIFY_CMD_MAGIC_CODE);
				}
			}

			@Override
			public void onError(final int what, final String msg) {
				// Activity.runOnUiThread runs the task immediately when already on the UI thread.
				// So a web server error raised inside stop() or reset() below reaches the guard
				// straight away and is dropped.
				mActivity.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						if (mSkipErrorHandling)
							return;

						// Set before stop and reset so that errors they report through callOnError
						// are swallowed and a nested onError returns early.
						mSkipErrorHandling = true;

						// Both exception types are only printed, so the flag is always cleared and
						// the error still reaches the listener.
						try {
							// 오류 발생 시 재생 중이면 stop 후 reset
							if(isPlaying())
								stop();

							reset();
						} catch (Ncg2Exception e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Cleared before the callOnError below; otherwise the final report would
						// be swallowed too.
						mSkipErrorHandling = false;

						// 체험판 SDK 재생 시간 제한: 알림 후 activity 종료
						if (what == 10012) {
							AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
							builder.setTitle("NCG SDK Notification")
							.setCancelable(false)
							.setMessage("Cannot play content longer than 3 minutes with tiral SDK. ")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int which) {
									mActivity.finish();
								}
							});

							AlertDialog alertDialog = builder.create();

							alertDialog.show();
						}

						// For example, msg "timeout" gives "[LocalWebServer] error
						// occurred!\ntimeout".
						mLastErrorMessage = "[LocalWebServer] error occurred!"
								+ "\n" + msg;

						// The listener receives the web server's own code as what and the magic
						// code as extra.
						callOnError(Ncg2Player.this, what, NCG_NOTIFY_CMD_MAGIC_CODE);
					}	// end method run()
				});		// end runOnUiThread()
			}	// end method onError()

		@Override
		public PlayerState onCheckPlayerStatus(String uri) {
			// app에서 activity를 종료한 경우 ReadyToPlay로 응답한다.
			if(mActivity.isFinishing())
			{
				return PlayerState.ReadyToPlay;
			}
			
			// Otherwise readiness comes only from mIsReadyToPlay.
			if ( mIsReadyToPlay ) {
				return PlayerState.ReadyToPlay;
			} else {
				return PlayerState.Fail;
			}

		}

	};

}
