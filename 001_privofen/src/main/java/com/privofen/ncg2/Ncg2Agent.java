/*
 * Defines the public surface of the NCG2 SDK as an abstract class. It gathers value types for the
 * offline policy, content header and licence state, and callbacks an app can plug in for HTTP and
 * logging. It also has interfaces for reading protected files and decrypting CENC samples, plus
 * the abstract operations themselves. The class holds no state; all behaviour lives in the
 * subclass that Ncg2SdkFactory hands out. Most operations report failure through Ncg2Exception
 * subclasses, so callers can catch a specific case or the base type.
 */
package com.privofen.ncg2;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.HashMap;

/**
 * The NCG2 SDK's agent: licences, protected NCG files, CENC samples and the local web server.
 * An app gets it from Ncg2SdkFactory.getNcgAgentInstance().
 */
public abstract class Ncg2Agent {

	/**
	 * What the agent may do when the licence manager can't be reached to set the secure time.
	 */
	public static class OfflineSupportPolicy {
		private boolean offlineSupport;
		/**
		 * Read back unchanged through getCountOfExecutionLimit; the policy has no setters, so it
		 * is fixed once built.
		 */
		private int countOfExecutionLimit;

		/**
		 * @param offlineSupport whether the SDK may run without reaching the licence manager
		 * @param countOfExecutionLimit how many offline starts are allowed (0 for no limit)
		 */
		public OfflineSupportPolicy(boolean offlineSupport, int countOfExecutionLimit) {
			this.offlineSupport = offlineSupport;
			this.countOfExecutionLimit = countOfExecutionLimit;
		}

		public int getPolicyCode() {
			// Maps the boolean to 1 or 0: new OfflineSupportPolicy(true, 10) gives code 1 with
			// limit 10.
			return offlineSupport ? 1 : 0;
		}

		public int getCountOfExecutionLimit() {
			return countOfExecutionLimit;
		}
	}

	/**
	 * An app's sink for messages and exceptions, installed through setExceptionalEventListener.
	 */
	public interface NcgExceptionalEventListener {
		public void log(String message);

		public void logException(Exception e);
	}

	/**
	 * Thrown by an app's HttpRequestCallback when its request fails.
	 */
	public static class NcgHttpRequestException extends Exception {
		private static final long serialVersionUID = 1L;
		/**
		 * httpStatusCode and httpStatusMsg hold the failed response's status as the app's callback
		 * reported it.
		 */
		private int httpStatusCode;
		private String httpStatusMsg;
		private String lastErrorMsg;

		public NcgHttpRequestException(int httpStatusCode, String httpStatusMsg, String lastErrorMsg) {
			// lastErrorMsg doubles as the exception message, so getMessage() and getLastErrorMsg()
			// return the same text.
			super(lastErrorMsg);
			this.httpStatusCode = httpStatusCode;
			this.httpStatusMsg = httpStatusMsg;
			this.lastErrorMsg = lastErrorMsg;
		}

		public int getHttpStatusCode() {
			return httpStatusCode;
		}

		public String getHttpStatusMsg() {
			return httpStatusMsg;
		}

		public String getLastErrorMsg() {
			return lastErrorMsg;
		}
	}

	/**
	 * Lets an app carry the SDK's HTTP requests itself. postBody is empty for a GET.
	 */
	public interface HttpRequestCallback {
		/**
		 * Returns the response body as text. An implementation reports a failed request by
		 * throwing NcgHttpRequestException with the status it got.
		 */
		public String sendRequest(String url, String postBody) throws NcgHttpRequestException;

		/**
		 * Requests the bytes of url from offset rangeStart, length bytes at most.
		 */
		public byte[] sendRequest(String url, String postBody, int rangeStart, int length) throws NcgHttpRequestException;

		/**
		 * Like the two-argument sendRequest, but returns the body as raw bytes rather than text.
		 */
		public byte[] sendRequestResponseBytes(String url, String postBody) throws NcgHttpRequestException;
	}

	public enum LicenseValidation {
		ValidLicense,
		NotExistLicense,
		ExpiredLicense,
		BeforeStartDate,
		ExceededPlayCount,
		OfflineNotSupported,
		OfflineStatusTooLong,
		DeviceTimeModified,
		NotAuthorizedAppID,
		RootedDeviceDisallowed,
		ExternalDeviceDisallowed,
		ScreenRecorderDetected;

		/**
		 * Enum constants are single shared objects. Extra data set on one constant is therefore
		 * seen by every holder of that constant until it is set again.
		 */
		private HashMap<String, String> extraData;

		public void setExtraData(HashMap<String, String> extraData) {
			this.extraData = extraData;
		}

		public HashMap<String, String> getExtraData() {
			return extraData;
		}
	}

	public static class HeaderInformation {
		/**
		 * Plain public fields, null until set; toString prints each as it stands.
		 */
		public String contentID;
		public String siteID;
		public String acquisitionURL;
		public String serviceProvider;
		public String packageDate;
		public String binding;

		@Override
		public String toString() {
			// One "name : [value]" line per field; a null field prints as [null].
			return String.format("contentID : [%s]\nsiteID : [%s]\nacquisitionURL : [%s]\nserviceProvider : [%s]\npackageDate : [%s]\nbinding : [%s]\n",
					contentID, siteID, acquisitionURL, serviceProvider, packageDate, binding);
		}
	}

	public static class LicenseInformation {
		public LicenseValidation licenseValidation;
		public String playStartDate;
		public String playEndDate;
		public String playVerificationMethod;
		/**
		 * Plain public fields: ints default to 0 and strings to null until filled.
		 */
		public int playDurationHour;
		public int playTotalCount;
		public int playRemainCount;
		/** 97 ('a'): allowed, 100 ('d'): disallowed; likewise abnormal_device and abd_externaldisplay. */
		public int opt_externalDisplay;
		public int opt_aps;
		public int opt_cgms_a;
		public int opt_cavendish;
		public int opt_hdcp;
		public int abnormal_device;
		public int abd_sendreport;
		public int abd_externaldisplay;

		@Override
		public String toString() {
			// licenseValidation prints by its constant name, for example [ExpiredLicense], and the
			// int fields print in decimal.
			return String.format("\nlicenseValidation : [%s]\nplayStartDate : [%s]\nplayEndDate : [%s]\nplayVerificationMethod : [%s]\nplayDurationHour : [%d]\n"
					+ "playTotalCount : [%d]\nplayRemainCount : [%d]\nopt_externalDisplay : [%d]\nopt_aps : [%d]\nopt_cgms_a : [%d]\nopt_cavendish : [%d]\n"
					+ "opt_hdcp : [%d]\nabnormal_device : [%d]\nabd_sendreport : [%d]\nabd_externaldisplay : [%d]\n",
					licenseValidation, playStartDate, playEndDate, playVerificationMethod, playDurationHour, playTotalCount, playRemainCount,
					opt_externalDisplay, opt_aps, opt_cgms_a, opt_cavendish, opt_hdcp, abnormal_device, abd_sendreport, abd_externaldisplay);
		}
	}

	/**
	 * A protected NCG file, read decrypted.
	 */
	public interface NcgFile {
		/**
		 * SeekMethod picks the reference point that seek's offset counts from.
		 */
		public enum SeekMethod {
			Begin, Current, End
		}

		public void open(String path) throws Ncg2InvalidLicenseException, Ncg2InvalidNcgFileException, Ncg2Exception;

		public void open(String path, boolean prepare) throws Ncg2InvalidLicenseException, Ncg2InvalidNcgFileException, Ncg2Exception;

		public void prepare() throws Ncg2InvalidLicenseException, Ncg2Exception;

		public void close();

		public long read(byte[] buff, long size) throws Ncg2Exception;

		public void seek(long offset, SeekMethod whence) throws Ncg2Exception;

		public long getCurrentFilePointer() throws Ncg2Exception;

		public int getHeaderSize() throws Ncg2Exception;

		public int decreasePlayCount();

		public InputStream getInputStream() throws Ncg2Exception;
	}

	/**
	 * Decrypts CENC samples under an NCG licence.
	 */
	public interface NcgCenc {
		public int prepareCencDecrypt() throws Ncg2CencException, Ncg2Exception;

		/**
		 * setLicense names the licence by cid and sid, the same pair that checkLicenseValidByCID
		 * and removeLicenseByCID accept.
		 */
		public int setLicense(String cid, String sid) throws Ncg2InvalidLicenseException, Ncg2CencException, Ncg2Exception;

		/**
		 * The arguments carry the CENC subsample layout. For each of the totalSubSample entries,
		 * numOfClearByes gives the bytes left in the clear and numOfProtectedBytes the encrypted
		 * bytes after them. Both are walked in order through data, and IV is the sample's
		 * initialisation vector.
		 */
		public byte[] decryptCencSample(byte[] IV, int totalSubSample, int[] numOfClearByes, int[] numOfProtectedBytes, byte[] data) throws Ncg2CencException, Ncg2Exception;

		public void clearCencDecrypt();
	}

	/**
	 * Ncg2HttpException is itself an Ncg2Exception; it is declared separately so callers can catch
	 * network failures apart from the rest.
	 */
	public abstract HeaderInformation getHeaderInfo(String filenameOrUrl) throws Ncg2Exception, Ncg2HttpException;

	public abstract HttpRequestCallback getHttpRequestCallback();

	/**
	 * InvalidParameterException is an unchecked java.security exception, listed so callers see it
	 * may occur.
	 */
	public abstract LicenseInformation getLicenseInfo(String filenameOrUrl) throws Ncg2InvalidLicenseException, Ncg2Exception, InvalidParameterException;

	public abstract LicenseInformation getLicenseInfoByCID(String cid, String siteId) throws Ncg2InvalidLicenseException, Ncg2Exception;

	/**
	 * The String overloads take a file path or URL, while the ByCID forms take a content ID and,
	 * in one overload, a site ID.
	 */
	public abstract LicenseValidation checkLicenseValid(String filenameOrUrl) throws Ncg2HttpException, Ncg2Exception;

	public abstract LicenseValidation checkLicenseValidByCID(String cid) throws Ncg2Exception;

	public abstract LicenseValidation checkLicenseValidByCID(String cid, String sid) throws Ncg2Exception;

	public abstract NcgCenc getNcgCenc();

	public abstract NcgFile createNcgFile();

	public abstract Ncg2LocalWebServer getLocalWebServer();

	public abstract String downloadAndDecryptByNcgSdkPrivateKey(String url) throws Ncg2Exception, Ncg2HttpException;

	public abstract String getCurrentSecureTime();

	public abstract String getSecureDeviceID();

	public abstract String readPallyconInfoTypeA() throws Ncg2Exception;

	public abstract String readPallyconInfoTypeB() throws Ncg2Exception;

	public abstract String readPallyconInternalInfoTypeA() throws Ncg2Exception;

	public abstract String sendCustomChannelRequest(String url, String request) throws Ncg2Exception, Ncg2HttpException;

	public abstract boolean checkMethodTypeA(String fileOrUrl) throws Ncg2Exception;

	public abstract boolean isEnabledLog();

	public abstract boolean isInitialized();

	/**
	 * isLicenseValid gives a yes or no, where checkLicenseValid returns a LicenseValidation
	 * reason.
	 */
	public abstract boolean isLicenseValid(String filenameOrUrl) throws Ncg2Exception;

	public abstract boolean isNcgContent(String filenameOrUrl) throws Ncg2HttpException, Ncg2Exception;

	public abstract boolean isPallyconFile(String fileOrUrl) throws Ncg2Exception;

	public abstract int serialAuthentication(Context context, String[] deviceModelList, File file, String serial) throws Ncg2DeviceNotMatchedException, Ncg2HttpException, Ncg2Exception;

	public abstract long getNcgCoreContext();

	public abstract void acquireLicenseByCID(String cid, String userId, String orderId, String acquisitionUrl) throws Ncg2ServerResponseErrorException, Ncg2Exception;

	public abstract void acquireLicenseByCID(String cid, String userId, String siteId, String orderId, String acquisitionUrl) throws Ncg2ServerResponseErrorException, Ncg2Exception;

	/**
	 * The fullest acquireLicenseByCID form. The shorter overloads drop isTemporaryOTT and then
	 * siteId, and only this one declares Ncg2HttpException.
	 */
	public abstract void acquireLicenseByCID(String cid, String userId, String siteId, String orderId, String acquisitionUrl, boolean isTemporaryOTT) throws Ncg2ServerResponseErrorException, Ncg2HttpException, Ncg2Exception;

	/**
	 * Unlike the four-argument form, this three-argument form declares only the base
	 * Ncg2Exception.
	 */
	public abstract void acquireLicenseByPath(String filename, String userId, String orderId) throws Ncg2Exception;

	public abstract void acquireLicenseByPath(String filename, String userId, String orderId, boolean isTemporaryOTT) throws Ncg2ServerResponseErrorException, Ncg2HttpException, Ncg2Exception;

	/**
	 * Takes the same arguments as the fullest acquireLicenseByCID, with token where that method
	 * has orderId.
	 */
	public abstract void acquireLicenseByToken(String cid, String userId, String siteId, String token, String acquisitionUrl, boolean isTemporaryOTT) throws Ncg2ServerResponseErrorException, Ncg2HttpException, Ncg2Exception;

	public abstract void addLicense(String cid, String cek) throws Ncg2Exception;

	/**
	 * The long form adds validity dates, a verification method, a duration in hours, a play count
	 * and whether external displays are allowed; the two-argument form gives just cid and cek.
	 */
	public abstract void addLicense(String cid, String cek, String startDate, String endDate, int verificationmethod, int durationHour, int playCount, boolean externalDisplay) throws Ncg2Exception;

	public abstract void decreasePlayCount(String filename) throws Ncg2HttpException, Ncg2Exception;

	public abstract void disableLog();

	public abstract void enableDirectlyDeviceID();

	public abstract void enableLog();

	public abstract void enableScreenRecorderDetecting(boolean isEnable);

	/**
	 * Each init overload adds one argument to the one before it: deviceID, then roDBPath, then
	 * isFirstCallAfterBoot. Only the last declares Ncg2FatalException.
	 */
	public abstract void init(Context context, OfflineSupportPolicy offlineSupportPolicy) throws Ncg2ReadPhoneStateException, Ncg2ModifiedDBFileInoException, Ncg2Exception;

	public abstract void init(Context context, OfflineSupportPolicy offlineSupportPolicy, String deviceID) throws Ncg2ReadPhoneStateException, Ncg2ModifiedDBFileInoException, Ncg2Exception;

	public abstract void init(Context context, OfflineSupportPolicy offlineSupportPolicy, String deviceID, String roDBPath) throws Ncg2ReadPhoneStateException, Ncg2ModifiedDBFileInoException, Ncg2Exception;

	public abstract void init(Context context, OfflineSupportPolicy offlineSupportPolicy, String deviceID, String roDBPath, boolean isFirstCallAfterBoot) throws Ncg2ReadPhoneStateException, Ncg2ModifiedDBFileInoException, Ncg2FatalException, Ncg2Exception;

	public abstract void processAfterDownload(String filename, String value) throws Ncg2Exception;

	public abstract void release();

	public abstract void removeAllTemporaryLicense();

	public abstract void removeLicenseAllCID();

	public abstract void removeLicenseByCID(String cid) throws Ncg2Exception;

	public abstract void removeLicenseByCID(String cid, String siteId) throws Ncg2Exception;

	public abstract void removeLicenseByPath(String filename) throws Ncg2Exception;

	public abstract void removeRODBFile(Context context);

	public abstract void removeRODBFile(Context context, String roDBPath);

	public abstract void setExceptionalEventListener(NcgExceptionalEventListener listener);

	public abstract void setHttpRequestCallback(HttpRequestCallback h);

	/**
	 * Each declared exception matches a core result message: device time modified, offline use not
	 * supported, and app ID not authorized.
	 */
	public abstract void updateSecureTime() throws Ncg2DeviceTimeModifiedException, Ncg2OfflineNotSupportedException, Ncg2NotAuthorizedAppID, Ncg2Exception;
}
