package com.privofen.ncg.jni;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/*
 * Stand-in for the native core libNCG2_JNI, which can't be had: a Robolectric shadow of the JNI
 * class LsoSqEPSTPtksWokcBvZ (and so of NcgNativeBridge), own code written from its callers in
 * NcgCoreWrapper, NcgAgentImpl and DefaultLocalWebServer. Natives it doesn't shadow answer 0 or
 * null; the 32 natives taking (byte[], long, long[]) are left alone.
 *
 * Its own formats:
 * - Protected files: see NcgPackager (1024-byte text header, then AES-128-CTR payload).
 * - Licence DB: <dbPath>/ncg2_license.db, a text file. First line "NCG2LICDB <sha256(device ID)>",
 *   then one licence a line, tab separated: cid, sid, key (hex), start, end, verification method,
 *   duration hours, total count, remaining count, option string, first play (ms, 0 if none).
 *   Temporary licences stay in memory only.
 * - Secure clock: <dbPath>/ncg2_securetime holds "<last secure time ms> <offline starts>".
 *   The licence manager answers <response result="N" time="yyyy-MM-ddTHH:mm:ssZ" />.
 * - Licence server: a PKI request is posted as the Base64 of its plain text,
 *   <request channel="PKI"><cid/><sid/><userid/><orderid/><token/><appid/><deviceid/></request>;
 *   a DH request is posted as plain text <request channel="DH">...</request>. Answers are
 *   <response result="N" message=".."> with, on success, <license><cid/><cek/><start/><end/>
 *   <count/></license>; result="DH" refuses the PKI channel (0xF0002004).
 * - SDK key: downloadAndDecryptByNcgSdkPrivateKey decrypts Base64 AES-CBC under NcgPackager.sdkKey().
 * Dates are "yyyy-MM-ddTHH:mm:ssZ" (GMT); "" means no limit. A count or duration of -1 means no
 * limit. Licence checks (dates, count, duration) use the secure clock and can't be passed.
 */
@Implements(LsoSqEPSTPtksWokcBvZ.class)
public class ShadowNcgCore {
	static final int OK = 0;
	static final int ERR_NETWORK = 0xF0000108;
	static final int ERR_OFFLINE_TOO_LONG = 0xF0000109;
	static final int ERR_OFFLINE_NOT_SUPPORTED = 0xF0000110;
	static final int ERR_INVALID_FILE = 0xF0000301;
	static final int ERR_NO_LICENSE = 0xF0000416;
	static final int ERR_MODIFIED_DB = 0xF0000461;
	static final int ERR_CORRUPT_DB = 0xF0000465;
	static final int ERR_BEFORE_START = 0xF0000611;
	static final int ERR_EXPIRED = 0xF0000612;
	static final int ERR_COUNT_USED_UP = 0xF0000613;
	static final int ERR_NOTHING_TO_REMOVE = 0xF0000621;
	static final int ERR_OFFLINE_DENIED = 0xF0000700;
	static final int ERR_TIME_MODIFIED = 0xF0000701;
	static final int ERR_APP_ID = 0xF0000702;
	static final int ERR_NOT_INITIALIZED = 0xF0000001;

	static final String DB_FILE = "ncg2_license.db";
	static final String TIME_FILE = "ncg2_securetime";

	static class Licence {
		String cid, sid = "", start = "", end = "", options;
		byte[] key;
		int verification, duration = -1, total = -1, remain = -1;
		long firstPlay;
		boolean temporary;
	}

	static class Core {
		File dbDir;
		String deviceHash;
		Map<String, Licence> licences = new LinkedHashMap<String, Licence>();
		String lastError = "";
		boolean log;
		HttpRequestJniCallback http;
		long clockOffset;
		boolean online;
		int clockState = OK;
		String pallyconFile;
		LocalWebServerStandIn web = new LocalWebServerStandIn(this);
		String deviceId = "";
		int serverErrorCode;
		String serverErrorMsg = "", requestRaw = "", requestPlain = "", responseRaw = "";
	}

	static class FileContext {
		Core core;
		File file;
		Map<String, String> header;
		Licence licence;
		long position;
	}

	static class CencContext {
		Core core;
		Licence licence;
	}

	static final Map<Long, Object> HANDLES = new HashMap<Long, Object>();
	static long nextHandle = 1;

	static synchronized long put(Object value) {
		HANDLES.put(nextHandle, value);
		return nextHandle++;
	}

	@SuppressWarnings("unchecked")
	static synchronized <T> T get(long handle, Class<T> type) {
		Object value = HANDLES.get(handle);
		return type.isInstance(value) ? (T) value : null;
	}

	// Contexts

	@Implementation
	protected long nzbPWHqRZLoZWaEexlZP() {
		return put(new Core());
	}

	@Implementation
	protected void WeZidAytfxNYhVVrZPhY(long handle) {
		HANDLES.remove(handle);
	}

	@Implementation
	protected long OAbYkzjFrJlhRrdFgphq(long coreHandle) {
		FileContext context = new FileContext();
		context.core = get(coreHandle, Core.class);
		return put(context);
	}

	@Implementation
	protected void qBOjfxwdyPmsPTYLPvqY(long handle) {
		HANDLES.remove(handle);
	}

	@Implementation
	protected long riBrvAWrHwviPAODBcTB(long coreHandle) {
		CencContext context = new CencContext();
		context.core = get(coreHandle, Core.class);
		return put(context);
	}

	@Implementation
	protected void WgiXBZQFrgAWHcmrKbKZ(long handle) {
		HANDLES.remove(handle);
	}

	// init, clear, log

	@Implementation
	protected int YnCYrpvrKNaBDVbdhRFZ(long handle, String deviceId, String hddDeviceId, String model, String dbPath) {
		Core core = get(handle, Core.class);
		core.dbDir = new File(dbPath);
		core.deviceHash = NcgPackager.hex(NcgPackager.sha256("device:" + deviceId));
		core.deviceId = deviceId;
		File db = new File(core.dbDir, DB_FILE);
		if (!db.exists())
			return save(core);
		try {
			String[] lines = new String(Files.readAllBytes(db.toPath()), StandardCharsets.UTF_8).split("\n");
			if (!lines[0].startsWith("NCG2LICDB "))
				return fail(core, ERR_CORRUPT_DB, "Unreadable licence DB " + db);
			if (!lines[0].substring(10).equals(core.deviceHash))
				return fail(core, ERR_MODIFIED_DB, "Licence DB of another device ID " + db);
			for (int i = 1; i < lines.length; i++) {
				String[] f = lines[i].split("\t", -1);
				Licence licence = new Licence();
				licence.cid = f[0];
				licence.sid = f[1];
				licence.key = unhex(f[2]);
				licence.start = f[3];
				licence.end = f[4];
				licence.verification = Integer.parseInt(f[5]);
				licence.duration = Integer.parseInt(f[6]);
				licence.total = Integer.parseInt(f[7]);
				licence.remain = Integer.parseInt(f[8]);
				licence.options = f[9];
				licence.firstPlay = Long.parseLong(f[10]);
				core.licences.put(licence.cid, licence);
			}
			return OK;
		} catch (Exception e) {
			return fail(core, ERR_CORRUPT_DB, "Unreadable licence DB " + db + ": " + e);
		}
	}

	@Implementation
	protected void UuNfHgAiGSVYpBRfEtaF(long handle) {
		Core core = get(handle, Core.class);
		if (core != null)
			core.licences.clear();
	}

	@Implementation
	protected void IhAcwqaLKSaRnTlikJqU(long handle, int enable) {
		Core core = get(handle, Core.class);
		if (core != null)
			core.log = enable != 0;
	}

	@Implementation
	protected String GKFKJqDqnToPUWRHgblU(long handle) {
		Core core = get(handle, Core.class);
		return core == null ? "" : core.lastError;
	}

	@Implementation
	protected void BeeyKrDdGlyPHraVmvkj(long handle, HttpRequestJniCallback callback) {
		Core core = get(handle, Core.class);
		if (core != null)
			core.http = callback;
	}

	// Licences

	@Implementation
	protected int CVbpGhsZRbuKJdyyYmaZ(long handle, String cid, String cek, boolean fullRights, String startDate, String endDate, int verificationMethod, int durationHour,
			int playCount, boolean externalDisplay) {
		Core core = get(handle, Core.class);
		if (core == null)
			return ERR_NOT_INITIALIZED;
		return addLicence(core, cid, cek, fullRights, startDate, endDate, verificationMethod, durationHour, playCount, externalDisplay);
	}

	static int addLicence(Core core, String cid, String cek, boolean fullRights, String startDate, String endDate, int verificationMethod, int durationHour, int playCount,
			boolean externalDisplay) {
		Licence licence = new Licence();
		licence.cid = cid;
		licence.key = NcgPackager.key(cek);
		licence.start = startDate == null ? "" : startDate;
		licence.end = endDate == null ? "" : endDate;
		licence.verification = verificationMethod;
		licence.duration = durationHour;
		licence.total = playCount;
		licence.remain = playCount;
		// external display, APS, CGMS-A, Cavendish, HDCP, abnormal device, report, abnormal-device external display
		String display = fullRights || externalDisplay ? "1" : "0";
		licence.options = String.format("%s,0,0,0,0,%s,0,%s,", display, fullRights ? "1" : "0", display);
		core.licences.put(cid, licence);
		return save(core);
	}

	@Implementation
	protected int oaHHHMoEirtbXJXHOljh(long handle, String cid, String sid) {
		Core core = get(handle, Core.class);
		if (core == null)
			return ERR_NOT_INITIALIZED;
		return check(core, core.licences.get(cid));
	}

	@Implementation
	protected int yhvEfcYCGavsnqeqzOLF(long handle, String cid, String sid, byte[] startDate, byte[] endDate, int[] verification, long[] duration, long[] total,
			long[] remain, byte[] options) {
		Core core = get(handle, Core.class);
		Licence licence = core == null ? null : core.licences.get(cid);
		if (licence == null)
			return ERR_NO_LICENSE;
		copy(licence.start, startDate);
		copy(licence.end, endDate);
		verification[0] = licence.verification;
		duration[0] = licence.duration;
		total[0] = licence.total;
		remain[0] = licence.remain;
		copy(licence.options, options);
		return OK;
	}

	@Implementation
	protected int ARONrFOCigMfJcgOmZGL(long handle, String cid, String sid) {
		Core core = get(handle, Core.class);
		if (core == null || core.licences.remove(cid) == null)
			return ERR_NOTHING_TO_REMOVE;
		return save(core);
	}

	@Implementation
	protected void CvLrrOppjAVIlUCutjTC(long handle) {
		Core core = get(handle, Core.class);
		core.licences.clear();
		save(core);
	}

	@Implementation
	protected void VIymGmFacDekWYLwYMWO(long handle) {
		Core core = get(handle, Core.class);
		core.licences.values().removeIf(licence -> licence.temporary);
	}

	@Implementation
	protected int VdifekAfjvuuQfQGFCdL(String dbPath) {
		synchronized (ShadowNcgCore.class) {
			for (Object value : HANDLES.values())
				if (value instanceof Core && new File(dbPath).getAbsoluteFile().equals(((Core) value).dbDir.getAbsoluteFile()))
					((Core) value).licences.clear();
		}
		return new File(dbPath, DB_FILE).delete() ? OK : ERR_NOTHING_TO_REMOVE;
	}

	// Protected files

	@Implementation
	protected int uNlAhARKFtqyymjasrcX(long handle, String path) {
		return readHeader(new File(path)) != null ? 1 : 0;
	}

	@Implementation
	protected int APYURQAhuxtkGRIFIzrp(long handle, byte[] data) {
		return data != null && new String(data, StandardCharsets.ISO_8859_1).startsWith(NcgPackager.MAGIC) ? 1 : 0;
	}

	@Implementation
	protected int HipbfpOEpaTNzajcWSUW(long handle, String path, int enableRead) {
		FileContext context = get(handle, FileContext.class);
		context.file = new File(path);
		context.header = readHeader(context.file);
		context.position = 0;
		return context.header == null ? fail(context.core, ERR_INVALID_FILE, "Not an NCG file: " + path) : OK;
	}

	@Implementation
	protected void yXLdHDYQWaKwSqzXqUuo(long handle) {
		FileContext context = get(handle, FileContext.class);
		if (context != null) {
			context.header = null;
			context.licence = null;
		}
	}

	@Implementation
	protected long WHpQLRjnQqGUlieuTEIy(long handle) {
		return NcgPackager.HEADER_SIZE;
	}

	@Implementation
	protected long ZEiOzjGwiytyMidBLbek(long handle) {
		FileContext context = get(handle, FileContext.class);
		return context.file.length() - NcgPackager.HEADER_SIZE;
	}

	@Implementation
	protected int NRuaiArgdFYKIkqmsWEZ(long handle) {
		FileContext context = get(handle, FileContext.class);
		if (context == null || context.header == null)
			return ERR_INVALID_FILE;
		Licence licence = context.core.licences.get(context.header.get("cid"));
		int result = check(context.core, licence);
		if (result == OK) {
			context.licence = licence;
			if (licence.firstPlay == 0) {
				licence.firstPlay = secureNow(context.core);
				save(context.core);
			}
		}
		return result;
	}

	@Implementation
	protected int AGUUkgFerylagBDUjcqJ(long handle, byte[] buffer, long length, long[] outRead) {
		FileContext context = get(handle, FileContext.class);
		if (context == null || context.licence == null)
			return ERR_NO_LICENSE;
		try {
			int read = readPayload(context.file, context.licence.key, context.header.get("cid"), context.position, buffer, (int) Math.min(length, buffer.length));
			context.position += read;
			outRead[0] = read;
			return OK;
		} catch (IOException e) {
			return fail(context.core, ERR_INVALID_FILE, e.toString());
		}
	}

	@Implementation
	protected int iTlVWKvqQvukfZfgXdTY(long handle, long offset, int origin) {
		FileContext context = get(handle, FileContext.class);
		long size = context.file.length() - NcgPackager.HEADER_SIZE;
		long base = origin == 0 ? 0 : origin == 1 ? context.position : size;
		if (base + offset < 0 || base + offset > size)
			return fail(context.core, ERR_INVALID_FILE, "Seek out of the content: " + (base + offset));
		context.position = base + offset;
		return OK;
	}

	@Implementation
	protected long twPmCwRfRPjFhXflKAQk(long handle) {
		FileContext context = get(handle, FileContext.class);
		return context == null ? -1 : context.position;
	}

	@Implementation
	protected int wkDEpLLrYSWnSKEFuFfi(long handle) {
		FileContext context = get(handle, FileContext.class);
		Licence licence = context == null ? null : context.licence;
		if (licence == null)
			return ERR_NO_LICENSE;
		if (licence.total < 0)
			return OK;
		if (licence.remain <= 0)
			return ERR_COUNT_USED_UP;
		licence.remain--;
		return save(context.core);
	}

	// Pallycon marking: the reads answer for the file last checked.

	@Implementation
	protected int dfoAdufFQWoiBPdgqwEb(long handle, String path) {
		Map<String, String> header = readHeader(path);
		get(handle, Core.class).pallyconFile = path;
		return header != null && header.containsKey("pallycon.type") ? 1 : 0;
	}

	@Implementation
	protected int EauieviEfhjqSWQjkdof(long handle, String path) {
		Map<String, String> header = readHeader(path);
		get(handle, Core.class).pallyconFile = path;
		return header != null && "A".equals(header.get("pallycon.type")) ? 1 : 0;
	}

	@Implementation
	protected String cheuqEgVVweEaDBgdqod(long handle) {
		return pallycon(handle, "A", "pallycon.internal");
	}

	@Implementation
	protected String DegdifypaEEfgQkodyuf(long handle) {
		return pallycon(handle, "A", "pallycon.info");
	}

	@Implementation
	protected String qwudbkdDwhGsjWtdBDfa(long handle) {
		return pallycon(handle, "B", "pallycon.info");
	}

	private String pallycon(long handle, String type, String field) {
		String path = get(handle, Core.class).pallyconFile;
		Map<String, String> header = path == null ? null : readHeader(path);
		if (header == null || !type.equals(header.get("pallycon.type")))
			return "";
		return header.get(field);
	}

	// CENC

	@Implementation
	protected int bkdFhOodcmTJuUNCYzff(long handle) {
		CencContext context = get(handle, CencContext.class);
		return context == null || context.core == null ? ERR_NOT_INITIALIZED : OK;
	}

	@Implementation
	protected int zLjXSOUYjgFeheVzyFlz(long handle, String cid, String sid) {
		CencContext context = get(handle, CencContext.class);
		Licence licence = context.core.licences.get(cid);
		int result = check(context.core, licence);
		context.licence = result == OK ? licence : null;
		return result;
	}

	@Implementation
	protected int AnmXLmZeNEUkhhKGSTGg(long handle, byte[] iv, byte[] input, int length, byte[] output) {
		CencContext context = get(handle, CencContext.class);
		if (context == null || context.licence == null)
			return ERR_NO_LICENSE;
		System.arraycopy(input, 0, output, 0, length);
		NcgPackager.crypt(context.licence.key, iv, 0, output, 0, length);
		return OK;
	}

	@Implementation
	protected void iWOglOEbvLxkwIGfDKRb(long handle) {
		CencContext context = get(handle, CencContext.class);
		if (context != null)
			context.licence = null;
	}

	// SD-card binding

	@Implementation
	protected String pbjqJlbSpoBSchmLFkFJ(long handle, String seed, long payloadSize) {
		return NcgPackager.sdCardCid(seed, payloadSize);
	}

	@Implementation
	protected void OcYRsGHGPiKILGgAAuSH(long handle, String seed, long payloadSize) {
		addLicence(get(handle, Core.class), NcgPackager.sdCardCid(seed, payloadSize), NcgPackager.sdCardCek(seed, payloadSize), true, "", "", 0, -1, -1, false);
	}

	// Secure clock

	@Implementation
	protected int VDNfeJnDzQWNsYCiNsQX(long handle, String appId, int policyCode, int executionLimit, String url, HttpRequestJniCallback callback) {
		Core core = get(handle, Core.class);
		long deviceNow = System.currentTimeMillis();
		long[] stored = readClock(core);
		String response = null;
		try {
			response = post(core, callback, url, "appid=" + appId);
		} catch (IOException e) {
			core.lastError = "Licence manager unreachable: " + e;
		}
		if (response != null) {
			String result = Util.parserAttr(response, "response", "result");
			if (result == null)
				return fail(core, ERR_NETWORK, "Invalid answer from the licence manager: " + response);
			int code = Integer.parseInt(result.trim());
			if (code != 0)
				return core.clockState = fail(core, ERR_APP_ID, "The licence manager refused the app ID " + appId + ": " + code);
			core.clockOffset = parseGmt(Util.parserAttr(response, "response", "time")) - deviceNow;
			core.online = true;
			writeClock(core, secureNow(core), 0);
			return core.clockState = OK;
		}
		if (policyCode == 0)
			return core.clockState = fail(core, ERR_OFFLINE_DENIED, "Offline use is not supported");
		if (deviceNow + core.clockOffset < stored[0])
			return core.clockState = fail(core, ERR_TIME_MODIFIED, "The device clock is behind the last secure time");
		writeClock(core, secureNow(core), stored[1] + 1);
		if (executionLimit > 0 && stored[1] + 1 > executionLimit)
			return core.clockState = fail(core, ERR_OFFLINE_TOO_LONG, "Offline starts over the limit " + executionLimit);
		return core.clockState = OK;
	}

	@Implementation
	protected void BBbwknpqGLMaNHXbXQGk(long handle) {
		Core core = get(handle, Core.class);
		if (core != null && core.dbDir != null && core.clockState == OK)
			writeClock(core, secureNow(core), readClock(core)[1]);
	}

	@Implementation
	protected String CeeWXkGzVGYAzZCtJYuG(long handle) {
		return formatGmt(secureNow(get(handle, Core.class)));
	}

	@Implementation
	protected int DwfdRgyVCWfdfWtasdvW(long handle) {
		Core core = get(handle, Core.class);
		return core != null && core.online ? 1 : 0;
	}

	// Local web server (LocalWebServerStandIn)

	@Implementation
	protected int MniizCpZhcOglBdYJANZ(long handle, String port, String docRoot) {
		return get(handle, Core.class).web.start(Integer.parseInt(port));
	}

	@Implementation
	protected void wrOEbQoMXjAjluOaNKSi(long handle) {
		get(handle, Core.class).web.stop();
	}

	@Implementation
	protected int zWOCLqnUdWGStFfbDWXl(long handle) {
		return get(handle, Core.class).web.port;
	}

	@Implementation
	protected void EjplLPycMkmmtATXkNnH(long handle) {
		get(handle, Core.class).web.clear();
	}

	@Implementation
	protected void xuUyIoweeCjYwyUJmXLQ(long handle, boolean enabled) {
		get(handle, Core.class).web.cookieChecking = enabled;
	}

	@Implementation
	protected void diUIdjdihGjEjkCkdfiF(long handle, String cookie) {
		get(handle, Core.class).web.cookie = cookie;
	}

	@Implementation
	protected void lmHYkscdlPKTdFEEjoeL(long handle, boolean enabled) {
		get(handle, Core.class).web.multipleConnectionDeny = enabled;
	}

	@Implementation
	protected void diGuGkjwuDhwofGsGGdu(long handle, boolean enabled) {
		get(handle, Core.class).web.userAgentChecking = enabled;
	}

	@Implementation
	protected String VQLELhbsRaBomPhjGTKt(long handle, String path, String cid, String sid, String remoteUrl, long fileSize) {
		Core core = get(handle, Core.class);
		LocalWebServerStandIn.Entry entry = new LocalWebServerStandIn.Entry();
		entry.file = new File(path);
		entry.name = entry.file.getName();
		entry.remoteUrl = remoteUrl;
		Map<String, String> header = readHeader(entry.file);
		if (header == null && !entry.file.isFile()) {
			fail(core, ERR_INVALID_FILE, "No file " + path);
			return "";
		}
		entry.size = Math.max(fileSize, entry.file.length());
		return register(core, entry, header);
	}

	@Implementation
	protected String WTAFKoywCBguBhBJdoOa(long handle, String url, String cid, String sid) {
		Core core = get(handle, Core.class);
		LocalWebServerStandIn.Entry entry = new LocalWebServerStandIn.Entry();
		entry.remoteUrl = url;
		entry.name = url.substring(url.lastIndexOf('/') + 1);
		try {
			entry.size = LocalWebServerStandIn.remoteSize(url);
			return register(core, entry, parseHeader(LocalWebServerStandIn.fetch(url, 0, NcgPackager.HEADER_SIZE)));
		} catch (IOException e) {
			fail(core, ERR_NETWORK, "1001 network error: " + e);
			return "";
		}
	}

	private String register(Core core, LocalWebServerStandIn.Entry entry, Map<String, String> header) {
		if (header != null) {
			Licence licence = core.licences.get(header.get("cid"));
			int result = check(core, licence);
			if (result != OK) {
				fail(core, result, "No valid licence for " + header.get("cid"));
				return "";
			}
			entry.key = licence.key;
			entry.cid = header.get("cid");
			entry.size -= NcgPackager.HEADER_SIZE;
		}
		return core.web.add(entry, "content");
	}

	@Implementation
	protected String fDiaFFEXSjQOiDNVbJog(long handle, String m3u8Url) {
		Core core = get(handle, Core.class);
		try {
			String base = m3u8Url;
			String text = new String(LocalWebServerStandIn.fetch(base, 0, -1), StandardCharsets.UTF_8);
			String[] lines = text.split("\n");
			for (int i = 0; i + 1 < lines.length; i++)
				if (lines[i].startsWith("#EXT-X-STREAM-INF")) {
					base = resolve(base, lines[i + 1].trim());
					lines = new String(LocalWebServerStandIn.fetch(base, 0, -1), StandardCharsets.UTF_8).split("\n");
					break;
				}
			StringBuilder playlist = new StringBuilder();
			for (String line : lines) {
				line = line.trim();
				int uri = line.indexOf("URI=\"");
				if (line.startsWith("#EXT-X-KEY") && uri != -1) {
					int end = line.indexOf('"', uri + 5);
					LocalWebServerStandIn.Entry key = new LocalWebServerStandIn.Entry();
					key.keyUrl = resolve(base, line.substring(uri + 5, end));
					key.name = "key";
					line = line.substring(0, uri + 5) + core.web.add(key, "key") + line.substring(end);
				} else if (line.length() > 0 && !line.startsWith("#")) {
					line = resolve(base, line);
				}
				playlist.append(line).append('\n');
			}
			LocalWebServerStandIn.Entry entry = new LocalWebServerStandIn.Entry();
			entry.playlist = playlist.toString();
			entry.name = "playlist.m3u8";
			return core.web.add(entry, "hls");
		} catch (IOException e) {
			fail(core, ERR_NETWORK, "1001 network error: " + e);
			return "";
		}
	}

	static String resolve(String base, String uri) throws IOException {
		if (base.startsWith("http"))
			return new URL(new URL(base), uri).toString();
		return uri.startsWith("/") || uri.startsWith("http") ? uri : new File(new File(base).getParentFile(), uri).getPath();
	}

	// Servers: licence acquisition, custom channel, SDK-key downloads

	@Implementation
	protected int hjOptaguyrILGDGhOFTk(long handle, String userId, String cid, String siteId, String orderId, String appId, String url, boolean temporary,
			HttpRequestJniCallback callback) {
		return acquire(get(handle, Core.class), userId, cid, siteId, "<orderid>" + orderId + "</orderid>", appId, url, temporary, callback);
	}

	@Implementation
	protected int JmzsyZObAqspZNkFFrDY(long handle, String userId, String cid, String siteId, String token, String appId, String url, boolean temporary,
			HttpRequestJniCallback callback) {
		return acquire(get(handle, Core.class), userId, cid, siteId, "<token>" + token + "</token>", appId, url, temporary, callback);
	}

	private int acquire(Core core, String userId, String cid, String siteId, String order, String appId, String url, boolean temporary, HttpRequestJniCallback callback) {
		core.requestPlain = String.format("<request channel=\"PKI\"><cid>%s</cid><sid>%s</sid><userid>%s</userid>%s<appid>%s</appid><deviceid>%s</deviceid></request>", cid, siteId,
				userId, order, appId, core.deviceId);
		core.requestRaw = java.util.Base64.getEncoder().encodeToString(core.requestPlain.getBytes(StandardCharsets.UTF_8));
		try {
			core.responseRaw = post(core, callback, url, core.requestRaw);
		} catch (IOException e) {
			return fail(core, ERR_NETWORK, "Licence server unreachable: " + e);
		}
		if ("DH".equals(Util.parserAttr(core.responseRaw, "response", "result")))
			return fail(core, 0xF0002004, "The licence server refused the PKI channel");
		return saveRights(core, core.responseRaw, temporary);
	}

	@Implementation
	protected int ZVjYcraxbidCKaAzTxQN(long handle, String cid, String userId, String orderId, byte[] buffer, int[] sizes) {
		Core core = get(handle, Core.class);
		byte[] request = String.format("<request channel=\"DH\"><cid>%s</cid><userid>%s</userid><orderid>%s</orderid><deviceid>%s</deviceid></request>", cid, userId, orderId,
				core.deviceId).getBytes(StandardCharsets.UTF_8);
		if (request.length > buffer.length)
			return fail(core, ERR_INVALID_FILE, "DH request longer than its buffer");
		System.arraycopy(request, 0, buffer, 0, request.length);
		sizes[0] = request.length;
		return OK;
	}

	@Implementation
	protected int OIZBDZqpShULaKQYvxol(long handle, String message, boolean keepInMemory) {
		return saveRights(get(handle, Core.class), message, keepInMemory);
	}

	private static int saveRights(Core core, String message, boolean keepInMemory) {
		String result = message == null ? null : Util.parserAttr(message, "response", "result");
		if (result == null)
			return fail(core, 0xF000030A, "Invalid rights object: " + message);
		core.serverErrorCode = Integer.parseInt(result.trim());
		core.serverErrorMsg = String.valueOf(Util.parserAttr(message, "response", "message"));
		if (core.serverErrorCode != 0)
			return fail(core, 0xF0002003, "Server error " + core.serverErrorCode + ": " + core.serverErrorMsg);
		String count = Util.parserTag(message, "count");
		int rc = addLicence(core, Util.parserTag(message, "cid"), Util.parserTag(message, "cek"), false, Util.parserTag(message, "start"),
				Util.parserTag(message, "end"), 1, -1, count == null ? -1 : Integer.parseInt(count), true);
		if (rc != OK || !keepInMemory)
			return rc;
		// addLicence stored it; written again, the DB leaves the temporary licence out.
		core.licences.get(Util.parserTag(message, "cid")).temporary = true;
		return save(core);
	}

	@Implementation
	protected int XnkrGIYGNxAqYcMqxRGo(long handle) {
		return get(handle, Core.class).serverErrorCode;
	}

	@Implementation
	protected String WAuhrXnBgZCKGzFkwrkS(long handle) {
		return get(handle, Core.class).serverErrorMsg;
	}

	@Implementation
	protected String GKEiKewEKvWAhCMKZwQT(long handle) {
		return get(handle, Core.class).requestRaw;
	}

	@Implementation
	protected String WlNnILCEnXJUgAPPIyda(long handle) {
		return get(handle, Core.class).requestPlain;
	}

	@Implementation
	protected String wLuSxlBMmCkVEYMWSVjw(long handle) {
		return get(handle, Core.class).responseRaw;
	}

	@Implementation
	protected int AfMFQjGOQluesWDlqBBX(long handle, String url, String request, HttpRequestJniCallback callback, String[] out) {
		Core core = get(handle, Core.class);
		core.requestPlain = request;
		core.requestRaw = request;
		try {
			core.responseRaw = post(core, callback, url, request);
		} catch (IOException e) {
			return fail(core, ERR_NETWORK, "Custom channel unreachable: " + e);
		}
		String result = Util.parserAttr(core.responseRaw, "response", "result");
		if (result != null && !"0".equals(result.trim())) {
			core.serverErrorCode = Integer.parseInt(result.trim());
			core.serverErrorMsg = String.valueOf(Util.parserAttr(core.responseRaw, "response", "message"));
			return fail(core, 0xF0002003, "Server error " + core.serverErrorCode);
		}
		out[0] = core.responseRaw;
		return OK;
	}

	@Implementation
	protected int NxxvrlMyuXeUglTubPCj(long handle, String url, HttpRequestJniCallback callback, String[] out) {
		Core core = get(handle, Core.class);
		try {
			String body = callback != null || core.http != null ? post(core, callback, url, "")
					: new String(LocalWebServerStandIn.fetch(url, 0, -1), StandardCharsets.UTF_8);
			out[0] = NcgPackager.decryptForSdk(body.trim());
			return OK;
		} catch (IOException e) {
			return fail(core, ERR_NETWORK, "Unreachable: " + e);
		} catch (Exception e) {
			return fail(core, 0xF0000003, "Can't decrypt with the SDK key: " + e);
		}
	}

	// Device checks

	@Implementation
	protected int abcdIoweeCjYwyUJabcd(long handle) {
		for (String path : new String[] { "/system/bin/su", "/system/xbin/su", "/sbin/su" })
			if (new File(path).exists())
				return 1;
		return 0;
	}

	@Implementation
	protected int dkeDeiHGsheWfvAdwwiM(long handle) {
		for (String path : new String[] { "/dev/qemu_pipe", "/dev/socket/qemud", "/system/lib/libc_malloc_debug_qemu.so" })
			if (new File(path).exists())
				return 1;
		return 0;
	}

	// Helpers

	static int check(Core core, Licence licence) {
		if (core.clockState == ERR_OFFLINE_DENIED)
			return ERR_OFFLINE_NOT_SUPPORTED;
		if (core.clockState != OK)
			return core.clockState;
		if (licence == null)
			return ERR_NO_LICENSE;
		long now = secureNow(core);
		if (licence.start.length() > 0 && now < parseGmt(licence.start))
			return ERR_BEFORE_START;
		if (licence.end.length() > 0 && now > parseGmt(licence.end))
			return ERR_EXPIRED;
		if (licence.duration > 0 && licence.firstPlay > 0 && now > licence.firstPlay + licence.duration * 3600000L)
			return ERR_EXPIRED;
		if (licence.total >= 0 && licence.remain <= 0)
			return ERR_COUNT_USED_UP;
		return OK;
	}

	static long secureNow(Core core) {
		return System.currentTimeMillis() + (core == null ? 0 : core.clockOffset);
	}

	static int fail(Core core, int code, String message) {
		if (core != null)
			core.lastError = String.format("[0x%08X] %s", code, message);
		return code;
	}

	static int save(Core core) {
		StringBuilder text = new StringBuilder("NCG2LICDB " + core.deviceHash);
		for (Licence l : core.licences.values()) {
			if (l.temporary)
				continue;
			text.append(String.format("\n%s\t%s\t%s\t%s\t%s\t%d\t%d\t%d\t%d\t%s\t%d", l.cid, l.sid, NcgPackager.hex(l.key), l.start, l.end, l.verification, l.duration, l.total,
					l.remain, l.options, l.firstPlay));
		}
		try {
			core.dbDir.mkdirs();
			Files.write(new File(core.dbDir, DB_FILE).toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
			return OK;
		} catch (IOException e) {
			return fail(core, ERR_CORRUPT_DB, "Can't write the licence DB: " + e);
		}
	}

	static Map<String, String> readHeader(File file) {
		byte[] head = new byte[NcgPackager.HEADER_SIZE];
		try (InputStream in = new FileInputStream(file)) {
			if (in.read(head) < NcgPackager.MAGIC.length())
				return null;
		} catch (IOException e) {
			return null;
		}
		return parseHeader(head);
	}

	/** The header of a local file, or of a URL's first bytes; null when it can't be read. */
	static Map<String, String> readHeader(String fileOrUrl) {
		if (!Util.isHttp(fileOrUrl))
			return readHeader(new File(fileOrUrl));
		try {
			return parseHeader(LocalWebServerStandIn.fetch(fileOrUrl, 0, NcgPackager.HEADER_SIZE));
		} catch (IOException e) {
			return null;
		}
	}

	static Map<String, String> parseHeader(byte[] head) {
		String text = new String(head, 0, Math.min(head.length, NcgPackager.HEADER_SIZE), StandardCharsets.UTF_8);
		if (!text.startsWith(NcgPackager.MAGIC))
			return null;
		Map<String, String> header = new HashMap<String, String>();
		for (String tag : new String[] { "cid", "sid", "url" })
			header.put(tag, Util.parserTag(text, tag));
		header.put("binding", Util.parserAttr(text, "encryption", "binding"));
		if (text.contains("<pallycon"))
			for (String attr : new String[] { "type", "internal", "info" })
				header.put("pallycon." + attr, Util.parserAttr(text, "pallycon", attr));
		return header;
	}

	static int readPayload(File file, byte[] key, String cid, long position, byte[] buffer, int length) throws IOException {
		try (java.io.RandomAccessFile in = new java.io.RandomAccessFile(file, "r")) {
			in.seek(NcgPackager.HEADER_SIZE + position);
			int total = 0;
			int read;
			while (total < length && (read = in.read(buffer, total, length - total)) > 0)
				total += read;
			NcgPackager.crypt(key, NcgPackager.iv(cid), position, buffer, 0, total);
			return total;
		}
	}

	/** POSTs body to url, through the app's callback when one is set; null never, throws when unreachable. */
	static String post(Core core, HttpRequestJniCallback callback, String url, String body) throws IOException {
		HttpRequestJniCallback http = callback != null ? callback : core.http;
		if (http != null) {
			String response = http.sendRequest(url, body);
			if (response == null || response.length() == 0)
				throw new IOException("HTTP " + http.getStatusCode() + " " + http.getStatusMsg() + ": " + http.getLastErrorMsg());
			return response;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(3000);
		connection.setReadTimeout(3000);
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static long[] readClock(Core core) {
		try {
			String[] f = new String(Files.readAllBytes(new File(core.dbDir, TIME_FILE).toPath()), StandardCharsets.UTF_8).trim().split(" ");
			return new long[] { Long.parseLong(f[0]), Long.parseLong(f[1]) };
		} catch (Exception e) {
			return new long[] { 0, 0 };
		}
	}

	static void writeClock(Core core, long secureTime, long offlineStarts) {
		try {
			Files.write(new File(core.dbDir, TIME_FILE).toPath(), (secureTime + " " + offlineStarts).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			fail(core, ERR_NETWORK, "Can't write the secure time: " + e);
		}
	}

	static SimpleDateFormat gmt() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}

	static long parseGmt(String text) {
		try {
			return gmt().parse(text.trim()).getTime();
		} catch (Exception e) {
			throw new IllegalArgumentException("Not a GMT date: " + text);
		}
	}

	static String formatGmt(long time) {
		return gmt().format(new Date(time));
	}

	static void copy(String text, byte[] target) {
		Arrays.fill(target, (byte) 0);
		byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(bytes, 0, target, 0, Math.min(bytes.length, target.length));
	}

	static byte[] unhex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}
}
