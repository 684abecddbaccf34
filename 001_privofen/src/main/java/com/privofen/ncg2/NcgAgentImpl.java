/*
 * Wraps a native licensing core (NcgCoreWrapper) behind a process-wide singleton agent. The agent
 * checks license validity, acquires and removes licenses, reads protected files and decrypts CENC
 * samples. init() loads the native libraries and settles a device ID, then initializes the core
 * against a license database directory and starts a local web server. It then launches a
 * background secure-time task, and when that task finishes it schedules a timer that writes the
 * secure time to a file every minute. Every other call goes through the shared core and turns its
 * integer status codes into SDK exceptions, which are also passed to an optional exception
 * listener. Nearly every call needs init() to have created the core; otherwise it throws
 * IllegalStateException.
 */
package com.privofen.ncg2;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.privofen.ncg.jni.HttpRequestJniCallback;
import com.privofen.ncg.jni.NcgNativeBridge;
import com.privofen.ncg.jni.Ncg2CoreErrorCode;
import com.privofen.ncg.jni.NcgCoreWrapper;
import com.privofen.ncg.jni.NcgSdkHelperCallback;
import com.privofen.ncg.jni.Util;
import com.privofen.ncg2.util.ExternalDisplayDetector;
import com.privofen.ncg2.a.LogCatProcess;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

// NCG2 SDK 구현 클래스
@SuppressLint("DefaultLocale")
class NcgAgentImpl extends Ncg2Agent {
	/**
	 * Used as both the connect and the read timeout for the DH license POST and for the ranged
	 * header fetch in fetchHeaderBytes.
	 */
	private static final int HTTP_TIMEOUT_MS = 3000;
	private static final String LOG_TAG = "NCG_Agent";
	/**
	 * Printed by logSdkVersion at every init and sent to the exception listener once the
	 * secure-time task finishes.
	 */
	private static final String SDK_VERSION = "20180403";

	private static final String LICENSE_MANAGER_URL = "http://license.example/ri/licenseManager.do";

	private static final String SERIAL_AUTH_URL = "http://auth.example/side/serialauth.do";

	/**
	 * A compile-time false constant, so the covault-appsec load branch in init never runs.
	 */
	private static final boolean USE_COVAULT = false;

	/**
	 * Only init assigns the core, and release never sets it back to null. The many null checks
	 * therefore only catch the case where init has never run.
	 */
	private NcgCoreWrapper core = null;
	/**
	 * Caches, per acquisition URL, the secure channel name ("PKI" or "DH") settled on the first
	 * acquisition. Entries are added but never removed or changed. Example: if a new URL gets
	 * 0xF0002004 from PKI, the call falls back to DH and stores "DH", so every later call for that
	 * URL goes straight to DH.
	 */
	private Map<String, String> acquisitionMethods = new HashMap<>();
	private String deviceId;
	private Context context;
	/**
	 * Holds the message attribute of the last DH response parsed by DhLicenseAcquirer.postRequest.
	 * It is quoted in DH acquisition errors and in checkLicenseByCid failure text.
	 */
	private String lastDhMessage = "";
	private boolean logEnabled = true;
	/**
	 * Set true only at the end of a successful init and back to false in release. It gates the
	 * whole teardown in release and the early return in SecureTimeTask.
	 */
	private boolean initialized;
	/**
	 * True from SecureTimeTask.onPreExecute until the task ends. While it is true, release stops
	 * the web server but skips core.clear().
	 */
	private boolean initializing = false;
	boolean screenRecorderDetectEnabled = true;
	/**
	 * Copied from the offline policy at each init and passed unchanged to
	 * initSecureTimeAndCheckAppID.
	 */
	private int executionLimit = 0;
	private NcgSdkHelperCallback helperCallback = new NcgSdkHelperCallback();
	Ncg2Agent.NcgExceptionalEventListener exceptionListener;
	/**
	 * Path of the file most recently opened through any NcgFileImpl. prepare and applyLicense read
	 * this shared value rather than their own path, so opening a second file changes what the
	 * first one uses afterwards.
	 */
	private String ncgFilePath;
	private Ncg2Agent.OfflineSupportPolicy offlinePolicy;

	private NcgAgentImpl() {
		initialized = false;
	}

	/**
	 * Created eagerly when the class loads; getInstance always returns this one object.
	 */
	private static NcgAgentImpl INSTANCE = new NcgAgentImpl();

	public static NcgAgentImpl getInstance() {
		return INSTANCE;
	}

	private void logSdkVersion() {
		Log.e(LOG_TAG, "-----------------------------------------------------");
		Log.e(LOG_TAG, "NCG_SDK_JAR_VERSION : " + SDK_VERSION);
		Log.e(LOG_TAG, "-----------------------------------------------------");
	}

	@Override
	public void init(Context context, Ncg2Agent.OfflineSupportPolicy offlineSupportPolicy)
			throws Ncg2ReadPhoneStateException, Ncg2ModifiedDBFileInoException, Ncg2Exception {

		// The shorter init overloads all delegate here with deviceID null, roDBPath null and
		// isFirstCallAfterBoot true.
		init(context, offlineSupportPolicy, null, null, true);
	}

	@Override
	public void init(Context context, Ncg2Agent.OfflineSupportPolicy offlineSupportPolicy, String deviceID)
			throws Ncg2ReadPhoneStateException, Ncg2ModifiedDBFileInoException, Ncg2Exception {
		init(context, offlineSupportPolicy, deviceID, null, true);
	}

	@Override
	public void init(Context context, Ncg2Agent.OfflineSupportPolicy offlineSupportPolicy, String deviceID, String roDBPath)
			throws Ncg2ReadPhoneStateException, Ncg2ModifiedDBFileInoException, Ncg2Exception {

		init(context, offlineSupportPolicy, deviceID, roDBPath, true);
	}

	/**
	 * Runs in this order: validate, device ID, native core init, emulator check, local web server,
	 * logging flags, then the async secure-time task. Only SecurityException, Ncg2Exception
	 * subclasses and other exceptions inside the try are reported to the listener before being
	 * rethrown. HdmiMonitor starts only if the whole try completes.
	 */
	@Override
	@SuppressLint("NewApi")
	public void init(Context context, Ncg2Agent.OfflineSupportPolicy offlineSupportPolicy, String deviceID, String roDBPath, boolean isFirstCallAfterBoot)
			throws Ncg2ReadPhoneStateException, Ncg2ModifiedDBFileInoException, Ncg2FatalException, Ncg2Exception {

		logInfo("init() ++");

		// Checked before any state changes, so a bad call leaves an earlier initialization
		// untouched.
		if (context == null || offlineSupportPolicy == null)
			throw new Ncg2Exception("Invalid Parameter : context == null || policy == null");

		// Runs outside the try, so a failure here is neither reported to the listener nor wrapped.
		ScreenRecorderDetector.getInstance().init(context);

		// Read before the try, so it changes even if init later fails.
		executionLimit = offlineSupportPolicy.getCountOfExecutionLimit();

		logSdkVersion();

		try {

			// Clears the LogCatProcess PID left over from a previous run only when the caller says
			// this is the first call after boot.
			if (isFirstCallAfterBoot)
			{
				LogCatProcess.clearPreviousPid(context);
			}

			this.deviceId = deviceID;
			this.context = context;

			// isLoaded is never set to true, so each library is always attempted. Util.loadLibrary
			// is tried first, and System.loadLibrary is the fallback when it returns false.
			// sqlcipher is loaded before NCG2_JNI.
			boolean isLoaded = false;
			if (USE_COVAULT) {
				if (!isLoaded && !Util.loadLibrary(context, "covault-appsec")) {
					System.loadLibrary("covault-appsec");
				}
			}
			if (!isLoaded && !Util.loadLibrary(context, "sqlcipher")) {
				logInfo("Failed load sqlcipher");
				System.loadLibrary("sqlcipher");
			}
			if (!isLoaded && !Util.loadLibrary(context, "NCG2_JNI")) {
				logInfo("Failed load sqlcipher_android");
				System.loadLibrary("NCG2_JNI");
			}

			Log.d(LOG_TAG, "[Ncg2Agent.init] DeviceID : " + this.deviceId);

			String hddDeviceId = "";
			String deviceModel = "";
			// Method 1, the default: reconcile the caller's ID with the one DeviceManager has
			// stored. hddDeviceId is always the directly read ID and is passed to core.init as a
			// second identifier.
			if (this.useDeviceManager) {
				Log.d(LOG_TAG, "[Ncg2Agent.init] get device id by method1");
				DeviceManager deviceManager = new DeviceManager(context);
				hddDeviceId = deviceManager.getDeviceIdDirectly();
				try {

					// With no caller ID the stored or generated ID is used. With a caller ID, an
					// already stored ID still wins; otherwise the caller's ID is stored.
					if (this.deviceId == null) // null로 들어왔을때
					{
						this.deviceId = deviceManager.getDeviceID();

					} else {

						if (deviceManager.isDeviceIdStored()) {
							this.deviceId = deviceManager.getDeviceID();
						} else {
							deviceManager.storeDeviceID(this.deviceId);
						}

					}

				} catch (CipherException e) {
					// If the encrypted store fails, the caller's ID (or the directly read one) is
					// saved unencrypted instead.
					if (deviceID != null) // 외부에서 받은값
						this.deviceId = deviceID;
					else
					{
						this.deviceId = deviceManager.getDeviceIdDirectly();
					}

					// 단말ID를 암호화 없이 저장.
					deviceManager.storeDeviceIDWithoutEncrypt(this.deviceId);
				}

				// Final length rule: an ID of exactly 36 characters is kept. Otherwise a
				// caller-supplied ID replaces it when they differ, and with no caller ID the
				// directly read ID replaces it. Example: stored "xyz" and caller "abc" gives
				// deviceId "abc", saved unencrypted.
				if (!(deviceID == null)) {
					if (this.deviceId.length() != 36 && deviceID.compareTo(this.deviceId) != 0) {
						this.deviceId = deviceID;
						deviceManager.storeDeviceIDWithoutEncrypt(this.deviceId);
					}
				} else // deviceID 외부에서 null인 경우
				{
					if (this.deviceId.length() != 36) {
						this.deviceId = deviceManager.getDeviceIdDirectly();
						deviceManager.storeDeviceIDWithoutEncrypt(this.deviceId);
					}

				} // end of if deviceId가 인자값으로 들어왔는지에 따른 현재 deviceID 유효성 검사

				deviceModel = deviceManager.getDeviceModel();

			} else {
				// Method 2, chosen by enableDirectlyDeviceID: nothing is persisted. A
				// caller-supplied ID is used as is; otherwise the directly read ID is used.
				Log.d(LOG_TAG, "[Ncg2Agent.init] get device id by method2");
				DeviceManagerEx deviceManagerEx = new DeviceManagerEx(context);
				hddDeviceId = deviceManagerEx.getDeviceIdDirectly();
				if (this.deviceId == null)
					this.deviceId = deviceManagerEx.getDeviceIdDirectly();
				deviceModel = deviceManagerEx.getDeviceModel();

			}

			// The license database directory defaults to the app's internal files directory.
			if (roDBPath == null) {
				roDBPath = context.getFilesDir().getAbsolutePath();
			}

			int ret = 0;
			// The wrapper is built once and reused when init runs again.
			if (this.core == null)
				this.core = new NcgCoreWrapper(new NcgNativeBridge());
			// A callback set through setHttpRequestCallback before init is handed to the core
			// here, because the core did not exist when it was set.
			if (this.httpCallback != null) {
				this.core.setHttpRequestJniCallback(httpCallback);
			}

			{
				// NcgCoreWrapper 전용 콜백 설정
				core.setNcgSdkHelperCallback(helperCallback);
			}
			logInfo("[Ncg2Agent.init] DeviceID: " + this.deviceId);
			// A nonzero return aborts init before the web server, timer or initialized flag are
			// touched.
			ret = core.init(this.deviceId, hddDeviceId, deviceModel, roDBPath);
			if (ret != 0) {

				// Two specific codes map to dedicated exceptions. Any other code becomes a
				// RuntimeException carrying the hex code, which the generic catch below rethrows
				// as Ncg2Exception.
				if (ret == -268434335) {
					throw new Ncg2ModifiedDBFileInoException();
				} else if (ret == -268434331) {
					throw new Ncg2CorruptRODBException();
				}

				RuntimeException exception = new RuntimeException("Failed to initialize NCG Library.\nErrorCode:" + Integer.toHexString(ret) + "\nErrorMsg : "
						+ Ncg2CoreErrorCode.getErrorMsgFromErrCode(ret));
				if (this.exceptionListener != null) {
					this.exceptionListener.logException(exception);
				}
				throw exception;
			}

			// 에뮬레이터인 경우
			if (isVirtualMachine()) {
				// 예외처리
				throw new Ncg2FatalException("Virtural machine has been dectected!");
			}

			// The model is matched by substring against a fixed list; a match switches the core's
			// HTTP layer into its low-performance mode.
			if (isLowPerformanceDevice(deviceModel)) {
				core.HTTP_SetLowPerfermenceDevice(true);
			}

			// The server is built only after core.init succeeds, because it is given the core
			// itself.
			localWebServer = new DefaultLocalWebServer(this.core, context);
			localWebServer.startHttpServer();

			// Logging is switched on at every init, overriding any earlier disableLog.
			enableLog();
			this.core.enableParsedXMLLog(0);

			this.core.enableSeucreDeviceID(0);

			// offlinePolicy and initialized must both be set before the task starts.
			// updateSecureTime reads the policy, and the task returns early while initialized is
			// false.
			this.offlinePolicy = offlineSupportPolicy;
			initialized = true;

			// A new task is created only when no earlier one is still held. onInitFinished clears
			// initTask only when it also creates the write timer, and release discards that timer,
			// so init after release starts a fresh task.
			if (this.initTask == null) {
				this.initTask = new SecureTimeTask();
				// From Honeycomb on, executeOnExecutor puts the task on the thread pool instead of
				// the default serial executor.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					this.initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					this.initTask.execute();
				}

			}

			logInfo("NCG_Init() --");

		} catch (SecurityException e) {
			// A SecurityException from any step above, such as reading device identifiers, is
			// reported as Ncg2ReadPhoneStateException.
			if (this.exceptionListener != null) {
				this.exceptionListener.logException(e);
			}
			throw new Ncg2ReadPhoneStateException();
		} catch (Ncg2Exception e) {
			// SDK exceptions, including the dedicated core-init ones above, are passed through
			// unchanged after logging.
			if (this.exceptionListener != null) {
				this.exceptionListener.logException(e);
			}
			throw e;
		} catch (Exception e) {
			// Any other failure, including the RuntimeException for unknown core-init codes, is
			// rewrapped with its message.
			if (this.exceptionListener != null) {
				this.exceptionListener.logException(e);
			}
			throw new Ncg2Exception("[NCG2SDK] init() : unknown error : " + e.getMessage());
		}

		HdmiMonitor.getInstance().start(context);

	}

	/**
	 * Returns true when the model string contains any listed entry. Example: "IM-A870K" matches
	 * the first entry.
	 */
	private boolean isLowPerformanceDevice(String deviceModel) {
		boolean r = false;

		String list[] = { "IM-A870", "IM-A830" };

		for (int idx = 0; idx < list.length; ++idx) {
			if (deviceModel.contains(list[idx])) {
				r = true;
				break;
			}
		}

		return r;
	}

	private SecureTimeTask initTask;

	/**
	 * Holds the first bytes of a URL fetched with a Range request. url is the cache key used by
	 * isNcgSource, length is the count actually read, and totalSize comes from Content-Range.
	 */
	public class PartialResponse {
		String url = "";
		byte[] data = new byte[2048];
		int length;
		long totalSize;
	}

	/**
	 * Runs updateSecureTime off the calling thread and records start and end in the initializing
	 * flag. Any failure is only printed and logged, so init never sees it.
	 */
	private class SecureTimeTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			try {
				// Skips the core call if release has already cleared initialized.
				if (NcgAgentImpl.this.initialized == false)
					return null;
				NcgAgentImpl.this.updateSecureTime();

			} catch (Ncg2Exception e) {
				e.printStackTrace();
				Log.e(LOG_TAG, "initSecureTimeAndCheckAppID() Fail!");
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(LOG_TAG, "initSecureTimeAndCheckAppID() Fail!");
			} finally {

				// Runs whatever the outcome, so a failed secure-time update still clears the flag
				// that blocks core.clear() in release.
				NcgAgentImpl.this.initializing = false;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onInitFinished(result);
			super.onPostExecute(result);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Set on the calling thread before the background work starts, so a release issued
			// right after init already skips core.clear().
			NcgAgentImpl.this.initializing = true;

		}
	}

	/**
	 * Runs from onPostExecute. The first time, and again after release, it starts a timer that
	 * writes the secure time to a file. Period: 1 * 60 = 60, then * 1000 = 60000 ms, so the first
	 * write comes after one minute and then every minute.
	 */
	private void onInitFinished(Void result) {
		if (NcgAgentImpl.this.secureTimeWriteTask == null) {
			NcgAgentImpl.this.secureTimeWriteTask = new TimerTask() {
				public void run() {
					NcgAgentImpl.this.core.writeSecureTimeToFile();
				}
			};
			NcgAgentImpl.this.writeTimer = new Timer();
			int period = 1 * 60;
			period *= 1000;
			NcgAgentImpl.this.writeTimer.schedule(NcgAgentImpl.this.secureTimeWriteTask, period, period);
			NcgAgentImpl.this.initTask = null;
		}

		if (this.exceptionListener != null) {
			this.exceptionListener.log("NCG SDK Initialized : " + this.context.getPackageName());
			this.exceptionListener.log("NCG SDK Version : " + SDK_VERSION);
		}
		NcgAgentImpl.this.initializing = false;
	}

	@Override
	public void updateSecureTime() throws Ncg2DeviceTimeModifiedException, Ncg2OfflineNotSupportedException, Ncg2NotAuthorizedAppID, Ncg2Exception {

		// The policy code, execution limit, package name and license manager URL are all passed to
		// the core in one call.
		int offlineSupport = offlinePolicy.getPolicyCode();
		int ret = core.initSecureTimeAndCheckAppID(context.getPackageName(), offlineSupport, executionLimit, LICENSE_MANAGER_URL, httpCallback);

		switch (ret) {
		case 0:
			break;
		// Both codes mean the device clock was modified; the same first code is reported as
		// DeviceTimeModified by checkLicenseByCid.
		case -268433663:
		case -268434362:
			throw new Ncg2DeviceTimeModifiedException();
		case -268433664:
			throw new Ncg2OfflineNotSupportedException();
		case -268433662:
			throw new Ncg2NotAuthorizedAppID();
		default:
			// Raise an exception.
			throw new Ncg2Exception("initSecureClock() failed!" + Ncg2CoreErrorCode.getErrorMsgFromErrCode(ret), ret);
		}

	}

	@Override
	public void release() {
		logInfo("NCG_Clear() ++");

		// Tearing down the core while the secure-time task may still be using it is avoided by
		// skipping only core.clear(). The rest of the teardown still runs.
		boolean skipClear = false;

		if (this.initializing)
			skipClear = true;

		// Nothing core-related is touched unless init completed. The order is web server, core,
		// HDMI monitor, flags, timer, then CENC state.
		if (this.initialized) {
			if (this.localWebServer != null)
				this.localWebServer.stopHttpServer();

			if (this.core != null && !skipClear)
				this.core.clear();

			logInfo("NCG_Clear() --");
			try {
				HdmiMonitor.getInstance().stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.initialized = false;

			// Nulling the task as well lets the next onInitFinished build a new timer.
			if (this.writeTimer != null) {
				this.writeTimer.cancel();
				writeTimer = null;
				this.secureTimeWriteTask = null;
			}

			this.cencDecryptor.clearCencDecrypt();
		}

		// Runs even when init never completed, matching the detector init that happens before
		// init's try block.
		ScreenRecorderDetector detector = ScreenRecorderDetector.getInstance();
		if (detector != null) {
			detector.release();
		}
	}

	@Override
	public String downloadAndDecryptByNcgSdkPrivateKey(String url) throws Ncg2Exception, Ncg2HttpException {
		// The result string comes back through the one-element array that the core fills.
		if (this.core == null) {
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		String[] refRet = new String[1];
		int rc = core.downloadAndDecryptByNcgSdkPrivateKey(url, this.httpCallback, refRet);

		// This network status code becomes Ncg2HttpException with status -1 and is not sent to the
		// listener. Any other nonzero code becomes an Ncg2Exception carrying the code and is sent
		// to the listener.
		if (rc == 0xF0000108) {
			String errorMsg = Ncg2CoreErrorCode.getErrorMsgFromErrCode(rc);
			throw new Ncg2HttpException(url, "Failed to send a custom request : " + errorMsg, -1);
		}

		if (rc != 0) {

			String errorMsg = Ncg2CoreErrorCode.getErrorMsgFromErrCode(rc);
			Ncg2Exception exception = new Ncg2Exception("Failed to send a custom request : " + errorMsg, rc);
			if (this.exceptionListener != null) {
				this.exceptionListener.logException(exception);
			}
			throw exception;

		}

		return refRet[0];
	}

	@Override
	public String sendCustomChannelRequest(String url, String request) throws Ncg2Exception, Ncg2HttpException {
		if (this.core == null) {
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		String[] refRet = new String[1];
		int rc = core.sendCustomChannelRequest(url, request, this.httpCallback, refRet);

		// On this code the server's own error code and message, plus the raw and plain request and
		// the raw response, are read from the core's last-call getters into the exception.
		if (rc == 0xF0002003) {
			int lastServerErrorCode = core.getLastServerErrorCode();
			String lastServerErrorMsg = core.getLastServerErrorMsg();
			String lastRequestRowData = core.getLastRequestRowData();
			String lastRequestPlainData = core.getLastRequestPlainData();
			String lastResponseRowData = core.getLastResponseRowData();

			String exceptionMsg = String.format("[PKI] Failed to send a custom request. ErrorCode: [%d], ErrorMsg: [%s] ", lastServerErrorCode, lastServerErrorMsg);
			Ncg2ServerResponseErrorException exception = new Ncg2ServerResponseErrorException(exceptionMsg, lastServerErrorCode, lastServerErrorMsg, lastRequestRowData, lastRequestPlainData,
					lastResponseRowData);
			if (this.exceptionListener != null) {
				this.exceptionListener.logException(exception);
			}
			throw exception;
		}

		if (rc == 0xF0000108) {
			String errorMsg = Ncg2CoreErrorCode.getErrorMsgFromErrCode(rc);
			throw new Ncg2HttpException(url, "Failed to send a custom request : " + errorMsg, -1);
		}

		if (rc != 0) {

			String errorMsg = Ncg2CoreErrorCode.getErrorMsgFromErrCode(rc);
			Ncg2Exception exception = new Ncg2Exception("Failed to send a custom request : " + errorMsg, rc);
			if (this.exceptionListener != null) {
				this.exceptionListener.logException(exception);
			}
			throw exception;

		}

		return refRet[0];
	}

	@Override
	public boolean isNcgContent(String filenameOrUrl) throws Ncg2HttpException, Ncg2Exception {
		if (this.core == null) {
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		// A path or URL containing ".m3u8" anywhere, even in a query string, is treated as a
		// playlist. The answer then comes from the key file it references.
		if (filenameOrUrl.indexOf(".m3u8") != -1) {
			M3U8KeyFileExtractor m3u8Key = new M3U8KeyFileExtractor();
			try {
				m3u8Key.doExtract(filenameOrUrl);
			} catch (IOException e) {
				e.printStackTrace();
				throw new Ncg2Exception(e);
			}
			return m3u8Key.isNcgContent();
		}

		else {
			// Other inputs are checked by header: URLs through a cached ranged download, local
			// paths through the core.
			return isNcgSource(filenameOrUrl, Util.isHttp(filenameOrUrl));
		}
	}

	@Override
	public boolean isPallyconFile(String fileOrUrl) throws Ncg2Exception {
		if (this.core == null) {
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}

		// Only a return of 1 counts as true; every other value, including negative error codes,
		// gives false.
		int returnValue = core.isPallyconFile(fileOrUrl);
		if (returnValue == 1) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public boolean checkMethodTypeA(String fileOrUrl) throws Ncg2Exception {
		if (this.core == null) {
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}

		int returnValue = core.checkMethodTypeA(fileOrUrl);
		if (returnValue == 1) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public String readPallyconInternalInfoTypeA() throws Ncg2Exception {
		if (this.core == null) {
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}

		String returnValue = core.readPallyconInternalInfoTypeA();
		// Null and empty results are both normalized to "".
		if (returnValue != null && returnValue.equals("") != true) {
			return returnValue;
		} else {
			return "";
		}
	}

	@Override
	public String readPallyconInfoTypeA() throws Ncg2Exception {
		if (this.core == null) {
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}

		String returnValue = core.readPallyconInfoTypeA();
		if (returnValue != null && returnValue.equals("") != true) {
			return returnValue;
		} else {
			return "";
		}

	}

	@Override
	public String readPallyconInfoTypeB() throws Ncg2Exception {
		if (this.core == null) {
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}

		String returnValue = core.readPallyconInfoTypeB();
		// Newlines are stripped before the emptiness check, so a result of only "\n" also comes
		// back as "".
		if (returnValue != null)
			returnValue = returnValue.replace("\n", "");

		if (returnValue != null && returnValue.equals("") != true) {
			return returnValue;
		} else {
			return "";
		}
	}

	@Override
	public boolean isInitialized() {
		return this.initialized;
	}

	@Override
	public boolean isLicenseValid(String filenameOrUrl) throws Ncg2Exception {
		// Non-protected content returns false without any license lookup. For protected content,
		// only ValidLicense gives true, while exceptions from the checks propagate.
		boolean validity = false;

		boolean isValidSource = false;
		isValidSource = isNcgContent(filenameOrUrl);
		if (!isValidSource)
			return false;
		Ncg2Agent.LicenseValidation result = checkLicenseValid(filenameOrUrl);

		if (result == Ncg2Agent.LicenseValidation.ValidLicense) {
			validity = true;
		}
		return validity;
	}

	@Override
	public void acquireLicenseByCID(String cid, String userId, String orderId, String acquisitionUrl) throws Ncg2ServerResponseErrorException, Ncg2Exception {
		acquireLicenseByCID(cid, userId, "", orderId, acquisitionUrl, false);
	}

	@Override
	public void acquireLicenseByCID(String cid, String userId, String siteId, String orderId, String acquisitionUrl) throws Ncg2ServerResponseErrorException, Ncg2Exception {
		acquireLicenseByCID(cid, userId, siteId, orderId, acquisitionUrl, false);
	}

	/**
	 * The channel comes from the per-URL cache, defaulting to PKI for a new URL. DH posts the
	 * request itself; PKI lets the core download and may fall back to DH. After a success through
	 * DH the secure time is refreshed. Nonzero results are then turned into exceptions by status
	 * code.
	 */
	@Override
	public void acquireLicenseByCID(String cid, String userId, String siteId, String orderId, String acquisitionUrl, boolean isTemporaryOTT) throws Ncg2ServerResponseErrorException,
			Ncg2HttpException, Ncg2Exception {
		if (this.core == null) {
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		int ret = 0;
		String defaultSecureChannel = "PKI";
		boolean isNewAcquisitionUrl = false;

		if (acquisitionMethods.containsKey(acquisitionUrl) == false) {
			// Secure Channel 이 캐싱되어 있지 않은 경우(새로운 URL),
			isNewAcquisitionUrl = true;
			defaultSecureChannel = "PKI";
		} else {
			defaultSecureChannel = acquisitionMethods.get(acquisitionUrl);
		}

		if (defaultSecureChannel.compareTo("DH") == 0) {
			// DH로 설정된 경우 바로 DH 방식으로 라이선스 획득.
			DhLicenseAcquirer acquirer = new DhLicenseAcquirer(cid, userId, orderId, acquisitionUrl, isTemporaryOTT);
			ret = acquirer.acquire();

			if (ret == 0) {
				updateSecureTime();
			}
		}

		else if (defaultSecureChannel.compareTo("PKI") == 0) {
			// 0xF0002004 from the PKI download switches this call to DH. Because
			// defaultSecureChannel becomes "DH", that choice is also what gets cached for a new
			// URL.
			ret = core.downloadLicense(userId, cid, siteId, orderId, this.context.getPackageName(), acquisitionUrl, isTemporaryOTT, this.httpCallback);

			if (ret == 0xF0002004) {
				defaultSecureChannel = "DH";

				DhLicenseAcquirer acquirer = new DhLicenseAcquirer(cid, userId, orderId, acquisitionUrl, isTemporaryOTT);
				ret = acquirer.acquire();

				if (ret == 0) {
					updateSecureTime();
				}
			}
		}

		else {
			RuntimeException runtimeException = new RuntimeException("Unknown secure channel method [" + defaultSecureChannel + "]");
			if (this.exceptionListener != null) {
				this.exceptionListener.logException(runtimeException);
			}
			throw runtimeException;
		}

		// Only a URL seen for the first time is cached, and it is cached whatever the outcome of
		// this attempt.
		if (isNewAcquisitionUrl) {
			acquisitionMethods.put(acquisitionUrl, defaultSecureChannel);
		}

		// Read once after the attempt and quoted in every error message below.
		String lastErrMsg = core.getLastErrorMsg();
		// Network failure: Ncg2HttpException with status -1, not sent to the listener.
		if (ret == 0xF0000108) {
			String errorMsg = String.format("Network error occurred.\nFailed to acquire ncg license.\nErrorMsg: [%s]\nNative Error Msg : [%s]\nAndroid OS Version : [%s]\n",
					Ncg2CoreErrorCode.getErrorMsgFromErrCode(ret), lastErrMsg, Build.VERSION.RELEASE);

			throw new Ncg2HttpException(acquisitionUrl, errorMsg, -1);
		}

		else if (ret == 0xF0002003) {
			// A PKI server rejection: the exception carries the server's code and message and the
			// raw exchange, taken from the core.
			int lastServerErrorCode = core.getLastServerErrorCode();
			String lastServerErrorMsg = core.getLastServerErrorMsg();
			String lastRequestRowData = core.getLastRequestRowData();
			String lastRequestPlainData = core.getLastRequestPlainData();
			String lastResponseRowData = core.getLastResponseRowData();

			String exceptionMsg = String.format(
					"[PKI] Failed to acquire ncg license. ErrorCode: [%d], ErrorMsg: [%s], lastErrorMsg : [%s] \nRequest Data : [%s]\n\nRequest Row Data : [%s]\n\nResponse Row Data : [%s]\n\n",
					lastServerErrorCode, lastServerErrorMsg, lastErrMsg, lastRequestPlainData, lastRequestRowData, lastResponseRowData);
			Ncg2ServerResponseErrorException exception = new Ncg2ServerResponseErrorException(exceptionMsg, lastServerErrorCode, lastServerErrorMsg, lastRequestRowData, lastRequestPlainData,
					lastResponseRowData);
			if (this.exceptionListener != null) {
				this.exceptionListener.logException(exception);
			}
			throw exception;
		} else if (ret == 0xF0002000 || ret == 0xF0002001) {
			// These two codes also include the external storage path. DH's postRequest returns
			// 0xF0002001 on an I/O failure, so DH network errors end up here too.
			String errorMsg = String.format(
					"Failed to acquire ncg license.\nErrorMsg: [%s]\nNative Error Msg : [%s]\nAndroid OS Version : [%s]\nSDCard Path : [%s]\n",
					Ncg2CoreErrorCode.getErrorMsgFromErrCode(ret), lastErrMsg, Build.VERSION.RELEASE, Environment.getExternalStorageDirectory().getAbsolutePath());
			Ncg2Exception exception = new Ncg2Exception(errorMsg);
			if (this.exceptionListener != null) {
				this.exceptionListener.logException(exception);
			}
			throw exception;

		}

		else if (ret != 0) {
			// On the DH channel, a code inside Ncg2ServerResponseErrorException's range is the
			// server's own result, reported with lastDhMessage. Any other nonzero code becomes a
			// generic Ncg2Exception.
			if (defaultSecureChannel.compareTo("DH") == 0 && isDhErrorCode(ret)) {
				Ncg2ServerResponseErrorException exception = new Ncg2ServerResponseErrorException(String.format("[DH] Failed to acquire ncg license. ErrorCode: [%d], ErrorMsg: [%s] ", ret,
						lastDhMessage), ret, lastDhMessage);

				if (this.exceptionListener != null) {
					this.exceptionListener.logException(exception);
				}

				throw exception;
			}

			else {
				String errorMsg = String.format("Failed to acquire ncg license by cid\nErrorMsg : [%s], LastError: [%s]", Ncg2CoreErrorCode.getErrorMsgFromErrCode(ret), lastErrMsg);
				Ncg2Exception exception = new Ncg2Exception(errorMsg, ret);
				if (this.exceptionListener != null) {
					this.exceptionListener.logException(exception);
				}
				throw exception;
			}

		}
	}

	/**
	 * Token acquisition supports only PKI and has no DH fallback. A URL that acquireLicenseByCID
	 * has cached as "DH" makes this call throw a RuntimeException instead.
	 */
	@Override
	public void acquireLicenseByToken(String cid, String userId, String siteId, String token, String acquisitionUrl, boolean isTemporaryOTT) throws Ncg2ServerResponseErrorException, Ncg2HttpException,
			Ncg2Exception {
		if (this.core == null) {
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		int ret = 0;
		String defaultSecureChannel = "PKI";
		boolean isNewAcquisitionUrl = false;

		if (acquisitionMethods.containsKey(acquisitionUrl) == false) {
			// Secure Channel 이 캐싱되어 있지 않은 경우(새로운 URL),
			isNewAcquisitionUrl = true;
			defaultSecureChannel = "PKI";
		} else {
			defaultSecureChannel = acquisitionMethods.get(acquisitionUrl);
		}

		if (defaultSecureChannel.compareTo("PKI") == 0) {
			ret = core.downloadLicenseByToken(userId, cid, siteId, token, this.context.getPackageName(), acquisitionUrl, isTemporaryOTT, this.httpCallback);
		} else {
			RuntimeException runtimeException = new RuntimeException("Unknown secure channel method [" + defaultSecureChannel + "]");
			if (this.exceptionListener != null) {
				this.exceptionListener.logException(runtimeException);
			}
			throw runtimeException;
		}

		if (isNewAcquisitionUrl) {
			acquisitionMethods.put(acquisitionUrl, defaultSecureChannel);
		}

		String lastErrMsg = core.getLastErrorMsg();
		if (ret == 0xF0000108) {
			String errorMsg = String.format("Network error occurred.\nFailed to acquire ncg license.\nErrorMsg: [%s]\nNative Error Msg : [%s]\nAndroid OS Version : [%s]\n",
					Ncg2CoreErrorCode.getErrorMsgFromErrCode(ret), lastErrMsg, Build.VERSION.RELEASE);

			throw new Ncg2HttpException(acquisitionUrl, errorMsg, -1);
		}

		else if (ret == 0xF0002003) {
			int lastServerErrorCode = core.getLastServerErrorCode();
			String lastServerErrorMsg = core.getLastServerErrorMsg();
			String lastRequestRowData = core.getLastRequestRowData();
			String lastRequestPlainData = core.getLastRequestPlainData();
			String lastResponseRowData = core.getLastResponseRowData();

			String exceptionMsg = String.format(
					"[PKI] Failed to acquire ncg license. ErrorCode: [%d], ErrorMsg: [%s], lastErrorMsg : [%s] \nRequest Data : [%s]\n\nRequest Row Data : [%s]\n\nResponse Row Data : [%s]\n\n",
					lastServerErrorCode, lastServerErrorMsg, lastErrMsg, lastRequestPlainData, lastRequestRowData, lastResponseRowData);
			Ncg2ServerResponseErrorException exception = new Ncg2ServerResponseErrorException(exceptionMsg, lastServerErrorCode, lastServerErrorMsg, lastRequestRowData, lastRequestPlainData,
					lastResponseRowData);
			if (this.exceptionListener != null) {
				this.exceptionListener.logException(exception);
			}
			throw exception;
		} else if (ret == 0xF0002000 || ret == 0xF0002001) {
			String errorMsg = String.format(
					"Failed to acquire ncg license.\nErrorMsg: [%s]\nNative Error Msg : [%s]\nAndroid OS Version : [%s]\nSDCard Path : [%s]\n",
					Ncg2CoreErrorCode.getErrorMsgFromErrCode(ret), lastErrMsg, Build.VERSION.RELEASE, Environment.getExternalStorageDirectory().getAbsolutePath());
			Ncg2Exception exception = new Ncg2Exception(errorMsg);
			if (this.exceptionListener != null) {
				this.exceptionListener.logException(exception);
			}
			throw exception;

		}

		else if (ret != 0) {
			if (defaultSecureChannel.compareTo("DH") == 0 && isDhErrorCode(ret)) {
				Ncg2ServerResponseErrorException exception = new Ncg2ServerResponseErrorException(String.format("[DH] Failed to acquire ncg license. ErrorCode: [%d], ErrorMsg: [%s] ", ret,
						lastDhMessage), ret, lastDhMessage);

				if (this.exceptionListener != null) {
					this.exceptionListener.logException(exception);
				}

				throw exception;
			}

			else {
				String errorMsg = String.format("Failed to acquire ncg license by cid\nErrorMsg : [%s], LastError: [%s]", Ncg2CoreErrorCode.getErrorMsgFromErrCode(ret), lastErrMsg);
				Ncg2Exception exception = new Ncg2Exception(errorMsg, ret);
				if (this.exceptionListener != null) {
					this.exceptionListener.logException(exception);
				}
				throw exception;
			}

		}
	}

	/**
	 * The three-argument form acquires a non-temporary license.
	 */
	@Override
	public void acquireLicenseByPath(String filename, String userId, String orderId) throws Ncg2Exception {
		acquireLicenseByPath(filename, userId, orderId, false);
	}

	@Override
	public void acquireLicenseByPath(String filename, String userId, String orderId, boolean isTemporaryOTT) throws Ncg2ServerResponseErrorException, Ncg2HttpException, Ncg2Exception {
		if (this.core == null) {
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		// The content ID, site ID and acquisition URL all come from the file's header, so a path
		// that is not protected content fails inside getHeaderInfo.
		Ncg2Agent.HeaderInformation headerInfo = getHeaderInfo(filename);
		acquireLicenseByCID(headerInfo.contentID, userId, headerInfo.siteID, orderId, headerInfo.acquisitionURL, isTemporaryOTT);
	}

	/**
	 * Builds a JSON request and refuses unlisted device models before any network traffic. It then
	 * encrypts the request with the key and IV from CryptoKeyProvider, posts it, decrypts the
	 * reply and returns its integer "response" field.
	 */
	@Override
	public int serialAuthentication(Context context, String[] deviceModelList, File file, String serial) throws Ncg2DeviceNotMatchedException, Ncg2HttpException, Ncg2Exception
	{

		CryptoKeyProvider keyProvider = new CryptoKeyProvider();
		StringEncrypter cryto = null;
		try {
			cryto = new StringEncrypter(keyProvider.getKey(), keyProvider.getIv());
		} catch (Exception e) {
			throw new Ncg2Exception(e);
		}

		Ncg2Agent.HeaderInformation headerInfo = getHeaderInfo(file.getAbsolutePath());
		DeviceManager deviceManager = new DeviceManager(context);

		String jsonData;
		try {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("serial", serial);
			// The first four characters of the content ID are dropped. Example: "ABCD1234" sends
			// "1234"; an ID shorter than four characters throws StringIndexOutOfBoundsException.
			paramMap.put("cid", headerInfo.contentID.substring(4));
			paramMap.put("device_id", deviceManager.getDeviceID());
			paramMap.put("device_model", android.os.Build.MODEL);
			paramMap.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);

			jsonData = mapToJson(paramMap);

			// 지원 단말 아닌경우에는 Server 통신 진행하지 않고 exception 발생
			boolean isDeviceMatched = isModelListed(deviceModelList);
			// Checked only after the stored device ID has been read, but before anything is
			// encrypted or sent.
			if (!isDeviceMatched) {
				throw new Ncg2DeviceNotMatchedException();
			}

			String encryptJsonData = "";
			try {
				encryptJsonData = cryto.encrypt(jsonData);
			} catch (Exception e) {
				throw new Ncg2Exception(e);
			}

			Log.d(LOG_TAG, "serial authentication request++");
			String responseData = sendPostRequest(SERIAL_AUTH_URL, encryptJsonData);
			Log.d(LOG_TAG, "serial authentication request--");
			String decryptedData = null;
			try {
				decryptedData = cryto.decrypt(responseData);
			} catch (Exception e) {
				throw new Ncg2Exception(e);
			}

			// An empty decryption result means the reply could not be used and is turned into an
			// exception that names the endpoint.
			if (decryptedData.equals("") == true)
				throw new Ncg2Exception(String.format("Failed to decrypt a response from the %s.", SERIAL_AUTH_URL));

			JSONObject jsonObject = new JSONObject(decryptedData);
			String responseCode = getJsonString(jsonObject, "response");

			// A missing or null "response" field becomes "", and Integer.parseInt then throws
			// NumberFormatException, which is not caught here.
			return Integer.parseInt(responseCode);

		} catch (PackageManager.NameNotFoundException e) {
			throw new Ncg2Exception(e);
		} catch (JSONException e) {
			throw new Ncg2Exception(e);
		}

	}

	/**
	 * Compares each entry exactly against Build.MODEL. An empty array gives false, and a null
	 * array throws NullPointerException.
	 */
	private boolean isModelListed(String[] deviceModelList) {
		boolean isListed = false;
		for (String model : deviceModelList) {
			Log.e(LOG_TAG, "device model check : " + android.os.Build.MODEL + " / " + model);
			if (model.equals(android.os.Build.MODEL))
			{
				isListed = true;
				break;
			}
		}

		return isListed;
	}

	/**
	 * Returns the map as JSON text indented with two spaces.
	 */
	private String mapToJson(HashMap<String, String> map) throws JSONException {
		try {
			JSONObject jsonObject = new JSONObject(map);
			jsonObject.toString(4);
			return jsonObject.toString(2);
		} catch (JSONException e) {
			throw e;

		}
	}

	/**
	 * Returns "" for a missing, null or non-string value; otherwise the value is trimmed.
	 */
	protected String getJsonString(JSONObject jsonObject, String key) {
		String ret = "";
		try {
			if (jsonObject.isNull(key)) {
				return ret;
			}
			ret = jsonObject.getString(key);
			ret = ret.trim();
		} catch (JSONException e) {
			ret = "";
		}
		return ret;

	}

	/**
	 * Sends the encrypted text URL-encoded as the single form field "data". An empty or
	 * all-whitespace reply is treated as an error.
	 */
	private String sendPostRequest(String requestURL, String encryptJsonData) throws Ncg2Exception {
		String encodeData = "";
		String responseData = "";
		try {
			encodeData = URLEncoder.encode(encryptJsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new Ncg2Exception(e);
		}
		String postParameter = "data=" + encodeData;
		responseData = UrlConnectionRequester.sendRequestByPostMethod(requestURL, postParameter);
		responseData = responseData.trim();
		if (responseData.isEmpty()) {
			throw new Ncg2Exception(String.format("Response from the %s is invalid.", requestURL));
		}

		return responseData;
	}

	/**
	 * Reads a 1024-length prefix of the file and takes the text between the last "<cid>" and the
	 * last "</cid>". It returns "" when there is no "<cid>".
	 */
	public String readCidFromFile(String sourceOrUrl) throws Ncg2HttpException, Ncg2Exception {
		String cid = "";
		final String CDATA_CID_START = "<cid>";
		final String CDATA_CID_END = "</cid>";

		String detectedHeaderData = Util.readFile(sourceOrUrl, 1024);

		int start = detectedHeaderData.lastIndexOf(CDATA_CID_START);
		if (start == -1)
			return cid;

		int end = detectedHeaderData.lastIndexOf(CDATA_CID_END);
		// Example: "<cid>X1</cid>" gives start 0 and end 7, so substring(5, 7) is "X1".
		cid = detectedHeaderData.substring(start + CDATA_CID_START.length(), end);

		return cid;

	}

	/**
	 * Turns logging on in three places at once: this class's logInfo and logErrorCode, the core,
	 * and LogCatProcess.
	 */
	@Override
	public void enableLog() {
		if (this.core == null) {
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		this.logEnabled = true;
		this.core.enableLog(1);
		LogCatProcess.enableLogging();
	}

	@Override
	public void disableLog() {
		if (this.core == null) {
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		this.logEnabled = false;
		this.core.enableLog(0);
		LogCatProcess.disableLogging();
	}

	/**
	 * Takes effect only on the next init, where it chooses between DeviceManager (true) and
	 * DeviceManagerEx (false).
	 */
	private boolean useDeviceManager = true; /** 기본값 단말ID 생성 방식1 **/

	@Override
	public void enableDirectlyDeviceID() {
		this.useDeviceManager = false;
	}

	@Override
	public void removeLicenseByCID(String cid) throws Ncg2Exception {
		removeLicenseByCID(cid, "");
	}

	@Override
	public void removeLicenseByCID(String cid, String siteId) throws Ncg2Exception {
		if (this.core == null) {
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		// Besides 0, two specific codes also count as success, so removing a license that cannot
		// be removed this way does not throw.
		int ret = core.LicMgr_RemoveContentsLicense(cid, siteId);

		if (ret == 0xF0000621) {

		} else if (ret == 0xF0000622) {

		} else if (ret != 0) {
			String errorMsg = Ncg2CoreErrorCode.getErrorMsgFromErrCode(ret);
			throw new Ncg2Exception("Failed to remove content license." + errorMsg, ret);
		}
	}

	@Override
	public void removeLicenseByPath(String filename) throws Ncg2Exception {
		if (this.core == null) {
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		Ncg2Agent.HeaderInformation headerInfo = getHeaderInfo(filename);

		int ret = core.LicMgr_RemoveContentsLicense(headerInfo.contentID, headerInfo.siteID);
		if (ret == 0xF0000621) {

		} else if (ret == 0xF0000622) {

		} else if (ret != 0) {
			String errorMsg = Ncg2CoreErrorCode.getErrorMsgFromErrCode(ret);
			throw new Ncg2Exception("Failed to remove content license." + errorMsg, ret);
		}
	}

	@Override
	public void removeRODBFile(Context context) {
		removeRODBFile(context, null);
	}

	@Override
	public void removeRODBFile(Context context, String roDBPath) {
		// Unlike most methods, an uninitialized agent here only logs and returns.
		if (this.core == null) {
			Log.d(LOG_TAG, "You must call Ncg2Agent.init() method first.");
			return;
		}

		// The default directory is the same one init uses when roDBPath is null.
		if (roDBPath == null) {
			roDBPath = context.getFilesDir().getAbsolutePath();
		}

		this.core.LicMgr_RemoveRODBFile(roDBPath);
	}

	@Override
	public void removeLicenseAllCID() {
		if (this.core == null) {
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		// Deletes every license in the core, then tries to remove three extra files. Exceptions
		// and false returns from File.delete are both ignored.
		core.LicMgr_DeleteAllContentsLicense();

		// sid, cid, crt 파일들 삭제
		try {
			new File(context.getFilesDir() + ".ncg_cid.sys").delete();
		} catch (Exception e) {

		}

		try {
			new File(context.getFilesDir() + ".ncg_sid.sys").delete();
		} catch (Exception e) {

		}

		try {
			new File(context.getFilesDir() + ".ncg_crt.sys").delete();
		} catch (Exception e) {

		}

	}

	@Override
	public void removeAllTemporaryLicense() {
		if (this.core == null) {
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		core.LicMgr_RemoveAllTemporaryLicense();
	}

	/**
	 * Returns early with only licenseValidation set when no license exists. Otherwise the core
	 * fills date, count and option buffers that are converted into fields. Every status other than
	 * NotExistLicense still fills the details, while codes outside checkLicenseByCid's table
	 * throw.
	 */
	@Override
	public Ncg2Agent.LicenseInformation getLicenseInfoByCID(String cid, String siteId) throws Ncg2InvalidLicenseException, Ncg2Exception {
		if (cid == null || cid.length() == 0)
			throw new InvalidParameterException();

		// The 21-char buffers receive at most 20 bytes from fillLicenseInfo. String.trim removes
		// the trailing '\0' padding because it strips every character at or below a space.
		char[] playStartDate = new char[21];
		char[] playEndDate = new char[21];
		int[] verificationMethod = new int[1];
		long[] playDurationHour = new long[1];
		long[] playTotalCount = new long[1];
		long[] playRemainCount = new long[1];
		int index = 0;
		char[] optionBuf = new char[256];

		optionBuf[0] = '\0';

		Ncg2Agent.LicenseInformation info = new Ncg2Agent.LicenseInformation();

		info.licenseValidation = checkLicenseByCid(cid, siteId);

		if (info.licenseValidation == Ncg2Agent.LicenseValidation.NotExistLicense) {
			return info;
		}

		int ret = fillLicenseInfo(cid, siteId, playStartDate, playEndDate, verificationMethod, playDurationHour, playTotalCount, playRemainCount, optionBuf);
		info.playStartDate = String.valueOf(playStartDate).trim();
		info.playEndDate = String.valueOf(playEndDate).trim();
		info.playDurationHour = (int) playDurationHour[0];
		info.playTotalCount = (int) playTotalCount[0];
		info.playRemainCount = (int) playRemainCount[0];

		// 1 maps to "online", 0 to "offline" and anything else to "(undefined)".
		if (verificationMethod[0] == 1) {
			info.playVerificationMethod = "online";
		} else if (verificationMethod[0] == 0) {
			info.playVerificationMethod = "offline";
		} else {
			info.playVerificationMethod = "(undefined)";
		}

		// The option string is comma-separated and read by position. Fields 0, 5 and 7 are flags
		// mapped to 97 when equal to 1 and to 100 otherwise; fields 1 to 4 and 6 are copied as
		// integers. Example: a first field of "1" gives opt_externalDisplay 97, and "0" gives 100.
		if (optionBuf[0] != '\0') {

			String policyString = new String(optionBuf);
			String[] policy = policyString.split(",");

			index = Integer.valueOf(policy[0]);
			if (index == 1) {
				info.opt_externalDisplay = 97;
			} else {
				info.opt_externalDisplay = 100;
			}

			info.opt_aps = Integer.valueOf(policy[1]);
			info.opt_cgms_a = Integer.valueOf(policy[2]);
			info.opt_cavendish = Integer.valueOf(policy[3]);
			info.opt_hdcp = Integer.valueOf(policy[4]); // HDCP 옵션

			index = Integer.valueOf(policy[5]);
			if (index == 1) {
				info.abnormal_device = 97;
			} else {
				info.abnormal_device = 100;
			}

			info.abd_sendreport = Integer.valueOf(policy[6]);
			index = Integer.valueOf(policy[7]);
			if (index == 1) {
				info.abd_externaldisplay = 97;
			} else {
				info.abd_externaldisplay = 100;
			}

		}
		return info;
	}

	@Override
	public Ncg2Agent.LicenseInformation getLicenseInfo(String filenameOrUrl) throws Ncg2InvalidLicenseException, Ncg2Exception, InvalidParameterException {
		// Resolves the content and site ID from the header, including a playlist's key file, then
		// delegates.
		if (filenameOrUrl == null || filenameOrUrl.length() == 0)
			throw new InvalidParameterException();

		Ncg2Agent.HeaderInformation headerInfo = getHeaderInfo(filenameOrUrl);
		return getLicenseInfoByCID(headerInfo.contentID, headerInfo.siteID);
	}

	@Override
	public Ncg2Agent.LicenseValidation checkLicenseValid(String filenameOrUrl) throws Ncg2HttpException, Ncg2Exception {

		// For a playlist, the content and site ID come from the referenced key. A playlist that is
		// not protected throws Ncg2InvalidNcgFileException instead of returning a status.
		if (filenameOrUrl.indexOf(".m3u8") != -1) {
			M3U8KeyFileExtractor m3u8Key = new M3U8KeyFileExtractor();
			{
				try {
					m3u8Key.doExtract(filenameOrUrl);
				} catch (IOException e) {
					e.printStackTrace();
					Ncg2Exception exception = new Ncg2Exception(e);
					throw exception;
				}
			}
			if (m3u8Key.isNcgContent()) {
				return checkLicenseValidByCID(m3u8Key.getCID(), m3u8Key.getSiteID());
			} else {
				throw new Ncg2InvalidNcgFileException(filenameOrUrl);
			}
		}

		else {

			Ncg2Agent.HeaderInformation headerInfo = getHeaderInfo(filenameOrUrl);
			return checkLicenseValidByCID(headerInfo.contentID, headerInfo.siteID);
		}

	}

	@Override
	public Ncg2Agent.LicenseValidation checkLicenseValidByCID(String cid) throws Ncg2Exception {
		return checkLicenseValidByCID(cid, "");
	}

	/**
	 * Maps the core's validation code to a LicenseValidation. Three different codes all mean
	 * NotExistLicense, and any code not listed throws an Ncg2Exception quoting the hex code and
	 * lastDhMessage.
	 */
	private Ncg2Agent.LicenseValidation checkLicenseByCid(String cid, String sid) throws Ncg2Exception {
		int ret = 0;
		ret = core.checkLicenseValidationByCID(cid, sid);

		switch (ret) {
		case -268435184:
			return Ncg2Agent.LicenseValidation.OfflineNotSupported;
		case -268433901:
			return Ncg2Agent.LicenseValidation.ExceededPlayCount;
		case -268433903:
			return Ncg2Agent.LicenseValidation.BeforeStartDate;
		case -268433902:
			return Ncg2Agent.LicenseValidation.ExpiredLicense;
		case -268434410:
			return Ncg2Agent.LicenseValidation.NotExistLicense;
		case -268434329:
			return Ncg2Agent.LicenseValidation.NotExistLicense;
		case -268433918:
			return Ncg2Agent.LicenseValidation.NotExistLicense;
		case 0:
			return Ncg2Agent.LicenseValidation.ValidLicense;
		case -268435191: // 장기 미접속
			return Ncg2Agent.LicenseValidation.OfflineStatusTooLong;
		case -268435194:// 루팅단말접속금지
			return Ncg2Agent.LicenseValidation.RootedDeviceDisallowed;

		case -268433663:
			return Ncg2Agent.LicenseValidation.DeviceTimeModified;
		case -268433662:
			return Ncg2Agent.LicenseValidation.NotAuthorizedAppID;
		default:
			String errorMsg = String.format("Failed to check license. cid(%s)\nLicenseResultMessage : %s\nError Code : %s\nError Info : %s\n", cid, lastDhMessage, Integer.toHexString(ret),
					Ncg2CoreErrorCode.getErrorMsgFromErrCode(ret));
			logInfo(errorMsg);
			throw new Ncg2Exception(errorMsg, ret);
		}

	}

	/**
	 * Checks run in a fixed order, and the first that fails decides the result: external display
	 * policy, rooted device, screen recorder, then the core's own license check. The display check
	 * runs before the core null check, so it may query the license before init is verified.
	 */
	@Override
	public Ncg2Agent.LicenseValidation checkLicenseValidByCID(String cid, String sid) throws Ncg2Exception {

		if (checkDisplayPolicy(cid, sid) == false) {
			return Ncg2Agent.LicenseValidation.ExternalDeviceDisallowed;
		}

		if (this.core == null) {
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}

		// 비정상단말 접속찾기
		boolean findAbnormal = false;
		// abnormal_device is 100 when the license's sixth option field is not 1. In that case an
		// installed root-management app makes the result RootedDeviceDisallowed.
		Ncg2Agent.LicenseInformation licenseInformation = getLicenseInfoByCID(cid, sid);
		if (licenseInformation != null)
			if (licenseInformation.abnormal_device == 100) {
				if (hasRootApp()) { // 루트 설치 여부 확인
					findAbnormal = true;
				}
			}

		if (findAbnormal == true) {
			return Ncg2Agent.LicenseValidation.RootedDeviceDisallowed;
		}

		// A detected recorder returns ScreenRecorderDetected with the recorder's app name and
		// package attached as extra data; the core check is skipped.
		if (this.screenRecorderDetectEnabled)
			if (ScreenRecorderDetector.getInstance().detect()) {
				LicenseValidation licenseValidation = LicenseValidation.ScreenRecorderDetected;

				HashMap<String, String> extraData = new HashMap<String, String>();
				extraData.put("AppName", ScreenRecorderDetector.getInstance().getDetectedAppName());
				extraData.put("AppPackageName", ScreenRecorderDetector.getInstance().getDetectedAppPackageName());

				licenseValidation.setExtraData(extraData);

				return licenseValidation;
			}

		return checkLicenseByCid(cid, sid);

	}

	/**
	 * Returns true as soon as one listed package is installed. NameNotFoundException is how the
	 * package manager reports an absent package.
	 */
	private boolean hasRootApp() {
		String[] checkRootPckLst = { "com.noshufou.android.su", "com.thirdparty.superuser", "eu.chainfire.supersu", "eu.chainfire.supersu.pro", "com.koushikdutta.superuser",
				"com.zachspong.temprootremovejb", "com.ramdroid.appquarantine" };

		PackageManager pm = null;
		ApplicationInfo appInfo = null;
		boolean ret = false;
		for (int i = 0; i < checkRootPckLst.length; ++i) {
			pm = this.context.getPackageManager();

			try {
				appInfo = pm.getApplicationInfo(checkRootPckLst[i], PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {

				appInfo = null;
			}

			if (appInfo != null) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	/**
	 * For a playlist, its key URL is read in place of the playlist. The tags are parsed from a
	 * 1024-length header prefix, and a null read gives an empty HeaderInformation. binding is
	 * never null: a missing attribute becomes "".
	 */
	@Override
	public Ncg2Agent.HeaderInformation getHeaderInfo(String filenameOrUrl) throws Ncg2Exception, Ncg2HttpException {
		if (filenameOrUrl == null || filenameOrUrl.length() == 0)
			throw new InvalidParameterException();

		Ncg2Agent.HeaderInformation info = new Ncg2Agent.HeaderInformation();
		if (filenameOrUrl.indexOf(".m3u8") != -1) {
			M3U8KeyFileExtractor m3u8Key = new M3U8KeyFileExtractor();
			try {
				m3u8Key.doExtract(filenameOrUrl);
			} catch (IOException e) {
				e.printStackTrace();
				throw new Ncg2Exception(e);
			}

			filenameOrUrl = m3u8Key.getKeyURL();
		}

		String headerString = Util.readFile(filenameOrUrl, 1024);

		if (headerString == null)
			return info;

		info.contentID = Util.parserTag(headerString, "cid");
		info.siteID = Util.parserTag(headerString, "sid");
		if (info.siteID != null) {
			// A three-character site ID gets "<" appended. Example: "ABC" becomes "ABC<".
			if (info.siteID.length() == 3) {
				info.siteID += "<";
			}
		}
		info.acquisitionURL = Util.parserTag(headerString, "url");
		info.serviceProvider = Util.parserTag(headerString, "source");
		info.packageDate = Util.parserTag(headerString, "packdate");

		info.binding = Util.parserAttr(headerString, "encryption", "binding");
		if (info.binding == null)
			info.binding = "";

		return info;
	}

	/**
	 * Wraps the caller's callback for the native layer. It is null when no callback is set, in
	 * which case the core gets null as well.
	 */
	HttpRequestCallbackBridge httpCallback = null;

	@Override
	public void setHttpRequestCallback(Ncg2Agent.HttpRequestCallback h) {

		// Null clears the callback everywhere. The bridge is stored in three places: this field,
		// HttpRequestJniCallback's static slot and, if it exists, the core. Later calls to the
		// core use the newest callback.
		if (h == null) {
			this.httpCallback = null;
		} else {
			this.httpCallback = new HttpRequestCallbackBridge(h);
		}
		HttpRequestJniCallback.mRegisteredCallback = this.httpCallback;

		if (this.core != null) {
			this.core.setHttpRequestJniCallback(this.httpCallback);
		}

	}

	@Override
	public Ncg2Agent.HttpRequestCallback getHttpRequestCallback() {
		if (this.httpCallback != null) {
			return this.httpCallback.callback;
		}

		return null;
	}

	/**
	 * Existing custom headers are cleared first, so the map replaces the previous set instead of
	 * adding to it.
	 */
	void addHttpHeaders(Map<String, String> custom_http_headers) {
		if (this.core == null) {
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}

		this.clearHttpHeaders();

		Iterator<String> tempIt = custom_http_headers.keySet().iterator();

		String key = null;
		String value = null;

		while (tempIt.hasNext()) {
			key = tempIt.next();
			value = custom_http_headers.get(key);

			this.core.addHttpCustomHeader(key, value);

		}
	}

	protected void clearHttpHeaders() {
		if (this.core == null) {
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}

		this.core.clearHttpCustomHeader();

	}

	// 외부 디스플레이가 연결되어 있고 라이선스가 외부 출력을 막으면 false
	boolean checkDisplayPolicy(String cid, String sid) {
		// Because of short-circuit evaluation, the license is looked up only while an external
		// display is connected.
		if (ExternalDisplayDetector.getInstance().isExternalDisplayConnected() && isExternalDisplayBlocked(cid, sid)) {
			return false;
		}
		return true;
	}

	/**
	 * Blocked when the license forbids external display (opt 100), or when it forbids it on
	 * abnormal devices (abd 100) and the core reports root. Example: opt 97, abd 100 on a rooted
	 * device is blocked. An Ncg2Exception from the lookup counts as not blocked.
	 */
	boolean isExternalDisplayBlocked(String cid, String sid) {
		int optExternalDisplay;
		int abdExternalDisplay;
		try {
			Ncg2Agent.LicenseInformation licenseInformation = getLicenseInfoByCID(cid, sid);
			optExternalDisplay = licenseInformation.opt_externalDisplay;
			abdExternalDisplay = licenseInformation.abd_externaldisplay;
		} catch (Ncg2Exception e) {
			return false;
		}
		logInfo(String.format("mExternalDisplay = %d,%d,%d", optExternalDisplay, 100, 97));
		if (optExternalDisplay != 100 && (abdExternalDisplay != 100 || !isDeviceRooted2())) {
			return false;
		}
		return true;
	}

	@Override
	public Ncg2Agent.NcgFile createNcgFile() {
		return new NcgFileImpl();
	}

	/**
	 * Checks a seed against the CID in the file before adding an SD-card-bound license. The file
	 * is opened without preparing just to learn the header size, and payloadSize is the file
	 * length minus that size. Example: a 10000-byte file with a 512-byte header gives 9488. The
	 * core derives a CID from the upper-cased seed and payload size, and a case-insensitive
	 * mismatch throws before any license is added.
	 */
	@Override
	public void processAfterDownload(String filename, String value) throws Ncg2Exception {
		if (this.core == null) {
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		String cidInFile = readCidFromFile(filename);

		Ncg2Agent.NcgFile ncgfile = createNcgFile();
		ncgfile.open(filename, false);
		int ncgHeaderSize = ncgfile.getHeaderSize();
		ncgfile.close();

		File f = new File(filename);
		long payloadSize = f.length() - ncgHeaderSize;
		String inputSeed = value;

		// The seed is upper-cased once so CID derivation and the license add both use the same
		// form.
		inputSeed = new String(inputSeed).toUpperCase();
		String cid = core.SDCARDBINDING_CreateCID(inputSeed, payloadSize);
		if (cid.compareToIgnoreCase(cidInFile) != 0) {
			String stringFormat = "InputSeed(%s) is not matched with the CID(FromFile:[%s], FromRuntime:[%s]).";
			String errMessage = String.format(stringFormat, inputSeed, cidInFile, cid);
			throw new Ncg2Exception(errMessage);
		}

		core.SDCARDBINDING_AddLicense(inputSeed, payloadSize);

	}

	/**
	 * A file handle over a native file context with two stages: opened after open() verifies the
	 * file, and prepared after a license is applied. read, seek and tell need both; close destroys
	 * the context and resets both flags.
	 */
	private class NcgFileImpl implements Ncg2Agent.NcgFile {
		/**
		 * Native handle from createNcgFileContext. It is replaced on every open and passed to
		 * every file call.
		 */
		private long fileContext;
		private String path;
		private boolean opened = false;
		private boolean prepared;
		private HeaderInformation headerInfo;

		/**
		 * Adapts the handle to java.io. Each call forwards to the enclosing NcgFileImpl, and
		 * closing the stream closes the whole file.
		 */
		private class NcgInputStream extends InputStream {

			@Override
			public void close() {
				NcgFileImpl.this.close();
			}

			/**
			 * Reports the bytes left, capped at 10 KB. Example: content size 50000 with the
			 * pointer at 45000 gives 5000; a pointer at 0 gives 10240.
			 */
			@Override
			public int available() throws IOException {
				long remain = 0;
				long limit = 10 * 1024;
				int avail = 0;

				long contentSize = NcgAgentImpl.this.core.getContentSize(fileContext);
				long currentFilePointer;
				try {
					currentFilePointer = getCurrentFilePointer();
				} catch (Ncg2Exception e) {
					e.printStackTrace();
					throw new IOException(e.getMessage());
				}
				remain = contentSize - currentFilePointer;

				if (remain >= limit) {
					avail = (int) limit;
				} else {
					avail = (int) remain;
				}

				return avail;
			}

			/**
			 * Only forward skips are allowed. It seeks relative to the current position and always
			 * reports all n bytes as skipped.
			 */
			@Override
			public long skip(long n) throws IOException {
				if (NcgAgentImpl.this.core == null) {
					throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
				}

				if (NcgFileImpl.this.opened == false)
					throw new IllegalStateException();
				if (NcgFileImpl.this.prepared == false)
					throw new IllegalStateException("Not Prepared");

				if (n < 0) {
					throw new IOException("파일 시작 앞으로 파일 포인터를 이동하려고 했습니다");
				}

				try {
					seek(n, Ncg2Agent.NcgFile.SeekMethod.Current);
				} catch (Ncg2Exception e) {
					e.printStackTrace();
					throw new IOException(e.getMessage());
				}

				return n;
			}

			/**
			 * After the state checks it always throws IOException, because markSupported is false
			 * and mark does nothing.
			 */
			@Override
			public void reset() throws IOException {
				if (NcgAgentImpl.this.core == null) {
					throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
				}

				if (NcgFileImpl.this.opened == false)
					throw new IllegalStateException();
				if (NcgFileImpl.this.prepared == false)
					throw new IllegalStateException("Not Prepared");

				if (!markSupported()) {
					throw new IOException("mark/reset not supported");
				}

			}

			@Override
			public void mark(int readlimit) {
			}

			@Override
			public boolean markSupported() {
				return false;
			}

			@Override
			public int read(byte[] buffer) throws IOException {
				return read(buffer, 0, buffer.length);
			}

			/**
			 * Reads into a scratch array the size of the caller's buffer, then copies length bytes
			 * to offset. A negative length asks the file for 0 bytes. A zero-byte result for a
			 * positive length is reported as end of stream (-1).
			 */
			@Override
			public int read(byte[] buffer, int offset, int length) throws IOException {
				if (buffer.length < offset + length) {
					throw new IndexOutOfBoundsException("Too long length");
				}

				byte[] tmpBuf = new byte[buffer.length];
				long readsize = 0;

				try {
					readsize = NcgFileImpl.this.read(tmpBuf, length < 0 ? 0 : length);
				} catch (Ncg2Exception e) {
					e.printStackTrace();
					throw new IOException(e.getMessage());
				}

				for (int i = 0; i < length; ++i) {
					if (i + offset < length + offset)
						buffer[i + offset] = tmpBuf[i];
					else
						break;

				}

				if (readsize == 0 && length > 0)
					return -1;
				return (int) readsize;
			}

			@Override
			public int read() throws IOException {
				// Reads a single byte and masks it to 0..255, so a 0xFF byte is not mistaken for
				// -1.
				byte[] tmpBuf = new byte[1 * 1024];
				long readsize;
				try {
					readsize = NcgFileImpl.this.read(tmpBuf, 1L);
				} catch (Ncg2Exception e) {
					e.printStackTrace();
					throw new IOException(e.getMessage());
				}

				if (readsize == 0)
					return -1;
				return tmpBuf[0] & 0xFF;
			}

		}

		@Override
		public InputStream getInputStream() throws Ncg2Exception {
			return new NcgInputStream();
		}

		NcgFileImpl() {

		}

		private int verifyFile(String path) {
			if (NcgAgentImpl.this.core == null) {
				throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
			}

			// Opens and verifies the protected file in the core with the current context.
			return NcgAgentImpl.this.core.openAndVerifyFile(fileContext, path, 1);
		}

		@Override
		public void open(String path) throws Ncg2InvalidLicenseException, Ncg2InvalidNcgFileException, Ncg2Exception {
			open(path, true);

		}

		/**
		 * Order matters: a new context, a content check, recording the path (also in the shared
		 * ncgFilePath), native verification, then the optional prepare. opened is set last, so a
		 * failure anywhere leaves the handle unopened.
		 */
		@Override
		public void open(String path, boolean prepare) throws Ncg2InvalidLicenseException, Ncg2InvalidNcgFileException, Ncg2Exception {
			fileContext = NcgAgentImpl.this.core.createNcgFileContext();
			if (NcgAgentImpl.this.isNcgContent(path) == false) {
				throw new Ncg2InvalidNcgFileException(path);
			}

			this.path = path;
			NcgAgentImpl.this.ncgFilePath = path;
			int ret = verifyFile(path);

			if (ret != 0) {
				Ncg2Exception exception = new Ncg2Exception("NCG_OpenNCGFile() failed!" + Ncg2CoreErrorCode.getErrorMsgFromErrCode(ret), ret);
				if (NcgAgentImpl.this.exceptionListener != null) {
					NcgAgentImpl.this.exceptionListener.logException(exception);
				}
				throw exception;
			}

			if (prepare) {
				prepare();
			}

			opened = true;

		}

		/**
		 * The header is parsed once per handle from the shared ncgFilePath. If applyLicense fails,
		 * the exception carries the content ID and the current license details. Fetching those
		 * details can itself throw, and that exception then replaces the license exception.
		 */
		@Override
		public void prepare() throws Ncg2InvalidLicenseException, Ncg2Exception {

			if (this.headerInfo == null) {
				this.headerInfo = NcgAgentImpl.this.getHeaderInfo(NcgAgentImpl.this.ncgFilePath);
			}

			int ret = applyLicense();
			if (ret != 0) {
				String errMessage = String.format("Invalid License Path : [%s]\nError Info:%s", this.path, Ncg2CoreErrorCode.getErrorMsgFromErrCode(ret));
				String licenseInfo = Ncg2CoreErrorCode.getErrorMsgFromErrCode(ret);
				licenseInfo += NcgAgentImpl.this.getLicenseInfoByCID(this.headerInfo.contentID, this.headerInfo.siteID).toString();
				Ncg2InvalidLicenseException exception = new Ncg2InvalidLicenseException(errMessage, ret, this.headerInfo.contentID, NcgAgentImpl.this.ncgFilePath,
						licenseInfo);
				if (NcgAgentImpl.this.exceptionListener != null) {
					NcgAgentImpl.this.exceptionListener.logException(exception);
				}
				throw exception;
			}

			this.prepared = true;

		}

		@Override
		public void close() {
			NcgAgentImpl.this.core.closeFile(fileContext);

			NcgAgentImpl.this.core.destroyNcgFileContext(fileContext);
			this.opened = false;
			this.prepared = false;
		}

		@Override
		public long read(byte[] buff, long size) throws Ncg2Exception {
			if (NcgAgentImpl.this.core == null) {
				throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
			}
			if (this.opened == false)
				throw new IllegalStateException();
			if (this.prepared == false)
				throw new IllegalStateException("Not Prepared");

			// The core writes the number of bytes actually read into the first element; 0 means
			// nothing more was read.
			long[] refReadSize = new long[1];
			int ret = NcgAgentImpl.this.core.NcgFile_fread(fileContext, buff, size, refReadSize);

			if (ret != 0) {
				throw new Ncg2Exception("NCG_fread() failed!." + Ncg2CoreErrorCode.getErrorMsgFromErrCode(ret), ret);
			}
			return refReadSize[0];
		}

		@Override
		public void seek(long offset, SeekMethod whence) throws Ncg2Exception {
			if (NcgAgentImpl.this.core == null) {
				throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
			}
			if (this.opened == false)
				throw new IllegalStateException();
			if (this.prepared == false)
				throw new IllegalStateException("Not Prepared");

			// Maps to the usual stdio whence values. Begin and Current are matched explicitly, and
			// anything else, including null, seeks from the end.
			final int SEEK_SET = 0;
			final int SEEK_CUR = 1;
			final int SEEK_END = 2;
			int ret = 0;
			int mode = SEEK_SET;
			if (whence == Ncg2Agent.NcgFile.SeekMethod.Begin) {
				mode = SEEK_SET;
			} else if (whence == Ncg2Agent.NcgFile.SeekMethod.Current) {
				mode = SEEK_CUR;
			} else {
				mode = SEEK_END;
			}

			ret = NcgAgentImpl.this.core.NcgFile_fseek(fileContext, offset, mode);
			if (ret != 0) {
				throw new Ncg2Exception("NCG_fseek() failed!." + Ncg2CoreErrorCode.getErrorMsgFromErrCode(ret), ret);
			}

		}

		@Override
		public long getCurrentFilePointer() throws Ncg2Exception {
			if (NcgAgentImpl.this.core == null) {
				throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
			}
			if (this.opened == false)
				throw new IllegalStateException();
			if (this.prepared == false)
				throw new IllegalStateException("Not Prepared");

			// A negative position from the core is treated as a failure.
			long ret = NcgAgentImpl.this.core.NcgFile_ftell(fileContext);
			if (ret < 0) {
				throw new Ncg2Exception("NCG_ftell() failed!.");
			}

			return ret;
		}

		@Override
		public int getHeaderSize() throws Ncg2Exception {
			return (int) NcgAgentImpl.this.core.getHeaderSize(fileContext);
		}

		@Override
		public int decreasePlayCount() {
			return NcgAgentImpl.this.core.decreaseRemainPlayCount(fileContext);
		}

		/**
		 * Applies the stored license to the open context. One specific return code is treated as
		 * success. The two codes that checkLicenseByCid reports as BeforeStartDate and
		 * ExpiredLicense also log the current secure time, to help compare against the license
		 * dates.
		 */
		public int applyLicense() throws SdcardIdNotMatchedException, Ncg2Exception {

			if (NcgAgentImpl.this.core == null) {
				throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
			}

			if (Util.isHttp(NcgAgentImpl.this.ncgFilePath) == false) {
				String cid = readCidFromFile(NcgAgentImpl.this.ncgFilePath);
				Ncg2Agent.HeaderInformation headerInfo = NcgAgentImpl.this.getHeaderInfo(NcgAgentImpl.this.ncgFilePath);
			}

			int ret = NcgAgentImpl.this.core.setLicense(fileContext);
			if (ret == -268433871) {
				ret = 0;
			}

			if (-268433903 == ret || -268433902 == ret) {
				String currentTime = getCurrentSecureTime();
				Log.e(LOG_TAG, "[NCG_SetLicense] Current GMT Time [" + currentTime + "]");
			}

			return ret;
		}
	}

	private Timer writeTimer;

	private TimerTask secureTimeWriteTask;

	/**
	 * Returns the ID settled during init, or null if init has not run.
	 */
	@Override
	public String getSecureDeviceID() {
		return this.deviceId;
	}

	@Override
	public String getCurrentSecureTime() {
		if (NcgAgentImpl.this.core == null) {
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}

		return NcgAgentImpl.this.core.getCurrentSecureTime();
	}

	private DefaultLocalWebServer localWebServer;

	@Override
	public Ncg2LocalWebServer getLocalWebServer() {
		return this.localWebServer;
	}

	/**
	 * Opening with prepare applies the license before the count is decremented. The finally block
	 * closes the handle whether or not open succeeded.
	 */
	@Override
	public void decreasePlayCount(String filename) throws Ncg2HttpException, Ncg2Exception {
		Ncg2Agent.NcgFile ncgfile = createNcgFile();
		try {
			ncgfile.open(filename, true);
			ncgfile.decreasePlayCount();
		} finally {
			ncgfile.close();
		}
	}

	private CencDecryptor cencDecryptor = new CencDecryptor();

	@Override
	public Ncg2Agent.NcgCenc getNcgCenc() {
		return this.cencDecryptor;
	}

	/**
	 * Any nonzero value from the core means rooted.
	 */
	public boolean isDeviceRooted2() {
		boolean rootYN = false;
		int ret = NcgAgentImpl.this.core.isDeviceRooted();
		if (ret == 0) {
			logInfo("isDeviceRooted() : false");
			rootYN = false;
		} else {
			logInfo("isDeviceRooted() : true");
			rootYN = true;
		}
		return rootYN;
	}

	/**
	 * First looks for a running service whose process name is in the table, then asks the core. A
	 * table match returns true before the core is consulted.
	 */
	public boolean isVirtualMachine() {
		boolean isVM = false;

		// 처리하고자 하는 가상머신 리스트
		HashSet<String> QEMU_TABLES = new HashSet<String>();

		QEMU_TABLES.add("com.android.emu.coreservice");

		// 현재 device의 프로세스 리스트
		List<ActivityManager.RunningServiceInfo> rs = ((ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
		// 비교 작업
		for (int i = 0; i < rs.size(); i++) {
			for (String process : QEMU_TABLES) {
				if (rs.get(i).process.equals(process)) {
					Log.d(LOG_TAG, rs.get(i).process + " / " + process);
					return true;
				}
			}
		}

		int ret = this.core.isVirtualMachine();
		if (ret == 0) {
			Log.d(LOG_TAG, "virtual false");
			isVM = false;
		} else {
			Log.d(LOG_TAG, "virtual true");
			isVM = true;
		}

		return isVM;
	}

	/**
	 * Decrypts CENC samples in three steps: prepareCencDecrypt creates and prepares a native
	 * context, setLicense binds a content license, then samples can be decrypted. clearCencDecrypt
	 * resets everything, and release calls it.
	 */
	private class CencDecryptor implements Ncg2Agent.NcgCenc {

		private boolean prepared = false;
		private boolean licensed = false;
		private long context = 0;

		private CencDecryptor() {
			this.prepared = false;
			this.licensed = false;

		}

		@Override
		public int prepareCencDecrypt() throws Ncg2CencException, Ncg2Exception {
			this.licensed = false;

			// A repeat prepare keeps the existing context and returns 0. Like every prepare, it
			// also drops the licensed state, so setLicense must be called again afterwards.
			if (this.prepared && context != 0) {
				return 0;
			}

			this.context = core.createNcgCencContext();

			int ret = core.prepareCencDecrypt(this.context);

			if (ret == 0) {
				this.prepared = true;
			} else {
				this.prepared = false;
				throw new Ncg2CencException("Failed to prepare.");
			}

			return ret;
		}

		@Override
		public int setLicense(String cid, String sid) throws Ncg2InvalidLicenseException, Ncg2CencException, Ncg2Exception {
			this.licensed = false;

			if (this.prepared == false)
				throw new Ncg2CencException("Ncg2Cenc is not prepared.\nprepareCencDecrypt() is required.");

			int ret = NcgAgentImpl.this.core.setLicenseForCenc(context, cid, sid);

			// These are the before-start and expired codes, as mapped by checkLicenseByCid; the
			// current secure time is logged so it can be compared against the license dates.
			if (-268433903 == ret || -268433902 == ret) {
				String currentTime = getCurrentSecureTime();
				Log.e(LOG_TAG, "[NCG_SetLicense] Current GMT Time [" + currentTime + "]");
			}

			if (ret != 0) {
				String errMessage = Ncg2CoreErrorCode.getErrorMsgFromErrCode(ret);
				// The failure exception includes the license details, read with the same CID and
				// site ID.
				String licenseInfo = NcgAgentImpl.this.getLicenseInfoByCID(cid, sid).toString();
				Ncg2InvalidLicenseException exception = new Ncg2InvalidLicenseException(errMessage, ret, cid, "", licenseInfo);
				if (NcgAgentImpl.this.exceptionListener != null) {
					NcgAgentImpl.this.exceptionListener.logException(exception);
				}
				throw exception;
			}

			this.licensed = true;

			return ret;
		}

		/**
		 * Each subsample is a run of clear bytes followed by a run of protected bytes. The
		 * protected runs are gathered into one buffer, decrypted in a single core call and
		 * scattered back between the untouched clear runs. Bytes after the last subsample stay
		 * zero in the result.
		 */
		@Override
		public byte[] decryptCencSample(byte[] IV, int totalSubSample, int[] numOfClearByes, int[] numOfProtectedBytes, byte[] data) throws Ncg2CencException, Ncg2Exception {
			if (this.prepared == false)
				throw new Ncg2CencException("Ncg2Cenc is not prepared.\nprepareCencDecrypt() is required.");
			if (this.licensed == false)
				throw new Ncg2CencException("No license is set.\nsetLicense() is required.");

			byte[] ret = new byte[data.length];
			byte[] protectedData = new byte[data.length];

			// The IV must be exactly 16 bytes, and the other precondition checks above run first.
			if (IV.length != 16) {
				String errMessage = String.format("IV length is [%d] bytes. It must be 16 bytes.", IV.length);
				throw new Ncg2CencException(errMessage);
			}

			int samplePos = 0;
			int protectedLength = 0;
			// Example with clear [2,3], protected [4,5] and 14 data bytes: data[2..5] and
			// data[9..13] are packed into protectedData[0..8], so protectedLength is 9.
			for (int cnt = 0; cnt < totalSubSample; ++cnt) {
				samplePos += numOfClearByes[cnt];
				System.arraycopy(data, samplePos, protectedData, protectedLength, numOfProtectedBytes[cnt]);
				samplePos += numOfProtectedBytes[cnt];
				protectedLength += numOfProtectedBytes[cnt]; // numOfcopy
			}

			byte[] decryptedData = new byte[protectedLength];
			core.decryptCencSample(this.context, IV, protectedData, protectedLength, decryptedData);

			samplePos = 0;
			protectedLength = 0;
			int curPos = 0;
			int clrByteCnt = 0;
			// With the same example, ret gets data[0..1], decrypted[0..3], data[6..8], then
			// decrypted[4..8]. clrByteCnt moves 0 to 6 to 14.
			for (int cnt = 0; cnt < totalSubSample; ++cnt) {
				System.arraycopy(data, clrByteCnt, ret, clrByteCnt, numOfClearByes[cnt]);
				curPos = clrByteCnt + numOfClearByes[cnt];
				System.arraycopy(decryptedData, protectedLength, ret, curPos, numOfProtectedBytes[cnt]);
				clrByteCnt = curPos + numOfProtectedBytes[cnt];
				samplePos += numOfClearByes[cnt];
				protectedLength += numOfProtectedBytes[cnt];
			}

			return ret;
		}

		/**
		 * Resets the licensed state, clears a prepared context and destroys any context. Because
		 * the flags and handle are reset, repeated calls do nothing further.
		 */
		@Override
		public void clearCencDecrypt() {
			this.licensed = false;

			if (this.prepared) {
				core.clearCencDecrypt(context);
				this.prepared = false;
			}

			if (this.context != 0) {
				core.destroyNcgCencContext(this.context);
				this.context = 0;
			}

		}

	}

	@Override
	public boolean isEnabledLog() {
		return this.logEnabled;
	}

	@Override
	public void addLicense(String cid, String cek) throws Ncg2Exception {

		// Goes straight to the core with no init check of its own.
		this.core.addLicense(cid, cek);
	}

	@Override
	public void addLicense(String cid, String cek, String startDate, String endDate, int verificationmethod, int durationHour, int playCount, boolean externalDisplay) throws Ncg2Exception {
		this.core.addLicense(cid, cek, startDate, endDate, verificationmethod, durationHour, playCount, externalDisplay);
	}

	@Override
	public long getNcgCoreContext() {
		return this.core.getNcgCoreContext();

	}

	@Override
	public void setExceptionalEventListener(Ncg2Agent.NcgExceptionalEventListener listener) {
		this.exceptionListener = listener;
	}

	@Override
	public void enableScreenRecorderDetecting(boolean isEnable) {
		this.screenRecorderDetectEnabled = isEnable;
	}

	/**
	 * The DH secure channel. The core builds the request message, this class posts it over a plain
	 * URLConnection, and the reply's result attribute becomes the status. Only when that status is
	 * 0 does the core parse and store the license in the reply.
	 */
	class DhLicenseAcquirer {
		String contentId;
		String userId;
		String orderId;
		String acquisitionUrl;
		String response = "";
		private boolean temporary;

		DhLicenseAcquirer(String contentId, String userId, String orderId, String acquisitionUrl, boolean isTemporaryOTT) {
			this.contentId = contentId;
			this.userId = userId;
			this.orderId = orderId;
			this.acquisitionUrl = acquisitionUrl;
			this.temporary = isTemporaryOTT;
		}

		int acquire() {

			if (NcgAgentImpl.this.core == null) {
				throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
			}
			int ret = 0;
			// The core writes the request into this 2048-byte buffer and its length into
			// refRoMsgSize[0].
			byte[] bmsgROReq = new byte[2048];
			int[] refRoMsgSize = new int[2];

			ret = NcgAgentImpl.this.core.LicMgr_MakeContentsRORequestMsg(this.contentId, this.userId, this.orderId, bmsgROReq, refRoMsgSize);

			if (isErrorCode(ret)) {
				return ret;
			}

			ret = postRequest(bmsgROReq, refRoMsgSize[0], this.acquisitionUrl);

			if (isErrorCode(ret)) {
				logErrorCode("NCG_GetContentsLicense()", ret);
				return ret;
			}

			// The temporary flag from the constructor decides whether the core stores the license
			// as temporary.
			ret = NcgAgentImpl.this.core.LicMgr_ParseAndSaveROMsg(this.response, this.temporary);

			return ret;
		}

		/**
		 * Each request byte is turned into one char. The reply is read as EUC-KR, with lines
		 * joined and no separators, and its result attribute is stripped of quotes and parsed as
		 * an int. Exceptions become fixed status codes. SocketTimeoutException is an IOException,
		 * so it must be caught before the IOException clause.
		 */
		private int postRequest(byte[] bmsgROReq, int roMsgSize, String urlStr) {
			URLConnection connection = null;
			int ret = 0;

			char[] tempCharArray = new char[roMsgSize];
			for (int i = 0; i < roMsgSize; i++) {
				tempCharArray[i] = (char) bmsgROReq[i];
			}
			String postMsg = String.copyValueOf(tempCharArray);
			postMsg.trim();

			logInfo("URL     : " + urlStr);
			logInfo("Post Msg: " + postMsg);

			OutputStreamWriter outputStreamWriter = null;
			BufferedReader inputStreamReader = null;

			try {
				URL url = new URL(urlStr);
				connection = url.openConnection();
				connection.setConnectTimeout(HTTP_TIMEOUT_MS);
				connection.setReadTimeout(HTTP_TIMEOUT_MS);
				connection.setDoOutput(true);

				outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
				outputStreamWriter.write(postMsg);
				outputStreamWriter.flush();

				inputStreamReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "euc-kr"));

				String line = null;
				this.response = "";
				do {
					line = inputStreamReader.readLine();
					if (line != null) {
						this.response += line;
					}
				} while (line != null);
				this.response = this.response.trim();

				logInfo("RO: " + this.response);
				// Also records the server's message on the agent for later error reports.
				lastDhMessage = Util.parserAttr(this.response, "response", "message");
				String result_str = Util.parserAttr(this.response, "response", "result");
				result_str = result_str.replace("'", "");
				result_str = result_str.replace("\"", "");
				logInfo("result : " + result_str);
				logInfo("message : " + lastDhMessage);

				// A non-numeric result lands in the NumberFormatException branch.
				ret = Integer.valueOf(result_str).intValue();

			} catch (SocketTimeoutException e) {
				ret = 0xF1000004;
				e.printStackTrace();
				Log.d(LOG_TAG, "[NCG_ProcessPostMsg] Timeout : " + e.getMessage());
			} catch (NumberFormatException e) {
				ret = 0xF000030A;
				e.printStackTrace();
				Log.d(LOG_TAG, "[NCG_ProcessPostMsg] NCGERR_INVALID_XML_RESPONSE : " + e.getMessage());
			} catch (IOException e) {
				ret = 0xF0002001;
				logInfo("[NCG_ProcessPostMsg] Error : " + e.getMessage());
				e.printStackTrace();
				Log.d(LOG_TAG, "[NCG_ProcessPostMsg] Error : " + e.getMessage());

			} catch (Exception e) {
				ret = 0xF0000108;
				logInfo("[NCG_ProcessPostMsg] Error : " + e.getMessage());
				e.printStackTrace();
				Log.d(LOG_TAG, "[NCG_ProcessPostMsg] Error : " + e.getMessage());

			} finally {

				if (outputStreamWriter != null) {
					try {
						outputStreamWriter.close();
					} catch (IOException e2) {

						e2.printStackTrace();
					}
				}

				if (inputStreamReader != null) {
					try {
						inputStreamReader.close();
					} catch (IOException e3) {
						e3.printStackTrace();
					}
				}
			}

			return ret;
		}

	}

	/**
	 * The range is inclusive at both ends; its bounds come from Ncg2ServerResponseErrorException.
	 */
	private boolean isDhErrorCode(int ret) {
		if ((ret >= Ncg2ServerResponseErrorException.ERROR_MIN && ret <= Ncg2ServerResponseErrorException.ERROR_MAX)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Caches one URL's header bytes. Checking the same URL again reuses them, while a different
	 * URL replaces them.
	 */
	private PartialResponse cachedHeader;

	/**
	 * For URLs, the first 2048 bytes are fetched once per distinct URL and checked with
	 * isNcgHeader. For local paths the core checks the file directly. Only a core return of 1
	 * counts as true.
	 */
	private boolean isNcgSource(String filenameOrUrl, boolean isUrl) throws Ncg2HttpException {
		if (this.core == null) {
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		int ret;

		if (isUrl) {
			boolean isNewFile = false;

			if (cachedHeader == null) {
				isNewFile = true;
			} else {
				if (cachedHeader.url.compareTo(filenameOrUrl) != 0) {
					isNewFile = true;
				}
			}

			if (isNewFile) {
				cachedHeader = fetchHeaderBytes(filenameOrUrl);
			}

			// The whole 2048-byte array is passed, regardless of how many bytes were actually
			// read.
			ret = core.isNcgHeader(cachedHeader.data);

			if (ret == 1) {
				return true;
			} else {
				return false;
			}

		}

		else {
			ret = core.isNcgFile(filenameOrUrl);
			if (ret == 1) {
				return true;
			} else {
				return false;
			}
		}

	}

	/**
	 * Asks for bytes 0 to 2047 and accepts both 200 and 206. Reading ends once at least 2047 bytes
	 * have arrived or the stream ends. Any IOException becomes Ncg2HttpException with status -1.
	 */
	private PartialResponse fetchHeaderBytes(String urlStr) throws Ncg2HttpException {
		HttpURLConnection connection = null;
		InputStream stream = null;
		PartialResponse response = new PartialResponse();
		response.url = urlStr;

		try {
			connection = (HttpURLConnection) new URL(urlStr).openConnection();
			connection.setRequestProperty("Range", "bytes=0-" + (response.data.length - 1));
			connection.setRequestMethod("GET");

			connection.setConnectTimeout(HTTP_TIMEOUT_MS);
			connection.setReadTimeout(HTTP_TIMEOUT_MS);
			connection.connect();

			int statusCode = connection.getResponseCode();
			String message = connection.getResponseMessage();
			if (!(statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_PARTIAL)) {
				throw new Ncg2HttpException(urlStr, message, statusCode);
			}

			// The total size is the part after "/". Example: "bytes 0-2047/123456" gives 123456.
			String contentRange = connection.getHeaderField("Content-Range");
			if (contentRange != null) {
				String[] fp = contentRange.split("/");
				if (fp.length > 1) {
					response.totalSize = Long.parseLong(fp[1]);
				}
			}

			stream = connection.getInputStream();

			int length = 0;
			int totalReadSize = 0;
			while ((length = stream.read(response.data, totalReadSize, response.data.length - totalReadSize)) > 0) {
				totalReadSize += length;
				if (totalReadSize >= 2047)
					break;

			}
			response.length = totalReadSize;
		} catch (IOException e) {
			throw new Ncg2HttpException(e, urlStr, e.getMessage(), -1);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			stream = null;
			if (connection != null) {
				connection.disconnect();
			}
		}

		return response;
	}

	/**
	 * Converts the core's fixed byte buffers (20, 20 and 256 bytes) into the caller's char
	 * buffers. A buffer is copied only if its first byte is nonzero, so an empty option buffer
	 * leaves optionBuf[0] as '\0', which getLicenseInfoByCID checks. A core error is only logged
	 * and returned.
	 */
	private int fillLicenseInfo(String cid, String siteId, char[] playStartDate, char[] playEndDate, int[] verificationMethod, long[] playDurationHour, long[] playTotalCount,
			long[] playRemainCount, char[] optionBuf) {
		if (this.core == null) {
			throw new IllegalStateException("You must call Ncg2Agent.init() method first.");
		}
		byte[] startDateBytes = new byte[20];
		byte[] endDateBytes = new byte[20];
		byte[] optionBytes = new byte[256];
		int ret = core.getLicenseInfoExByCID(cid, siteId, startDateBytes, endDateBytes, verificationMethod, playDurationHour, playTotalCount, playRemainCount, optionBytes);
		if (isErrorCode(ret)) {
			logErrorCode("NCG_GetLicenseInfo()", ret);
		}

		if (startDateBytes[0] != 0) {
			for (int i = 0; i < startDateBytes.length; i++) {
				playStartDate[i] = (char) startDateBytes[i];
			}
		}
		if (endDateBytes[0] != 0) {
			for (int i = 0; i < endDateBytes.length; i++) {
				playEndDate[i] = (char) endDateBytes[i];
			}
		}
		if (optionBuf != null && optionBytes[0] != 0) {
			for (int i = 0; i < optionBytes.length; i++) {
				optionBuf[i] = (char) optionBytes[i];
			}
		}
		return ret;
	}

	private boolean isErrorCode(int ret) {
		if (ret != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Prefixes the message with the caller's class name from getCallerName(2): frame 0 is
	 * getCallerName, frame 1 is this method, frame 2 is its caller. Example: "NcgAgentImplNA]:
	 * init() ++".
	 */
	protected void logInfo(String msg) {
		if (logEnabled) {
			Log.i(LOG_TAG, getCallerName(2) + "NA]: " + msg);
		}
	}

	private void logErrorCode(String msg, int errorCode) {
		if (logEnabled) {
			Log.i(LOG_TAG, getCallerName(2) + "NA]: " + msg + String.format(": %x", errorCode));
		}
	}

	// 스택에서 depth 위치의 클래스 이름(패키지 제외)
	private String getCallerName(int depth) {
		// Only the part after the last dot is returned, so inner classes keep their "$" suffix, as
		// in "NcgAgentImpl$DhLicenseAcquirer".
		String className = new Throwable().getStackTrace()[depth].getClassName();
		if (className != null) {
			String[] parts = className.split("\\.");
			if (parts != null && parts.length > 1) {
				return parts[parts.length - 1];
			}
			return className;
		}
		String methodName = new Exception().getStackTrace()[depth].getMethodName();
		int lineNumber = new Throwable().getStackTrace()[depth].getLineNumber();
		return String.format("%s:%s[%s]", className, methodName, lineNumber);
	}

}
