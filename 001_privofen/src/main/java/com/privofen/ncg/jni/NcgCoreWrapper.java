/*
 * Wraps a native bridge object with one Java method per native entry point, most of which pass the
 * core context handle held in mNcgCoreContext. init creates that handle and clear releases it, so
 * init must run before any core-scoped call. File and CENC context handles are made from the core
 * handle and returned to the caller. The per-file and per-sample methods then use only those
 * handles, and the caller must release them with the matching destroy method. Status codes and
 * strings come back unchecked, and output arrays are passed through for the native side to fill.
 */
package com.privofen.ncg.jni;

public class NcgCoreWrapper {
	private NcgNativeBridge ncgCore;
	/**
	 * Holds the native core handle. -1 means no live context, both before init and after clear,
	 * and core-scoped methods called outside that window pass -1.
	 */
	private long mNcgCoreContext = -1;

	public NcgCoreWrapper(NcgNativeBridge core) {
		ncgCore = core;
	}

	private void createNcgCoreContext() {
		mNcgCoreContext = ncgCore.nzbPWHqRZLoZWaEexlZP();
	}

	/**
	 * Resets the field to -1 after the native release so that getNcgCoreContext and later calls no
	 * longer see the freed value.
	 */
	private void destroyNcgCoreContext() {
		ncgCore.WeZidAytfxNYhVVrZPhY(mNcgCoreContext);
		mNcgCoreContext = -1;
	}

	/**
	 * The returned handle belongs to the caller and must be released with destroyNcgFileContext.
	 * It is made from the core handle, so init must have run first.
	 */
	public long createNcgFileContext() {
		return ncgCore.OAbYkzjFrJlhRrdFgphq(mNcgCoreContext);
	}
	
	public void destroyNcgFileContext(long ncgFileContext) {
		ncgCore.qBOjfxwdyPmsPTYLPvqY(ncgFileContext);
	}

	/**
	 * Ownership works as for file contexts: release the result with destroyNcgCencContext.
	 */
	public long createNcgCencContext() {
		return ncgCore.riBrvAWrHwviPAODBcTB(mNcgCoreContext);
	}
	
	public void destroyNcgCencContext(long ncgCencContext) {
		ncgCore.WgiXBZQFrgAWHcmrKbKZ(ncgCencContext);
	}
	
	public int init(String deviceID, String deviceID2, String deviceModel, String dbPath) {
		// The core context is created before the native init so that init receives a fresh handle.
		// The handle stays stored even when the returned status reports failure.
		createNcgCoreContext();
		return ncgCore.YnCYrpvrKNaBDVbdhRFZ(mNcgCoreContext, deviceID,
				deviceID2, deviceModel, dbPath);
	}

	public void clear() {
		// The native cleanup runs while the handle is still valid, and only then is the handle
		// freed. Reversing the two calls would send -1 to the cleanup.
		ncgCore.UuNfHgAiGSVYpBRfEtaF(mNcgCoreContext);
		destroyNcgCoreContext();
	}
	
	public void enableLog(int bEnable) {
		ncgCore.IhAcwqaLKSaRnTlikJqU(mNcgCoreContext, bEnable);
	}
	
	// 파싱된 XML 내용 로그 출력 
	public void enableParsedXMLLog(int enabled) {
		ncgCore.BaLNrdjqhMtxIvjVslXG(mNcgCoreContext, enabled);
	}

	public void enableSeucreDeviceID(int enabled) {
		ncgCore.FXQgCfYBkpnGPFwrPBzL(mNcgCoreContext, enabled);
	}

	/**
	 * Runs natively against the core context. It is paired with convertCountToGMT for the opposite
	 * direction, GMT string to numeric count and back.
	 */
	public long convertGMTtoCount(String gmtTime) {
		return ncgCore.vlZqbMJffZyTmLtTLDWP(mNcgCoreContext, gmtTime);
	}

	public String convertCountToGMT(long time) {
		return ncgCore.jVcjWGzSMGGOVBsxviml(mNcgCoreContext, time);
	}
	
	// for RO DB
	public int LicMgr_MakeContentsRORequestMsg(String cid, String userID,
			String orderID, byte[] szPostReqMsg, int nReqMsgLen[]) {
		// szPostReqMsg and nReqMsgLen are array references, so the native call can write into them
		// and report results besides the int status.
		return ncgCore.ZVjYcraxbidCKaAzTxQN(mNcgCoreContext, cid, userID, orderID,
				szPostReqMsg, nReqMsgLen);
	}

	public int LicMgr_ParseAndSaveROMsg(String szROMsg, boolean bKeepMemory) {
		return ncgCore.OIZBDZqpShULaKQYvxol(mNcgCoreContext, szROMsg, bKeepMemory);
	}

	public int LicMgr_RemoveContentsLicense(String cid, String sid) {
		return ncgCore.ARONrFOCigMfJcgOmZGL(mNcgCoreContext, cid, sid);
	}

	public int LicMgr_RemoveRODBFile(String romDBFile) {
		// Takes only a file path and no core handle, so it does not depend on init.
		return ncgCore.VdifekAfjvuuQfQGFCdL(romDBFile);
	}

	public void LicMgr_RemoveAllTemporaryLicense() {
		ncgCore.VIymGmFacDekWYLwYMWO(mNcgCoreContext);
	}

	// 라이선스 전체 삭제
	public void LicMgr_DeleteAllContentsLicense() {
		ncgCore.CvLrrOppjAVIlUCutjTC(mNcgCoreContext);
	}

	public int LicMgr_AddExtraLicense(String sCID, byte[] apbyContentKey,
			int nStartDateType, int nEndDateType, String szStartDate,
			String szEndDate, int nVerificationMethod,
			int nDurationHourAfterVerify, int nMaxCount) {
		// All nine license arguments are forwarded unchanged with the core handle prepended. The
		// Java side checks no ranges or nulls.
		return ncgCore.RwjhIqweoPhRykEKZkfa(mNcgCoreContext, sCID, apbyContentKey,
				nStartDateType, nEndDateType, szStartDate, szEndDate,
				nVerificationMethod, nDurationHourAfterVerify, nMaxCount);
	}
	
	public int isNcgFile(String filePath) {
		return ncgCore.uNlAhARKFtqyymjasrcX(mNcgCoreContext, filePath);
	}
	
	public int isNcgHeader(byte[] data) {
		return ncgCore.APYURQAhuxtkGRIFIzrp(mNcgCoreContext, data);
	}

	public int isPallyconFile(String filePath) {
		return ncgCore.dfoAdufFQWoiBPdgqwEb(mNcgCoreContext, filePath);
	}

	public int checkMethodTypeA(String filePath) {
		return ncgCore.EauieviEfhjqSWQjkdof(mNcgCoreContext, filePath);
	}

	public String readPallyconInternalInfoTypeA() {
		return ncgCore.cheuqEgVVweEaDBgdqod(mNcgCoreContext);
	}

	public String readPallyconInfoTypeA() {
		return ncgCore.DegdifypaEEfgQkodyuf(mNcgCoreContext);
	}


	public String readPallyconInfoTypeB() {
		return ncgCore.qwudbkdDwhGsjWtdBDfa(mNcgCoreContext);
	}

	
	public int openAndVerifyFile(long ncgFileContext, String filePath, int nEnableRead) {
		// This and the other file-scoped calls use only the file context handle, never
		// mNcgCoreContext.
		return ncgCore.HipbfpOEpaTNzajcWSUW(ncgFileContext, filePath, nEnableRead);
	}

	public int openAndVerifyHeader(long ncgFileContext, byte[] data, int dataLength, long contentSize) {
		return ncgCore.OhDyjPjLXDfbIoGoffdZ(ncgFileContext, data, dataLength, contentSize);
	}

	public void closeFile(long ncgFileContext) {
		ncgCore.yXLdHDYQWaKwSqzXqUuo(ncgFileContext);
	}

	public int getHeaderInfo(long ncgFileContext, byte[] cid, byte[] sid,
			byte[] acquisitionUrl, byte[] ncgLiteAddonInfo,
			byte[] commercialId) {
		// The five byte arrays are buffers allocated by the caller and passed straight through for
		// the native side to fill.
		return ncgCore.dcdmItulVPwKylwOVxan(ncgFileContext, cid, sid, acquisitionUrl,
				ncgLiteAddonInfo, commercialId);
	}

	public int setLicense(long ncgFileContext) {
		return ncgCore.NRuaiArgdFYKIkqmsWEZ(ncgFileContext);
	}
	
	public int setLicenseForCenc(long ncgCencContext, String cid, String sid) {
		return ncgCore.zLjXSOUYjgFeheVzyFlz(ncgCencContext, cid, sid);
	}

	public int getLicenseInfoExByCID(String sCID, String sSID,
			byte[] sStartPlayDate, byte[] sEndPlayDate,
			int[] nVerificationMethod, long[] nPlayDurationHour,
			long[] nTotalPlayCount, long[] nRemainPlayCount,
			byte[] szAdditionalInfo) {
		// The start and end dates, verification method, duration, counts and extra info all come
		// back through the caller's arrays. The int return is only the native status.
		return ncgCore.yhvEfcYCGavsnqeqzOLF(mNcgCoreContext, sCID, sSID, sStartPlayDate,
				sEndPlayDate, nVerificationMethod, nPlayDurationHour,
				nTotalPlayCount, nRemainPlayCount, szAdditionalInfo);
	}

	public long getHeaderSize(long ncgFileContext) {
		return ncgCore.WHpQLRjnQqGUlieuTEIy(ncgFileContext);
	}

	public long getContentSize(long ncgFileContext) {
		return ncgCore.ZEiOzjGwiytyMidBLbek(ncgFileContext);
	}

	public int NcgFile_fread(long ncgFileContext, byte[] pBuffer, long dwBufferSize,
			long[] lReadedSize) {
		// lReadedSize is the channel for the byte count read into pBuffer. The int return is the
		// native status.
		return ncgCore.AGUUkgFerylagBDUjcqJ(ncgFileContext, pBuffer, dwBufferSize,
				lReadedSize);
	}

	public int NcgFile_fseek(long ncgFileContext, long lOffset, int nOrigin) {
		return ncgCore.iTlVWKvqQvukfZfgXdTY(ncgFileContext, lOffset, nOrigin);
	}

	public long NcgFile_ftell(long ncgFileContext) {
		return ncgCore.twPmCwRfRPjFhXflKAQk(ncgFileContext);
	}
	
	public int prepareCencDecrypt(long ncgCencContext) {
		return ncgCore.bkdFhOodcmTJuUNCYzff(ncgCencContext);
	}
	
	public int decryptCencSample(long ncgCencContext, byte[] iv, byte[] inputData, int inputDataLen, byte[] outputData) {
		// Works only on the CENC context. inputDataLen is passed separately from inputData, so the
		// array may be larger than the data to decrypt.
		return ncgCore.AnmXLmZeNEUkhhKGSTGg(ncgCencContext, iv, inputData, inputDataLen, outputData);
	}
	
	public void clearCencDecrypt(long ncgCencContext) {
		ncgCore.iWOglOEbvLxkwIGfDKRb(ncgCencContext);
	}
	
	public int HTTP_Start(String port, String docRoot) {
		return ncgCore.MniizCpZhcOglBdYJANZ(mNcgCoreContext, port, docRoot);
	}

	public void HTTP_Stop() {
		ncgCore.wrOEbQoMXjAjluOaNKSi(mNcgCoreContext);
	}

	public int HTTP_GetPort() {
		return ncgCore.zWOCLqnUdWGStFfbDWXl(mNcgCoreContext);
	}
	
	public void HTTP_ClearPlaybackUrls() {
		ncgCore.EjplLPycMkmmtATXkNnH(mNcgCoreContext);
	}

	public String HTTP_AddHttpLiveStreamUrlForPlayback(String url) {
		return ncgCore.fDiaFFEXSjQOiDNVbJog(mNcgCoreContext, url);
	}

	
	public String HTTP_AddLocalContentPathForPlayback(String path, String cid, String sid, String acquisitionUrl, long outputFileSize) {
		return ncgCore.VQLELhbsRaBomPhjGTKt(mNcgCoreContext, path, cid, sid, acquisitionUrl, outputFileSize);
	}

	public String HTTP_AddProgressiveDownloadUrlForPlayback(String url, String cid, String sid) {
		return ncgCore.WTAFKoywCBguBhBJdoOa(mNcgCoreContext, url, cid, sid);
	}
	
	public void HTTP_SetOnNcgLocalWebServerListener(OnNcgLocalWebServerListener listener) {
		// Hands the listener to native code with the core handle. This is separate from the static
		// field set by OnNcgLocalWebServerListener.setOnNcgLocalWebServerListener.
		ncgCore.FWRFfEJNgijLqAvdnHls(mNcgCoreContext, listener);
	}
	
	public void HTTP_SetLowPerfermenceDevice(boolean status) {
		ncgCore.ftftwtwttxtxwyUJabcd(mNcgCoreContext, status);
	}
	
	public void HTTP_SetMultipleConnectionDeny(boolean status) {
		ncgCore.lmHYkscdlPKTdFEEjoeL(mNcgCoreContext, status);
	}
	
	public void HTTP_SetUserAgentChecking(boolean enabled) {
		ncgCore.diGuGkjwuDhwofGsGGdu(mNcgCoreContext, enabled);
	}
	
	public void HTTP_SetCookieChecking(boolean enabled) {
		ncgCore.xuUyIoweeCjYwyUJmXLQ(mNcgCoreContext, enabled);
	}

	public void setCustomCookie(String cookie) {
		ncgCore.diUIdjdihGjEjkCkdfiF(mNcgCoreContext, cookie);
	}

	public int decreaseRemainPlayCount(long ncgFileContext) {
		// Takes the file context rather than the core handle, so it acts on whichever file that
		// handle was opened for.
		return ncgCore.wkDEpLLrYSWnSKEFuFfi(ncgFileContext);
	}

	public String getServerGmtTime() {
		return ncgCore.pgshtLVAXGEawqJhExJi(mNcgCoreContext);
	}

	public int checkLicenseValidationByCID(String sCID, String sSID) {
		return ncgCore.oaHHHMoEirtbXJXHOljh(mNcgCoreContext, sCID, sSID);
	}

	public int downloadLicense(String userID, String cid,
			String siteID, String oid, String appID,
			String acquisitionURL, boolean temporary,
			HttpRequestJniCallback httpRequestJniCallback) {
		// The callback object goes to native code together with the request fields. The result is
		// the native status, and the temporary flag is forwarded unchanged.
		return ncgCore.hjOptaguyrILGDGhOFTk(mNcgCoreContext, userID, cid, siteID,
				oid, appID, acquisitionURL, temporary, httpRequestJniCallback);
	}

	public int downloadLicenseByToken(String userID, String cid,
			String siteID, String token, String appID, String acquisitionURL,
			boolean temporary, HttpRequestJniCallback httpRequestJniCallback) {
		return ncgCore.JmzsyZObAqspZNkFFrDY(mNcgCoreContext, userID, cid, siteID, token,
				appID, acquisitionURL, temporary, httpRequestJniCallback);
	}

	public int getLastServerErrorCode() {
		return ncgCore.XnkrGIYGNxAqYcMqxRGo(mNcgCoreContext);
	}

	public String getLastServerErrorMsg() {
		return ncgCore.WAuhrXnBgZCKGzFkwrkS(mNcgCoreContext);
	}

	public String getLastRequestRowData() {
		return ncgCore.GKEiKewEKvWAhCMKZwQT(mNcgCoreContext);
	}
	
	public String getLastRequestPlainData() {
		return ncgCore.WlNnILCEnXJUgAPPIyda(mNcgCoreContext);
	}

	public String getLastResponseRowData() {
		return ncgCore.wLuSxlBMmCkVEYMWSVjw(mNcgCoreContext);
	}

	public void addHttpCustomHeader(String key, String value) {
		ncgCore.ikDckXExwEZdrnVfWEtG(mNcgCoreContext, key, value);
	}

	public void clearHttpCustomHeader() {
		ncgCore.aybvsKIjLHEOoxIXmKxD(mNcgCoreContext);
	}
	
	public void setHttpRequestJniCallback(HttpRequestJniCallback jniCb) {
		ncgCore.BeeyKrDdGlyPHraVmvkj(mNcgCoreContext, jniCb);
	}

	public void cancelPermission(long ncgFileContext) {
		ncgCore.EWItWJsjfhfqnvFEMjOa(ncgFileContext);
	}

	public String getLastErrorMsg() {
		return ncgCore.GKFKJqDqnToPUWRHgblU(mNcgCoreContext);
	}

	public String SDCARDBINDING_CreateCID(String sdcardID, long fileSize) {
		return ncgCore.pbjqJlbSpoBSchmLFkFJ(mNcgCoreContext, sdcardID, fileSize);
	}

	public void SDCARDBINDING_AddLicense(String sdcardID, long fileSize) {
		ncgCore.OcYRsGHGPiKILGgAAuSH(mNcgCoreContext, sdcardID, fileSize);
	}

	public int initSecureTimeAndCheckAppID(String appId,
			int policyCode, int countOfExecutionLimit, String url,HttpRequestJniCallback httpRequestJniCallback) {
		// Passes the app id, policy code, execution limit, URL and callback to native code in one
		// call. The int result is returned unchanged.
		return ncgCore.VDNfeJnDzQWNsYCiNsQX(mNcgCoreContext, appId,
				policyCode, countOfExecutionLimit, url, httpRequestJniCallback);
	}

	public void writeSecureTimeToFile() {
		ncgCore.BBbwknpqGLMaNHXbXQGk(mNcgCoreContext);
	}

	public String getCurrentSecureTime() {
		return ncgCore.CeeWXkGzVGYAzZCtJYuG(mNcgCoreContext);
	}

	// 루팅 확인
	public int isDeviceRooted() {
		return ncgCore.abcdIoweeCjYwyUJabcd(mNcgCoreContext);
	}

	public int isVirtualMachine() {
		return ncgCore.dkeDeiHGsheWfvAdwwiM(mNcgCoreContext);
	}

	public int sendCustomChannelRequest(String acquisitionURL, String requestData, HttpRequestJniCallback httpRequestJniCallback, String[] out) {
		// out is a String array, so the native call can return response text alongside the int
		// status.
		return ncgCore.AfMFQjGOQluesWDlqBBX(mNcgCoreContext, acquisitionURL, requestData, httpRequestJniCallback, out);
	}
	
	public int downloadAndDecryptByNcgSdkPrivateKey(String szUrl, HttpRequestJniCallback httpRequestJniCallback, String[] out) {
		return ncgCore.NxxvrlMyuXeUglTubPCj(mNcgCoreContext, szUrl, httpRequestJniCallback, out);
	}
	
	public void setNcgSdkHelperCallback(NcgSdkHelperCallback helper) {
		ncgCore.GlcDJOyjgJbHXKZkOybC(mNcgCoreContext, helper);
	}
	
	public boolean isSecureTimeSetByOnline() {
		// Only a native result of exactly 1 maps to true. A result of 0, -1 or any other value
		// gives false.
		if (ncgCore.DwfdRgyVCWfdfWtasdvW(mNcgCoreContext) == 1) {
			return true;
		} else {
			return false;
		}
	}

	public int addLicense(String cid, String cek, String startDate, String endDate,
			int verificationMethod, int durationHour, int playCount,
			boolean externalDisplay) {
		// Passes false as the fourth native argument and forwards the caller's dates, limits and
		// externalDisplay flag.
		return ncgCore.CVbpGhsZRbuKJdyyYmaZ(mNcgCoreContext, cid, cek, false, startDate, endDate,
				verificationMethod, durationHour, playCount, externalDisplay);
	}

	public int addLicense(String cid, String cek) {
		// Calls the same native method as the long form, but with true as the fourth argument,
		// empty date strings, verification method 0, duration -1, play count -1 and
		// externalDisplay false.
		return ncgCore.CVbpGhsZRbuKJdyyYmaZ(mNcgCoreContext, cid, cek, true, "", "",
				0, -1, -1, false);
	}
	
	public long getNcgCoreContext() {
		// Exposes the raw handle, which is -1 before init and after clear.
		return mNcgCoreContext;
	}
}
