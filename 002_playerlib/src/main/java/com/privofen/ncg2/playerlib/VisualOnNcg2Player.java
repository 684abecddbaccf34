/*
 * Wraps the VOCommonPlayer engine behind the Ncg2Player API. init() adds a SurfaceView to the
 * player layout, copies two asset files into the app data directory and starts the engine with the
 * native library path and those files. Each setDataSource variant detects the content type, turns
 * the address into a URL the engine can open (often one registered with the agent's local web
 * server), then openPlayer() opens it asynchronously on the UI thread. Readiness, errors,
 * buffering, completion and video size arrive through the engine's event listener, which forwards
 * them to the listeners in mNcgPlayerListener. reset() closes the source but keeps the engine,
 * while release() destroys the engine and detaches the surface; init must come first because
 * pPlayer is created only there.
 */
package com.privofen.ncg2.playerlib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2LocalWebServer;
import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOOSMPInitParam;
import com.visualon.OSMPPlayer.VOOSMPOpenParam;
import com.visualon.OSMPPlayer.VOOSMPType;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_DECODER_TYPE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;
import com.visualon.OSMPPlayerImpl.VOCommonPlayerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;

public class VisualOnNcg2Player extends Ncg2Player{

	private static final String LOG_TAG = "VisualOnPlayer";
	/**
	 * Engine instance, created in init() and destroyed in release(). The transport methods check
	 * it for null, but isPlaying, getCurrentPosition, setPlaybackSpeed and setDisplayMode call it
	 * directly, so they require a prior init().
	 */
	private VOCommonPlayer pPlayer = null;
	private SurfaceView pSurfaceView = null;
	private SurfaceHolder pSurfaceHolder = null;

	/**
	 * When true, openPlayer picks the software video decoder. openPlayer also sets it to true
	 * itself on systems older than Ice Cream Sandwich. Set it through setSwCodecMode before the
	 * source is opened for it to take effect.
	 */
	private boolean m_swCodecEnable = false;

	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed, both only once init has succeeded.
	 */
	protected boolean m_bSurfaceCreated = false;
	
	/**
	 * Screen size in pixels, re-read from the default display on every setDisplayMode call.
	 */
	private int mScreenWidth = 0;
	private int mScreenHeight =0;
	/**
	 * URL given to the engine's open call. A setDataSource variant fills it just before
	 * openPlayer, and the posted runnable reads it later on the UI thread.
	 */
	private String mLocalUrlToPlay ="";
	/**
	 * Playback route for the resolved source, set by resolveUrl and setDataSourceHLS.
	 */
	private ContentPlayType mPlayType;

	/**
	 * Optional caller callback; surfaceCallbackHandler forwards to it after doing its own work.
	 * release() clears it.
	 */
	SurfaceHolder.Callback surfaceCallback;


	/**
	 * Package-private; the base class receives the activity, container and user ID. No engine work
	 * happens until init.
	 */
	VisualOnNcg2Player(Activity activity, FrameLayout playerArea,	String userID) throws Ncg2Exception {
		super(activity, playerArea, userID);
	}

	/**
	 * Reflects m_swCodecEnable, which openPlayer may force to true on old systems. Before any open
	 * it reflects only setSwCodecMode.
	 */
	public boolean isHWCodec()
	{
		if (m_swCodecEnable)
			return false;
		else
			return true;
	}
	
	/**
	 * Same as init(null, ContentFormatType.TYPE_UNKNOWN), with no caller surface callback.
	 */
	public void init() throws Ncg2Exception {
		init(null);
	}
	
	public void init(SurfaceHolder.Callback callback) throws Ncg2Exception {
		init(callback,ContentFormatType.TYPE_UNKNOWN);
	}
	
	
	/**
	 * Order matters here. The surface view is added and its callback registered before the engine
	 * exists, which is why surfaceCallbackHandler checks mIsInitialized. The assets are copied
	 * before the engine is given dataDir + "cap.xml". A failed engine init throws Ncg2Exception
	 * carrying the numeric return code and leaves mIsInitialized false.
	 */
	public void init(SurfaceHolder.Callback callback, ContentFormatType contentFormat)throws Ncg2Exception  
	{
		Log.d("Ncg2Player","init()");
		
		this.surfaceCallback = callback;

		mNcgAgent.getLocalWebServer().setEnableMultipleConnectDetection(false);
		
		// pSurfaceView
		pSurfaceView = new SurfaceView(mActivity);
		// View.setSecure exists only from API 17, so older devices skip it. mIsSecureSurfaceView
		// must be set through setSecure before init to apply.
		if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.JELLY_BEAN_MR1)
			pSurfaceView.setSecure(mIsSecureSurfaceView);
		
		mActivity.getWindow().setFormat(PixelFormat.UNKNOWN);
		mPlayerRelativeLayout.addView(pSurfaceView);

		pSurfaceHolder = pSurfaceView.getHolder();
		pSurfaceHolder.addCallback(surfaceCallbackHandler);
		pSurfaceHolder.setFormat(PixelFormat.RGBA_8888);

		// The assets are copied on every init and overwrite earlier copies. A failed copy is only
		// printed, so init carries on.
		copyAssetToDataDir(mActivity, "voVidDec.dat", "voVidDec.dat");
		copyAssetToDataDir(mActivity, "cap.xml", "cap.xml");

		pPlayer = new VOCommonPlayerImpl();

		// The trailing slash is needed because file names are appended straight onto the
		// directory. If the app's own library directory lacks libNCG2_JNI.so, the engine is
		// pointed at /system/lib/ instead.
		String libraryDir = getNativeLibraryDir(mActivity) + "/";
		if (fileExists(libraryDir + "libNCG2_JNI.so") == false)
		{
			libraryDir = "/system/lib/";
		}
		Log.d("Ncg2Player", "nativeLibraryDir = " + libraryDir);
		
		// Used below both as the prefix of the capability file and as the license file directory.
		String dataDir = getDataDir(mActivity) + "/";
		Log.d("Ncg2Player", "appPath = " + dataDir);

		VO_OSMP_PLAYER_ENGINE playerEngine = VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER;
		VOOSMPInitParam initParam = new VOOSMPInitParam();
		initParam.setContext(mActivity);
		initParam.setLibraryPath(libraryDir);

		VO_OSMP_RETURN_CODE nRet = pPlayer.init(playerEngine, initParam);
		if (nRet == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {

			Log.d("Ncg2Player", "VisualOnPlayer is initialized.");
			// These options are applied only after a successful init. mIsInitialized becomes true
			// only here, so surface callbacks that arrive earlier return at once.
			pPlayer.enableVOAdaptivePlayback(true); 
			pPlayer.enableDeblock(false);
			pPlayer.setPreference(VOOSMPType.VO_OSMP_PREFERENCE.VO_OSMP_PREF_NO_SEEK_PRECISE);
			pPlayer.setDRMAdapter("libvoDRMCommonAES128.so", true);
			pPlayer.setDeviceCapabilityByFile(dataDir + "cap.xml");
			pPlayer.setLicenseFilePath(dataDir);
			pPlayer.setOnEventListener(pOnVOCommonPlayerListener);
			mIsInitialized = true;

		} else {
			throw new Ncg2Exception("VisualOnPlayer Error Message : " + nRet.getValue());
		}
	}

	/**
	 * Used by init to probe for the JNI library. The log text mentions the library directory
	 * whatever path is passed in.
	 */
	public boolean fileExists(String filePath){
		File fl = new File(filePath);
	    if (fl.exists()) {
	    	Log.d("Ncg2Player", "nativeLibraryDir has " + filePath);
	        return true;
	    }
	    else {
	    	Log.d("Ncg2Player", "nativeLibraryDir doesn't have " + filePath);
	        return false;
	    }
	}


	/**
	 * Same as the three-argument form with an empty remoteUrlForDnp and fileSize 0. In resolveUrl,
	 * a zero fileSize means a local non-DRM file plays straight from its path.
	 */
	public void setDataSource(String remoteAddress) throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception {
		Log.d("Ncg2Player", "setDataSource()");
		setDataSource(remoteAddress,"",0);
	} 

	/**
	 * Behaves exactly like setDataSource(remoteAddress).
	 */
	public void setDataSource(String remoteAddress, boolean bUsingFileDescriptor) throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception  {
		Log.d("Ncg2Player", "setDataSource()");
		setDataSource(remoteAddress,"",0);
	} 

	/**
	 * A null or empty address throws InvalidParameterException before any state changes.
	 * mContentType must be detected before resolveSource, because resolveUrl switches on it. The
	 * method returns before the open finishes; readiness is reported later by
	 * VO_OSMP_SRC_CB_OPEN_FINISHED.
	 */
	public void setDataSource(String remoteAddress, String remoteUrlForDnp, long fileSize) throws IllegalArgumentException, IllegalStateException,	IOException, Ncg2Exception {
		Log.d("Ncg2Player", "setDataSource()");

		if (remoteAddress == null || remoteAddress.length() == 0)
			throw new InvalidParameterException();
		
		this.mSetDataSourcePath = remoteAddress;
		mContentType = new ContentTypeDetector(mNcgAgent,mSetDataSourcePath).detectContentType();

		mLocalUrlToPlay = resolveSource(remoteAddress,remoteUrlForDnp,fileSize);

		Log.d("Ncg2Player", "mLocalUrlToPlay : " + mLocalUrlToPlay);
		openPlayer();

	}

	public void setDataSource(String remoteAddress, String remoteUrlForDnp, long fileSize, String customCookie)
			throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception {

		Log.d("Ncg2Player", "setDataSource()");
		// The cookie is stored on the shared local web server before the source is resolved and
		// registered there.
		mNcgAgent.getLocalWebServer().setCustomCookie(customCookie);
		setDataSource(remoteAddress, remoteUrlForDnp, fileSize);

	}

	/**
	 * Same as the five-argument form with an empty remoteUrlForDnp and fileSize 0.
	 */
	public void setDataSourceByCID(String aInfoUrl, String customerid, String assetid) throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception {
		setDataSourceByCID(aInfoUrl ,customerid, assetid,"",0);
	}
	
	public void setDataSourceByCID(String aInfoUrl, String customerid, String assetid, boolean usingFileDescriptor) throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception  {
		setDataSourceByCID(aInfoUrl,customerid, assetid,"",0);
	}

	/**
	 * Same flow as setDataSource, except the customer and asset IDs are passed through to the
	 * local web server registration in resolveUrl.
	 */
	public void setDataSourceByCID(String aInfoUrl, String customerid, String assetid, String remoteUrlForDnp, long fileSize) throws IllegalArgumentException, IllegalStateException,	IOException, Ncg2Exception {
		if (aInfoUrl == null || aInfoUrl.length() == 0)
			throw new InvalidParameterException();
		
		this.mSetDataSourcePath = aInfoUrl;
		mContentType = new ContentTypeDetector(mNcgAgent,mSetDataSourcePath).detectContentType();
		
		
		mLocalUrlToPlay = resolveUrl(aInfoUrl,customerid,assetid,remoteUrlForDnp,fileSize);

		Log.d("Ncg2Player", "mLocalUrlToPlay : " + mLocalUrlToPlay);
		openPlayer();
	}
	
	public void setDataSourceByCID(String aInfoUrl, String customerid, String assetid, String remoteUrlForDnp, long fileSize, String customCookie) throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception{
		
		mNcgAgent.getLocalWebServer().setCustomCookie(customCookie);
		setDataSourceByCID(aInfoUrl,customerid,assetid,remoteUrlForDnp,fileSize);
	}

	/**
	 * Skips content detection and treats the URL as HLS. It uses the local server's registration
	 * variant named without checking. A null or empty result throws Ncg2Exception instead of
	 * opening.
	 */
	public void setDataSourceHLS(String remoteUrl, int bufferingTimeMilliseconds) throws IllegalArgumentException,	IllegalStateException, IOException, Ncg2Exception {
		Log.d("Ncg2Player", "setDataSourceHLS()");

		mContentType = ContentType.HLS;
		mPlayType = ContentPlayType.HLS;

		this.mLocalUrlToPlay = mNcgAgent.getLocalWebServer().addHttpLiveStreamUrlForPlaybackWithoutChecking(remoteUrl);

		if (mLocalUrlToPlay == null || mLocalUrlToPlay.length() == 0)
			throw new Ncg2Exception("NCG_HLS_SetM3U8URL() Failed! URL : [" + remoteUrl + "]");
		
		Log.d("Ncg2Player", "mLocalUrlToPlay : " + mLocalUrlToPlay);
		openPlayer();
	}
	
	public void setReBufferingTimeForHLS(int bufferingTimeMilliseconds)
	{
		// nothing to do
	}

	/**
	 * Nothing to do here, because openPlayer already issues an asynchronous open. onPrepared fires
	 * from the OPEN_FINISHED event.
	 */
	public void prepareAsync() throws IllegalStateException, Ncg2Exception, IOException	 {
		Log.d("Ncg2Player", "prepareAsync() do nothing");
	}

	/**
	 * The open is posted with runOnUiThread, which runs it at once when already on the UI thread.
	 * Open failures go to callOnError rather than being thrown, since the caller may already have
	 * returned.
	 */
	private void openPlayer()
	{
		Log.d("Ncg2Player", "playerOpen()");
		
		mActivity.runOnUiThread(new Runnable() { // UI Thread

			public void run() {	
			        	
				VO_OSMP_SRC_FORMAT pSCRFormat = VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT;
				VO_OSMP_SRC_FLAG flag = VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC;
				VOOSMPOpenParam pParam = new VOOSMPOpenParam();
				
				int sw_codec_enable = VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue();
				int gingerbread_h264_enable = VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_IOMX.getValue();
				int hardware_enable = VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED.getValue();
				
				// Decoder choice, for example: software flag off, API level 21, and a model string
				// without "IM-A890" gives the hardware auto-selected decoder. Below Ice Cream
				// Sandwich the software decoder is used and m_swCodecEnable is latched true.
				int video_decoder = 0;
				if (m_swCodecEnable == true)
				{
					video_decoder = sw_codec_enable;
					Log.d("Ncg2Player", "software decoder type is selected");
				}
				else
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					{
						if (isImxDevice())
						{
							video_decoder = gingerbread_h264_enable;
							Log.d("Ncg2Player", "iomx decoder type is selected");
						}
						else {
							video_decoder = hardware_enable;
							Log.d("Ncg2Player", "hardware decoder type is selected");
						}
					}
					else {
						video_decoder = sw_codec_enable;
						m_swCodecEnable = true;
						Log.d("Ncg2Player", "software decoder type is selected");
					}
				}
				// The chosen video decoder bits are combined by bitwise OR with the software audio
				// decoder flag. The engine is configured for software audio in every case.
				int decoderType = video_decoder | VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue();
				pParam.setDecoderType(decoderType);

				// Anti-mirroring is forced on by setForceAntiMirror(true). Otherwise it follows
				// the local web server's HDMI detection state at the moment of opening.
				if(mIsForceAntiMirror ==  true){
					pPlayer.enableAntiMirror(true); 
					Log.d("Ncg2Player", "Anti Mirroring : always true");
				}
				else{
					pPlayer.enableAntiMirror(mNcgAgent.getLocalWebServer().isHdmiDetecting()); 
					Log.d("Ncg2Player", "Anti Mirroring : " + mNcgAgent.getLocalWebServer().isHdmiDetecting());
				}
				
				
				// With the async flag, ERR_NONE means only that the open was accepted. The real
				// outcome arrives as VO_OSMP_SRC_CB_OPEN_FINISHED.
				VO_OSMP_RETURN_CODE nRet = pPlayer.open(mLocalUrlToPlay, flag, pSCRFormat, pParam);
				if (nRet == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
					Log.d("Ncg2Player", "VisualOnPlayer is Opened (Async Open).");
				}
				else
					callOnError(VisualOnNcg2Player.this,nRet.getValue(), 0);
				
			}
		});
		
	}

	/**
	 * Plain sources have no customer or asset ID, so both are passed as null.
	 */
	private String resolveSource(String remoteAddress,String remoteUrlForDnp,long fileSize) throws Ncg2Exception, IOException {
		return  resolveUrl(remoteAddress,null,null,remoteUrlForDnp,fileSize);
		
	}
	
	/**
	 * Returns the URL to open and sets mPlayType from mContentType. For example, NCG content at an
	 * address starting with "http" becomes ProgressiveDownload with a local-server URL. A local
	 * non-DRM path with fileSize 0 becomes LocalNoneDRM and is returned unchanged.
	 */
	private String resolveUrl(String remoteAddress, String customerId,String assetId, String remoteUrlForDnp, long fileSize)
			throws Ncg2Exception, IOException {

		Log.d("Ncg2Player", "setReadyForNcgPlayback() url : " + remoteAddress);

		if (remoteAddress == null || remoteAddress.length() == 0)
			throw new InvalidParameterException();

		String remoteUrl = remoteAddress;

		// Case-insensitive prefix test, so both http and https addresses count as remote.
		boolean bHttpAddress = remoteAddress.toLowerCase().startsWith("http");

		// Other content types reach the default branch, which returns the address unchanged and
		// leaves mPlayType as it was.
		switch (mContentType){
		case NONE_NCG_DRM:{
			if (bHttpAddress){
				mPlayType = ContentPlayType.HttpNoneDRM;
			}
			else{

				// A non-zero fileSize sends a local non-DRM file through the local web server, so
				// it is played over HTTP.
				if(fileSize != 0){
					remoteUrl = mNcgAgent.getLocalWebServer().addLocalFilePathForPlaybackByCID(remoteAddress,customerId, assetId,remoteUrlForDnp,fileSize);
					mPlayType = ContentPlayType.HttpNoneDRM;
				}
				else
					mPlayType = ContentPlayType.LocalNoneDRM;
			}
			break;
		}

		case NCG:{
			if (bHttpAddress) {
				
				mPlayType = ContentPlayType.ProgressiveDownload;
				remoteUrl = mNcgAgent.getLocalWebServer().addProgressiveDownloadUrlForPlaybackByCID(remoteAddress,customerId,assetId);
			}
			else{
				// Local NCG files are always registered with the local web server; fileSize only
				// decides the arguments the server sees.
				if(fileSize != 0){
					remoteUrl = mNcgAgent.getLocalWebServer().addLocalFilePathForPlaybackByCID(remoteAddress,customerId, assetId,remoteUrlForDnp,fileSize);
				}
				else{
					mPlayType = ContentPlayType.Local;
					remoteUrl = mNcgAgent.getLocalWebServer().addLocalFilePathForPlaybackByCID(remoteAddress,customerId, assetId,remoteUrlForDnp,fileSize);
				}
			}
			break;
		}

		case HLS:
		{
			mPlayType = ContentPlayType.HLS;
			// URLs already served by the local web server are used as they are
			if(remoteUrl.startsWith("http://127.0.0.1") == false)
				remoteUrl = mNcgAgent.getLocalWebServer().addHttpLiveStreamUrlForPlayback(remoteUrl);
			// The registration may return null or empty, which aborts with the original address in
			// the message.
			if (remoteUrl == null || remoteUrl.equals(""))
				throw new Ncg2Exception("NCG_HLS_SetM3U8URL() Failed! URL : [" + remoteAddress + "]");

			break;
		}
		default:
			break;
		}

		return remoteUrl;
	}

	/**
	 * Registered on the holder in init and removed in release. Engine work comes first, then the
	 * caller's callback.
	 */
	SurfaceHolder.Callback surfaceCallbackHandler = new SurfaceHolder.Callback() {
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.d("Ncg2Player", "surfaceDestroyed()");
			if (mIsInitialized == false)
				return;
			
			m_bSurfaceCreated = false;
			if (surfaceCallback != null)
			{
				surfaceCallback.surfaceDestroyed(holder);
			}			
		}

		public void surfaceCreated(SurfaceHolder holder) {

			Log.d("Ncg2Player", "surfaceCreated()");
			if (mIsInitialized == false)
				return;
			
			m_bSurfaceCreated = true;
			// The engine gets the full display size, not the view's size. setDisplayMode later
			// resizes the view itself.
			pPlayer.setView(pSurfaceView);
			
			// current display size
			DisplayMetrics dm = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			pPlayer.setViewSize(dm.widthPixels, dm.heightPixels);
			
			if (surfaceCallback != null)
			{
				surfaceCallback.surfaceCreated(holder);
			}

		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Log.d("Ncg2Player", "surfaceChanged()");
			// Guarded only by the null check, so this runs even before init completes.
			if (pPlayer != null)
				pPlayer.setSurfaceChangeFinished();
			if (surfaceCallback != null)
			{
				surfaceCallback.surfaceChanged(holder, format, width, height);
			}	
		}
	};

	public void setMediaStartTime(int start_pos_ms) throws Ncg2Exception {

		Log.d("Ncg2Player", "Ncg2PlayerVisualOn.setMediaStartTime() method is not supported.");
	}

	/**
	 * The position is in milliseconds. Completion is reported asynchronously through
	 * VO_OSMP_CB_SEEK_COMPLETE.
	 */
	public void seek(int sec_ms) throws Ncg2Exception {

		Log.d("Ncg2Player", "seek()");
		if (pPlayer != null)
			pPlayer.setPosition(sec_ms);

	}

	public void start() throws Ncg2Exception {

		Log.d("Ncg2Player", "start()");
		if (pPlayer != null)
			pPlayer.start();

	}

	public void stop() throws Ncg2Exception {

		Log.d("Ncg2Player", "stop()");
		if (pPlayer != null)
			pPlayer.stop();

	}

	public void pause() throws Ncg2Exception {

		Log.d("Ncg2Player", "pause()");
		if (pPlayer != null)
			pPlayer.pause();
	}

	public void suspend() throws Ncg2Exception {

		Log.d("Ncg2Player", "suspend()");
		if (pPlayer != null)
			pPlayer.suspend(false);
	}

	public void resume() throws Ncg2Exception {

		Log.d("Ncg2Player", "resume()");
		// Re-attaches the engine to the current surface view.
		if (pPlayer != null)
			pPlayer.resume(pSurfaceView);
	}

	public void reset() throws Ncg2Exception {

		Log.d("Ncg2Player", "reset()");
		// In error status or before init, returns without touching the engine, and mIsReadyToPlay
		// is not cleared.
		if(mIsErrorStatus ==  true || mIsInitialized == false)
			return;

		// stop is attempted only while playing, and its failure is swallowed so close still runs.
		// The engine is kept for the next setDataSource; release() destroys it. The finally block
		// always clears readiness and, except for non-DRM content, the local server's playback URLs.
		try {

			try {
				// Need to check if player is playing before calling stop.
				if(isPlaying())
				{
					pPlayer.stop();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			pPlayer.close();

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}finally{
			mIsReadyToPlay = false;

			Ncg2LocalWebServer localServer =  mNcgAgent.getLocalWebServer();
			if(mContentType != ContentType.NONE_NCG_DRM  && localServer != null )
			{
				localServer.clearPlaybackUrls();
			}
		}	
	}

	/**
	 * Unlike reset, there is no initialized or error guard, and the engine is destroyed. A new
	 * init is needed before another source can be set.
	 */
	public void release() {

		Log.d("Ncg2Player", "release()");
		mIsReadyToPlay = false;

		try {

			try {
				// Need to check if player is playing before calling stop.
				if(isPlaying())
				{
					pPlayer.stop();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			pPlayer.close();
			pPlayer.destroy();

		} catch (Exception e) {
			e.printStackTrace();
			// The finally block still runs after this return, so the view and callback teardown
			// happens even when close or destroy throws.
			return;
		}finally{

			Ncg2LocalWebServer localServer =  mNcgAgent.getLocalWebServer();
			if(mContentType != ContentType.NONE_NCG_DRM && localServer != null)
			{
				localServer.clearPlaybackUrls();
			}

			mIsInitialized = false;

			surfaceCallback = null;
			// Removes the surface view from the relative layout, then that layout from the player
			// area, so a later init can add them again.
			if (pSurfaceView != null && pSurfaceHolder != null ) {
				mPlayerRelativeLayout.removeView(pSurfaceView);
				mPlayerArea.removeView(mPlayerRelativeLayout);
				pSurfaceHolder.removeCallback(surfaceCallbackHandler);
				pSurfaceView = null;
				pSurfaceHolder = null;
			}
		}

	}

	/**
	 * Width and height are updated by the VO_OSMP_CB_VIDEO_SIZE_CHANGED event.
	 */
	public int getVideoWidth() {
		return this.mVideoWidth;
	}

	public int getVideoHeight() {
		return this.mVideoHeight;
	}
	
	public int getCurrentPosition() {

		// The engine's position is cast to int milliseconds.
		int nPlayPos = (int) pPlayer.getPosition();

		Log.d("Ncg2Player", "getCurrentPosition() :" + nPlayPos);

		return nPlayPos;
	}

	public int getDuration() {

		// Returns 0 until a successful OPEN_FINISHED sets mIsReadyToPlay.
		if (!mIsReadyToPlay) {
			return 0;
		}

		if (pPlayer == null) {
			throw new IllegalStateException("Player object isn't created");
		}

		int nDuration = (int) pPlayer.getDuration();

		Log.d("Ncg2Player", "getDuration() :" + nDuration);

		return nDuration;
	}

	@Deprecated
	public void setFullScreen(boolean isFullscreen)   {
		Log.d("Ncg2Player", "setFullScreen()");
		this.mIsFullscreen = isFullscreen;

		// false maps to OriginalContentSize and true to FullScreenWithKeepRatio.
		if(isFullscreen == false){
			setDisplayMode(DisplayMode.OriginalContentSize);
		}
		else{
			setDisplayMode(DisplayMode.FullScreenWithKeepRatio);
		}
	}

	/**
	 * Sizes the surface view, centred in its RelativeLayout, and sets a matching engine zoom mode.
	 * Example with a 1920x1080 screen and 1280x720 video: scale = min(1.5, 1.5) = 1.5, so
	 * FullScreenWithKeepRatio gives 1920x1080 and OriginalContentSizeButNotExceed keeps 1280x720.
	 * With 3840x2160 video the scale is 0.5, so the latter gives 1920x1080.
	 */
	public void setDisplayMode(DisplayMode displayMode){	

		Display display =  ((WindowManager) mActivity
				.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();

		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();

		Log.d("Ncg2Player", String.format("[setDisplayMode] getDefaultDisplay screenWidth=%d screenHeight=%d",
				 mScreenWidth,mScreenHeight));
		
		Log.d("Ncg2Player", String.format("[setDisplayMode] displayMode=%s" ,displayMode));

		mLastDisplayMode = displayMode;
		int _width=0,_height=0;
		float scale =1; 

		// With an unknown video size the screen size is used instead, making the scale 1.
		// FullScreenWithKeepRatio then fills the screen.
		if(mVideoWidth ==0 || mVideoHeight== 0){
			mVideoWidth = getVideoWidth();
			mVideoHeight =getVideoHeight();

			if(mVideoWidth ==0 || mVideoHeight == 0){
				mVideoWidth = mScreenWidth;
				mVideoHeight = mScreenHeight;
			}
		}

		Log.d("Ncg2Player", String.format("[setDisplayMode] getVideoSize videoWidth=%d videoWidth=%d" ,mVideoWidth ,mVideoHeight));

		// The largest factor at which both dimensions still fit the screen.
		scale = Math.min((float)mScreenWidth / mVideoWidth,(float)mScreenHeight / mVideoHeight);
		
		Log.d("Ncg2Player", String.format("[setDisplayMode] scale =%f" ,scale));

		switch(displayMode){
		case OriginalContentSize:{
			mIsFullscreen = false;

			_width =  mVideoWidth;
			_height =mVideoHeight;
			pPlayer.setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_ORIGINAL,null);
			break;
		}

		case FullScreenWithKeepRatio:{
			mIsFullscreen = true;
				
			_width =  (int) (mVideoWidth *scale);
			_height =(int) (mVideoHeight *scale);
			pPlayer.setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_LETTERBOX,null);
			
			break;
		}

		case OriginalContentSizeButNotExceed:{
			mIsFullscreen = false;
				
			if (scale < 1){
				_width =  (int) (mVideoWidth *scale);
				_height =(int) (mVideoHeight *scale);
			}else{
				_width =  mVideoWidth;
				_height =mVideoHeight;
			}
			pPlayer.setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_LETTERBOX,null);
			break;
		}	

		case FitToScreen:{
			mIsFullscreen = true;
			_width = mScreenWidth;
			_height = mScreenHeight;
			pPlayer.setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_FITWINDOW,null);
			break;
		}
		default :
			new RuntimeException("Unrecognized DisplayMode : " + displayMode);
		}

		// The cast holds because init added the view to mPlayerRelativeLayout. After release,
		// pSurfaceView is null.
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)pSurfaceView.getLayoutParams();
		rl.addRule(RelativeLayout.CENTER_IN_PARENT);

		rl.width = _width;
		rl.height = _height;
		
		Log.d("Ncg2Player", String.format("[setDisplayMode] rl.width=%d rl.height=%d" ,rl.width ,rl.height));

		pSurfaceView.setLayoutParams(rl);
	}


	/**
	 * Read by init, so it must be set before init.
	 */
	public void setSecure(boolean sec){		
		this.mIsSecureSurfaceView = sec;
	}

	/**
	 * Read by openPlayer, so it applies to sources opened afterwards.
	 */
	public void setForceAntiMirror(boolean antiMirror){		
		this.mIsForceAntiMirror = antiMirror;
	}

	public boolean isPlaying() {

		Log.d("Ncg2Player", "isPlaying()");
		// Only the PLAYING status counts; paused, stopped or opening all give false.
		VO_OSMP_STATUS status = pPlayer.getPlayerStatus();
		if(status == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING)
			return true;
    	return false ;     	
	}
	
	/**
	 * playSpeed : -50(50%) ~ 100(200%)
	 */
	public int setPlaybackSpeed(int speed) 
	{ 	
        // Clamps the value, then maps it to a rate. For example, -50 gives 0.5, 25 gives 1.25, and
        // 150 is clamped to 100, giving 2.0. Only the audio playback speed is set, and 0 is always
        // returned.
        if (speed < -50) speed = -50;
        else if (speed > 100) speed = 100;

        float playbackspeed = 1 + speed / 100.0f;
        
        pPlayer.setAudioPlaybackSpeed(playbackspeed);

		Log.d("Ncg2Player", "setPlaybackSpeed() Speed : " + playbackspeed);
		
		return 0;
	}
	
	/**
	 * playSpeed : -50(50%) ~ 100(200%)
	 */
	@Deprecated
	public int playSpeedControl(int speed) 
	{				
		return setPlaybackSpeed(speed);
	}

	public void setEarComfortSoundEffect(boolean bOn) {
		
	}
	
	@Deprecated
	public void earComfort(boolean bOn) {
		
	}
	
	/**
	 * Read by openPlayer, so it affects only the next open.
	 */
	public void setSwCodecMode(boolean bOn)
	{
		m_swCodecEnable = bOn;
	}

	/**
	 * Answers every event with ERR_NONE. Listener fields are checked for null before each call.
	 */
	private VOCommonPlayerListener pOnVOCommonPlayerListener = new VOCommonPlayerListener() {

		public VO_OSMP_RETURN_CODE onVOEvent(
				VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID nID, int nParam1,
				int nParam2, Object pValue) {

			Log.d(LOG_TAG, "onVOEvent() - nID" + nID);
			switch (nID) {	
			
				case VO_OSMP_CB_SEEK_COMPLETE:
					if (mNcgPlayerListener.mSeekCompleteListener != null)
						mNcgPlayerListener.mSeekCompleteListener.onSeekComplete(VisualOnNcg2Player.this);
					break;

				case VO_OSMP_CB_VIDEO_RENDER_START:
					if (mNcgPlayerListener.mVideoRenderListener != null)
						mNcgPlayerListener.mVideoRenderListener.onVideoRenderStart(VisualOnNcg2Player.this);
					break;

				// Buffering is reported only as 0 at start and 100 at stop, never as intermediate
				// percentages.
				case VO_OSMP_CB_VIDEO_STOP_BUFFER:
					if(mNcgPlayerListener.mBufferingUpdateListener!= null)
						mNcgPlayerListener.mBufferingUpdateListener.onBufferingUpdate(VisualOnNcg2Player.this,100);
					break;
	
				case VO_OSMP_CB_LICENSE_FAIL:
					callOnError(VisualOnNcg2Player.this,nID.getValue(), 0);
					break;
					
				// An unsupported codec is reported as a status change, not through callOnError.
				case VO_OSMP_CB_CODEC_NOT_SUPPORT: // codec not supported
					if (mNcgPlayerListener.mStatusChangeListener!= null)
						mNcgPlayerListener.mStatusChangeListener.OnStatusChange(VisualOnNcg2Player.this);
					break;
	
				case VO_OSMP_SRC_CB_OPEN_FINISHED:
	
					// nParam1 carries the open result. Success sets mIsReadyToPlay, which
					// getDuration relies on.
					if (nParam1 == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue()) {
	
						Log.d(LOG_TAG, "VisualOnPlayer is opened (async open).");
						mIsReadyToPlay = true;
						if (mNcgPlayerListener.mPreparedListener != null)
							mNcgPlayerListener.mPreparedListener.onPrepared(VisualOnNcg2Player.this);
					} 
					else
					{
						callOnError(VisualOnNcg2Player.this,nParam1, 0);
					}
					
					break;
	
				// source errors pass the event ID value as the error code, as a license failure does
				case VO_OSMP_CB_ERROR:
				case VO_OSMP_SRC_CB_CONNECTION_FAIL:
				case VO_OSMP_SRC_CB_DOWNLOAD_FAIL:
				case VO_OSMP_SRC_CB_DRM_FAIL:
				case VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR:
				case VO_OSMP_SRC_CB_CONNECTION_REJECTED:
				case VO_OSMP_SRC_CB_DRM_NOT_SECURE:
				case VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL:
					callOnError(VisualOnNcg2Player.this,nID.getValue(), 0);
					break;

				case VO_OSMP_CB_VIDEO_START_BUFFER:{
						if (mNcgPlayerListener.mBufferingUpdateListener != null) {
							mNcgPlayerListener.mBufferingUpdateListener.onBufferingUpdate(VisualOnNcg2Player.this,0);
						}
						break;
				}
							
	
				case VO_OSMP_CB_PLAY_COMPLETE:
					if (mNcgPlayerListener.mCompletionListener != null)
						mNcgPlayerListener.mCompletionListener.onCompletion(VisualOnNcg2Player.this);
					break;
	
				// The listener runs before the fields are updated, so inside onVideoSizeChanged
				// getVideoWidth still returns the previous size.
				case VO_OSMP_CB_VIDEO_SIZE_CHANGED:{
					
						if (mNcgPlayerListener.mVideoSizeChangedListener!= null)
							mNcgPlayerListener.mVideoSizeChangedListener.onVideoSizeChanged(VisualOnNcg2Player.this,nParam1,nParam2);
						
						mVideoWidth = nParam1;
						mVideoHeight = nParam2;
						
						Log.d(LOG_TAG, String.format("[onVideoSizeChanged] video size changed, mVideoWidth =%d mVideoHeight=%d" ,mVideoWidth ,mVideoHeight));
						
						break;
				}
				default:
					break;
			}
			
			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		}

		
		// Synchronous events are ignored.
		public VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID nID,
				int nParam1, int nParam2, Object pValue) {

			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		}
	};

	/**
	 * Streams the asset into dataDir/target in 4096-byte chunks. Exceptions are printed, not
	 * thrown.
	 */
	private static void copyAssetToDataDir(Context context, String lib,
			String target) {

		try {

			InputStream in = context.getAssets().open(lib);
			File result = new File(getDataDir(context) + "/" + target);
			// createNewFile does nothing if the file exists; the FileOutputStream then truncates
			// it, so the copy overwrites.
			result.createNewFile();

			FileOutputStream out = new FileOutputStream(result);
			int read;
			byte[] buffer = new byte[4096];
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}

			out.flush();
			out.close();
			in.close();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts from "/data/data/" plus the package name and replaces it with the PackageManager's
	 * dataDir when the lookup succeeds.
	 */
	public static String getDataDir(Context context) {
		PackageManager manager = context.getPackageManager();
		String pkgName = context.getPackageName();
		String dataDir = "/data/data/" + pkgName;
		
		try {
			PackageInfo info = manager.getPackageInfo(pkgName, 0);
			// Returns an absolute path exactly to the package folder.
			dataDir = info.applicationInfo.dataDir;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dataDir;
	}
	
	public static String getNativeLibraryDir(Context context)
	{
		return context.getApplicationContext().getApplicationInfo().nativeLibraryDir;
	}

	/**
	 * True only when Build.MODEL contains the literal substring. On Ice Cream Sandwich and later,
	 * openPlayer then selects the IOMX decoder.
	 */
	private boolean isImxDevice()
	{
		String model = Build.MODEL;
		boolean bIsImxDevice = false;
		if( model.contains("IM-A890") )
		{
			bIsImxDevice = true;
		} 
		return bIsImxDevice;
	}
}
