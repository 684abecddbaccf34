/*
 * Turns playback sources (an HLS playlist URL, a progressive-download URL or a local file path)
 * into local URLs served by the native core's embedded HTTP server. Every add method except
 * addHttpLiveStreamUrlForPlaybackWithoutChecking first resets the playback-ended flag. It then
 * decides whether the source is protected content and sets HDMI notification and screen-recorder
 * detection to match. For URL and file sources it checks the license, and only then asks the core
 * for a local URL, turning an empty result into an exception. One listener object relays native
 * notifications and errors to the app's listener and drops notifications after an HDMI or
 * screen-recorder event has ended playback.
 */
package com.privofen.ncg2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.privofen.ncg.jni.NcgCoreWrapper;
import com.privofen.ncg.jni.OnNcgLocalWebServerListener;

import java.io.IOException;

public class DefaultLocalWebServer implements Ncg2LocalWebServer 
{	
	private Context context;
	private NcgCoreWrapper core;
	/**
	 * Set to true by the listener after an HDMI or screen-recorder notification, or after the
	 * trial-time error; while true, onNotification forwards nothing. It is volatile so a write
	 * from a callback or a posted Runnable is seen by the threads that read it.
	 */
	private volatile boolean playbackEnded;
	private NcgAgentImpl agent = NcgAgentImpl.getInstance();
	private static String TAG = "Ncg2LocalWebServer";
	private Ncg2LocalWebServer.WebServerListener listener;
	private Handler mainHandler;
	
	
	public DefaultLocalWebServer(NcgCoreWrapper core, Context context)
	{
		this.core = core;
		this.context = context;
		// The no-argument Handler binds to the constructing thread's Looper, so the trial-time
		// dialog later posted through it runs on that thread.
		this.mainHandler = new Handler();
		
		// Field initializers, including nativeListener declared further down, run before this
		// body, so the listener registered here is already built; the same object is registered on
		// the core instance and through the static setter.
		this.core.HTTP_SetOnNcgLocalWebServerListener(nativeListener);		
		OnNcgLocalWebServerListener.setOnNcgLocalWebServerListener(nativeListener);
	}
		
	@Override
	public String addHttpLiveStreamUrlForPlayback(String m3u8Url) throws Ncg2InvalidLicenseException, Ncg2Exception
	{		
		// The empty contentID sends the call into the playlist-reading branch of the
		// three-argument overload.
		return addHttpLiveStreamUrlForPlayback(m3u8Url, "", "");
	}
	
	@Override
	public String addHttpLiveStreamUrlForPlayback(String m3u8Url, String contentID, String siteID) throws Ncg2InvalidLicenseException, Ncg2Exception
	{
		this.playbackEnded = false;
		
		// Don't have CID. Retrieve key file path from m3u8 file.
		if(contentID == null || contentID.length() == 0)
		{
			// An IOException while reading the playlist is wrapped in Ncg2Exception, so the core
			// is never asked for a URL when the playlist cannot be read.
			M3U8KeyFileExtractor extractor = new M3U8KeyFileExtractor();
			try
			{
				extractor.doExtract(m3u8Url);
			}
			catch(IOException e)
			{
				e.printStackTrace();
				throw new Ncg2Exception(e);
			}
			
			if(extractor.isNcgContent()) 
			{
				contentID = extractor.getCID(); // must call this function after doExtract()
				// HDMI notification follows the external-display policy for the extracted IDs, and
				// recorder detection follows the agent's global flag; unlike the progressive and
				// local-file paths, no license check runs here before the core is called.
				updateHdmiForContent(contentID, extractor.getSiteID());
				ScreenRecorderDetector.enableScreenRecorderDetecting(NcgAgentImpl.getInstance().screenRecorderDetectEnabled);
			}
			else
			{
				// Unprotected streams switch both features off, so the singleton settings left by
				// an earlier protected item do not remain in force.
				HdmiMonitor.getInstance().setNotifyOnHdmi(false);
				ScreenRecorderDetector.enableScreenRecorderDetecting(false);
			}			
		}
		else
		{
			// With a caller-supplied contentID the playlist is not read at all, and siteID is used
			// exactly as given.
			updateHdmiForContent(contentID, siteID);
			ScreenRecorderDetector.enableScreenRecorderDetecting(NcgAgentImpl.getInstance().screenRecorderDetectEnabled);
		}
		
		// A null or empty result from the core means failure; the core's last error message
		// becomes the exception text.
		String localUrl = this.core.HTTP_AddHttpLiveStreamUrlForPlayback(m3u8Url);
		if(localUrl == null || localUrl.length() == 0)
		{
			throw new Ncg2Exception(core.getLastErrorMsg());
		}
		return localUrl;
	}
	
	@Override
	public String addHttpLiveStreamUrlForPlaybackWithoutChecking(String m3u8Url) throws Ncg2InvalidLicenseException, Ncg2Exception
	{
		// Skips the flag reset and the HDMI, recorder and license setup of the checked overload;
		// only the core call and the mapping of failures remain.
		String localUrl = this.core.HTTP_AddHttpLiveStreamUrlForPlayback(m3u8Url);
		if(localUrl == null || localUrl.length() == 0)
		{
			String errMsg = core.getLastErrorMsg();
			// error code 1001 marks a network failure
			if(errMsg.indexOf("1001") != -1)
				throw new Ncg2HttpException(m3u8Url, errMsg, -1);
			else
				throw new Ncg2Exception(errMsg);
		}
		return localUrl;
	}
	
	@Override
	public String addProgressiveDownloadUrlForPlayback(String progressiveDownloadUrl) throws Ncg2InvalidLicenseException, Ncg2HttpException, Ncg2Exception
	{
		// Null cid and sid make validateLicense look the license up by path rather than by IDs.
		return addProgressiveDownloadUrlForPlaybackByCID(progressiveDownloadUrl, null, null);
	}
	
	@Override
	public String addProgressiveDownloadUrlForPlaybackByCID(String progressiveDownloadUrl, String cid, String sid) throws Ncg2InvalidLicenseException, Ncg2HttpException, Ncg2Exception
	{
		this.playbackEnded = false;
		
		// The header read for HDMI comes first, then license validation, which can throw before
		// recorder detection is enabled and before the core ever sees the URL.
		if(agent.isNcgContent(progressiveDownloadUrl))
		{			
			updateHdmiForUrl(progressiveDownloadUrl);			
			validateLicense(progressiveDownloadUrl, cid, sid);
			ScreenRecorderDetector.enableScreenRecorderDetecting(NcgAgentImpl.getInstance().screenRecorderDetectEnabled);
		}
		else 
		{
			HdmiMonitor.getInstance().setNotifyOnHdmi(false);
			ScreenRecorderDetector.enableScreenRecorderDetecting(false);
		}
				
		// The core receives cid and sid unchanged, including nulls from the one-argument overload.
		String url = this.core.HTTP_AddProgressiveDownloadUrlForPlayback(progressiveDownloadUrl, cid, sid);
		
		if(url == null || url.length() == 0)
		{
			String errMsg = core.getLastErrorMsg();
			// error code 1001 marks a network failure
			if(errMsg.indexOf("1001") != -1)
				throw new Ncg2HttpException(progressiveDownloadUrl, errMsg, -1);
			else
				throw new Ncg2Exception(errMsg);
		}
		return url;
	}
	
	@Override
	public String addLocalFilePathForPlayback(String filePath, long contentSize) throws Ncg2InvalidLicenseException, Ncg2Exception
	{
		return addLocalFilePathForPlaybackByCID(filePath, null, null, "", contentSize);
	}
	
	@Override
	public String addLocalFilePathForPlaybackByCID(String filePath, String cid, String sid, long contentSize) throws Ncg2InvalidLicenseException, Ncg2Exception
	{			
		// Forwards with an empty remoteUrlForDnp.
		return addLocalFilePathForPlaybackByCID(filePath, cid, sid, "", contentSize);		
	}
	
	@Override
	public String addLocalFilePathForPlayback(String filePath, String remoteUrlForDnp, long contentSize) throws Ncg2InvalidLicenseException, Ncg2Exception
	{
		return addLocalFilePathForPlaybackByCID(filePath, null, null, remoteUrlForDnp, contentSize);
	}
	
	@Override
	public String addLocalFilePathForPlaybackByCID(String filePath, String cid, String sid, String remoteUrlForDnp, long contentSize) throws Ncg2InvalidLicenseException, Ncg2Exception
	{
		this.playbackEnded = false;
		
		// Same protected/unprotected setup as the progressive path; any license exception stops
		// the call before the core receives the path.
		if(agent.isNcgContent(filePath))
		{
			updateHdmiForUrl(filePath);
			validateLicense(filePath, cid, sid);
			ScreenRecorderDetector.enableScreenRecorderDetecting(NcgAgentImpl.getInstance().screenRecorderDetectEnabled);
		}
		else 
		{
			HdmiMonitor.getInstance().setNotifyOnHdmi(false);
			ScreenRecorderDetector.enableScreenRecorderDetecting(false);
		}
		
		// Unlike the progressive path, every failure here becomes a plain Ncg2Exception; the error
		// text is not searched for "1001".
		String url = core.HTTP_AddLocalContentPathForPlayback(filePath, cid, sid, remoteUrlForDnp, contentSize);
		
		if(url == null || url.length() == 0)
		{
			throw new Ncg2Exception(core.getLastErrorMsg());
		}
		return url;
	}
	
	/**
	 * Looks up by IDs only when both cid and sid are non-null; if either is null it falls back to
	 * the path. It returns normally only for ValidLicense, and every other result throws. The
	 * header is read only on failure, to supply the content ID for the license exception.
	 */
	private void validateLicense(String contentPath, String cid, String sid) throws Ncg2HttpException, Ncg2Exception
	{
		Ncg2Agent.LicenseValidation validation;
		if(cid != null && sid != null)
			validation = agent.checkLicenseValidByCID(cid, sid);
		else 
			validation = agent.checkLicenseValid(contentPath);
					
		if(validation != Ncg2Agent.LicenseValidation.ValidLicense)
		{
			Ncg2Agent.HeaderInformation header = null;
			header = agent.getHeaderInfo(contentPath);
			
			// The four license-state values and the default case all produce
			// Ncg2InvalidLicenseException carrying the validation name; time, rooting, display,
			// app-ID, offline and recorder results each map to their own exception type.
			switch(validation)
			{
			
			case ExpiredLicense:
			case ExceededPlayCount:
			case BeforeStartDate:
			case NotExistLicense:
				throw new Ncg2InvalidLicenseException("Invalid License : " + validation.name(), -1, header.contentID, contentPath, validation.name());
			case OfflineStatusTooLong:
				throw new Ncg2DeviceTimeIsNotSyncedByOnline();
			case DeviceTimeModified:
				throw new Ncg2DeviceTimeModifiedException();
			case RootedDeviceDisallowed:
				throw new Ncg2DetectedRootingDeviceException();
			case ExternalDeviceDisallowed:
				throw new Ncg2DetectedExternalDisplayException();
			case NotAuthorizedAppID:
				throw new Ncg2NotAuthorizedAppID();
			case OfflineNotSupported:
				throw new Ncg2OfflineNotSupportedException();
			case ScreenRecorderDetected:
				throw new Ncg2DetectedScreenRecorder();
			default:
				throw new Ncg2InvalidLicenseException("Invalid License : " + validation.name(), -1, header.contentID, contentPath, validation.name());
			}
		}
	}

	@Override
	public void clearPlaybackUrls() 
	{
		// Also called by the listener after an HDMI or screen-recorder notification and after the
		// trial-time error, so playing URLs stop being served.
		core.HTTP_ClearPlaybackUrls();
	}

	@Override
	public void setWebServerListener(Ncg2LocalWebServer.WebServerListener listener)
	{
		this.listener = listener;
		// HdmiMonitor 의 리스너도 함께 설정함.
		HdmiMonitor.getInstance().setListener(nativeListener);
	}
	
	public void startHttpServer()
	{
		// Tries up to ten consecutive ports starting at 9058 plus the current millisecond
		// remainder, giving a start between 9058 and 10057; for example, a clock ending in 437
		// tries 9495 through 9504.
		int tryCount = 10;
		int firstPort = 9058 + (int) (System.currentTimeMillis() % 1000);
		int port = firstPort;
				
		int ret = 0;
		while(tryCount-- > 0)
		{
			// The path handed to the server is the app-private files directory.
			String sdcardPath = this.context.getFilesDir().getAbsolutePath();			
			// A zero return means the server started; any other value is an error code, and the
			// loop moves on to the next port.
			ret = this.core.HTTP_Start(String.format("%d", port), sdcardPath);
			if(ret == 0) 
			{
				Log.d(TAG, "HTTP started on [" + port + "], port:" + this.core.HTTP_GetPort());
				break;
			}
			port++;
		}
		
		// ret holds only the code from the last attempt, which is reported in hex in the
		// RuntimeException.
		if(ret != 0)
		{
			Log.e(TAG, "NCG_HTTP_Start() ErrorCode : " + Integer.toHexString(ret));
			throw new RuntimeException("Failed to start HTTP Web Server.\nErrorCode:" + Integer.toHexString(ret));  
		}	
	}

	public void stopHttpServer()
	{
		core.HTTP_Stop();		
	}

	@Override
	public void setCookieChecking(boolean enable)
	{
		core.HTTP_SetCookieChecking(enable);
	}

	@Override
	public void setCustomCookie(String cookie)
	{
		core.setCustomCookie(cookie);
	}

	@Override
	public void setEnableMultipleConnectDetection(boolean enable) 
	{
		core.HTTP_SetMultipleConnectionDeny(enable);
	}

	@Override
	public void setEnableUserAgentChecking(boolean enable) 
	{
		core.HTTP_SetUserAgentChecking(enable);
	}	
	
	private void updateHdmiForUrl(String url) throws Ncg2Exception
	{
		Ncg2Agent.HeaderInformation headerInfo = agent.getHeaderInfo(url);
		updateHdmiForContent(headerInfo.contentID, headerInfo.siteID);
	}
	
	private void updateHdmiForContent(String cid, String sid) throws Ncg2Exception
	{
		if (agent.isExternalDisplayBlocked(cid, sid))
			HdmiMonitor.getInstance().setNotifyOnHdmi(true);
		else
			HdmiMonitor.getInstance().setNotifyOnHdmi(false);
	}
	
	@SuppressLint("DefaultLocale")
	private OnNcgLocalWebServerListener nativeListener = new OnNcgLocalWebServerListener()
	{		
		@Override
		public void onNotification(int resultCode, String resultMsg)
		{
			// Once playback has ended, notifications are swallowed until an add method resets the
			// flag.
			if(playbackEnded) return;

			if(listener != null)
			{
				// The app's listener sees the HDMI or recorder notification before the URLs are
				// cleared.
				listener.onNotification(resultCode, resultMsg);
			}
			// HDMI and screen-recorder notifications end the playback
			if (resultCode == Ncg2LocalWebServer.WebServerListener.LWS_NOTIFY_HDMI_DETECTED || resultCode == Ncg2LocalWebServer.WebServerListener.LWS_NOTIFY_SCREEN_RECORDER_DETECTED)
			{
				playbackEnded = true;
				clearPlaybackUrls();
			}
		}
		
		@Override
		public void onError(int errorCode, String errorMessage)
		{
			// 'Exceeded time with trial SDK' error handling
			if(errorCode == 10012)
			{
				// The dialog is built on the handler's thread, and the clearing and flag-setting
				// inside the Runnable happen after onError has returned; the app listener's
				// onError below is called first either way.
				mainHandler.post(new Runnable()
				{									
					@Override
					public void run()
					{
						String msg = "Cannot play content longer than limited minutes with tiral SDK.";
						
						AlertDialog.Builder  builder = new AlertDialog.Builder(DefaultLocalWebServer.this.context);
						builder.setCancelable(true);
						builder.setTitle("NCG DRM SDK");
						builder.setMessage(msg);
												
						builder.setNegativeButton("OK",
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id)
									{
										dialog.dismiss();
									}
								});
						builder.show();
						
						DefaultLocalWebServer.this.clearPlaybackUrls();
						DefaultLocalWebServer.this.playbackEnded = true;
					}
				});
			}
			
			// The error is passed to the agent's exception listener only when a web server
			// listener is set.
			if(listener != null)
			{
				listener.onError(errorCode, errorMessage);
				String exeptionText = String.format("[Webserver onError] ErrorCode : [%d]\nErrorMsg : [%s]\n", errorCode, errorMessage); 
				Exception e = new Exception(exeptionText);
				if(agent.exceptionListener != null) agent.exceptionListener.logException(e);
			}
		}
		
		@Override
		public boolean onCheckPlayerStatus(String url)
		{
			// Playback is reported as OK for any state other than Fail; with no listener set, the
			// answer is false.
			if(listener != null)
			{	
				if(listener.onCheckPlayerStatus(url) == Ncg2LocalWebServer.WebServerListener.PlayerState.Fail)
					return false;  
				else								  
					return true;   
			}
			else
			{
				return false;
			}
		}
	};
	
	/**
	 * Sends an externally raised notification through the same path as native ones, so the ended
	 * flag, forwarding and clearing all apply.
	 */
	public void notifyListener(int resultCode, String resultMsg)
	{
		if(nativeListener != null)
		{
			nativeListener.onNotification(resultCode, resultMsg);
		}
	}

	@Override
	public boolean isHdmiDetecting()
	{
		// Returns the HdmiMonitor notify setting that the add methods set for each source.
		return HdmiMonitor.getInstance().isNotifyOnHdmi();
	}
}
