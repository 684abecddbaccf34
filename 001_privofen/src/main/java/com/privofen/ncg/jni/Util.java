/*
 * Collects static helpers used across the package: view inflation, screen orientation locking,
 * toasts, a shared-preferences store named "settingValue", file and directory operations, storage
 * size queries, HTTP fetches through HttpURLConnection or a caller-supplied HttpClient, light tag
 * and attribute string parsing, and time formatting. Most helpers report failure as null, false or
 * an empty string and print the stack trace, while the ranged loadHttpFileBytes, readFile and
 * getNetworkTimeFromTimeServer throw instead. The static state is the last toast, a storage flag
 * set once at class load, and the detected media player backend with its probe port, which
 * isOpenCore fills lazily through getMediaPlayerBackend.
 */
package com.privofen.ncg.jni;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2HttpException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.IllegalFormatConversionException;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every field and method is static, so callers use it as
 * Util.method(...).
 */
@SuppressLint({"DefaultLocale", "SimpleDateFormat", "WorldWriteableFiles"})
public class Util {
	// Inflates with a null parent, so the view is not attached and the root's layout attributes
	// are not resolved against any parent; the cast throws ClassCastException when the layout root
	// is not a ViewGroup.
	public static final ViewGroup GetExternalView(Context pContext, int pLayoutResourceID) 
	{
		final LayoutInflater inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return (ViewGroup)inflater.inflate(pLayoutResourceID, null);
	}
	

	// Returns the ConnectivityManager type constant of the first network, in getAllNetworkInfo
	// order, that is connected or connecting, or -1 when none is; with several networks up, the
	// array order decides which type wins.
	public static final int getConnectedNetwork(Context pContext)
	{
        ConnectivityManager connManager = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] infos = connManager.getAllNetworkInfo();
        int nRValue = -1;
        for(int i=0;i<infos.length;++i)
        {
        	NetworkInfo info = infos[i];
        	if(info.isConnectedOrConnecting())
        	{
        		nRValue = info.getType();
        		break;
        	}
        }
        return nRValue;
	}

	private static final long SIZE_KB = 1024;
	private static final long SIZE_MB = SIZE_KB * SIZE_KB;
	private static final long SIZE_GB = SIZE_MB * SIZE_KB;
	// Computed once when the class loads, and only a read-write mount counts, unlike
	// isExternalStorageAvailable; later mount or unmount events do not update it.
	static boolean m_isAvailableExternalMemory;
	static
	{		
		m_isAvailableExternalMemory = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);		
	}

	// Only ORIENTATION_LANDSCAPE gives true; portrait, square and undefined orientations all give
	// false.
	public static final boolean isScreenLandscape(Context pContext){
		Configuration configuration = pContext.getResources().getConfiguration();
		if( configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ){
			return true;
		}

		return false;
	}

	// Pins the activity to the orientation it has now so it stops rotating; a square or undefined
	// orientation leaves the requested orientation unchanged. unlockScreenRotation undoes it.
	public static final void lockScreenRotation(Activity activity) {
		int orientation = activity.getResources().getConfiguration().orientation;
		switch(orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			default:
				break;
		}
	}

	public static final void unlockScreenRotation(Activity activity)
	{
		// UNSPECIFIED hands the choice back to the system, releasing a lock set by
		// lockScreenRotation.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	public static final String getNetworkTime() throws IOException
	{
		// The server time comes in seconds and Calendar wants milliseconds, hence the factor of
		// 1000; an IOException here means no server answered.
		long tm = getNetworkTimeFromTimeServer();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(tm*1000);
		TimeZone tz = TimeZone.getTimeZone("GMT");
		// Setting the zone after the instant keeps the instant and makes the field reads below GMT
		// values, so 86400 seconds gives "1970-01-02T00:00:00Z"; MONTH is zero-based, hence the
		// +1.
		cal.setTimeZone(tz);
		return String.format("%04d-%02d-%02dT%02d:%02d:%02dZ", 
			cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH),
			cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
	}


	
	public static final String getExternalPath()
	{
		// Returns the external storage root whether or not it is mounted; check
		// isExternalStorageAvailable when that matters.
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

    public static final String getDnpPath(Context context)
    {
        // Builds <external root>/<package name>/dnp and creates it with its parents on every call;
        // mkdir reports nothing, so the path comes back even when it could not be created.
        String path = getExternalPath()+"/" +context.getPackageName()+"/dnp";
        mkdir(path);
        return path;
    }

	// Holds the most recently created toast; each showSimpleMsg call replaces it.
	static Toast g_toast = null;
	public static final void showSimpleMsg(Context pContext, String text, int showTime)
	{
		// showTime is the toast duration, normally Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
		// Toast.makeText needs a thread with a Looper, so call this from the UI thread.
		g_toast = Toast.makeText(pContext, text, showTime); // short // long
		g_toast.show();
		try {
			// Blocks the calling thread for 5 ms after showing; an interrupt is only printed.
			Thread.sleep(5);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static final void showSimplyMsg(Context pContext, String text)
	{
		// Same behaviour as showSimpleMsg(Context, String): short duration.
		showSimpleMsg(pContext,text,Toast.LENGTH_SHORT);
	}

	public static final void showSimpleMsg(Context pContext, String text)
	{
		showSimpleMsg(pContext,text,Toast.LENGTH_SHORT);
	}

	public static final void showSimpleMsgLong(Context pContext, String text)
	{
		showSimpleMsg(pContext, text, Toast.LENGTH_LONG);
	}

	public static final void showSimpleMsg(Context pContext, int textID)
	{
		// The string is resolved from resources first; an unknown ID throws
		// Resources.NotFoundException before any toast is made.
		showSimpleMsg(pContext, pContext.getResources().getString(textID),Toast.LENGTH_SHORT);
	}

	public static final void showSimpleMsgLong(Context pContext, int textID)
	{
		showSimpleMsg(pContext, pContext.getResources().getString(textID),Toast.LENGTH_LONG);
	}
	
	
	public static final boolean isHttp(String strFileOrURL)
	{
		return (strFileOrURL.startsWith("http://") ||strFileOrURL.startsWith("https://"));
	}

	// Reference density of 1.5 that both conversions below scale against.
	public static final float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;
	public static final int pixel2dip(Context context, int nPixel)
	{
		// Rescales a pixel value laid out for density 1.5 to the device density: 30 at density 2.0
		// gives 30 / 1.5 * 2.0 = 40. The cast truncates toward zero.
		float scale = context.getResources().getDisplayMetrics().density;
		float fRet = (nPixel/DEFAULT_HDIP_DENSITY_SCALE)*scale;
		return (int)(fRet);
	}
	public static final int dip2pixel(Context context, int nDip)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		// Inverse of pixel2dip: 40 at density 2.0 gives 40 / 2.0 * 1.5 = 30, again truncated.
		return (int)((nDip/scale)*DEFAULT_HDIP_DENSITY_SCALE);
	}

	
	/////////////// Setting related /////////////////////////////////////////////
	public static final String getSettingValue(Context pContext, String strName)
	{
		// Every getSettingValue and setSettingValue overload uses the same private preferences
		// file, "settingValue"; here a missing key yields an empty string.
		return getSettingValue(pContext, strName, "");
	}
	public static final String getSettingValue(Context pContext, String strName, String defaultValue)
	{
		final String NAME = "settingValue";
		// Mode 0 is Context.MODE_PRIVATE. A key stored with a non-string value makes getString
		// throw ClassCastException.
		SharedPreferences pref = pContext.getSharedPreferences(NAME, 0);
		return pref.getString(strName, defaultValue);
	}
	
	public static final String[] getSettingValue(Context pContext, String[] strNames)
	{
		final String NAME = "settingValue";
		SharedPreferences pref = pContext.getSharedPreferences(NAME, 0);
		
		// The result has one slot per requested name, in the same order, with "" for each missing
		// key.
		String[] strRets = new String[strNames.length];
		for(int i=0;i<strNames.length;++i)
		{
			strRets[i] = pref.getString(strNames[i], "");
		}
		return strRets;
	}
		
	public static final void setSettingValue(Context pContext, String strName, String strValue)
	{
		final String NAME = "settingValue";
		SharedPreferences pref = pContext.getSharedPreferences(NAME, 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(strName, strValue);
		// commit writes synchronously, so the calling thread waits for the disk write.
		editor.commit();
	}
	public static final void setSettingValue(Context pContext, String[] strNames, String[] strValues)
	{
		final String NAME = "settingValue";
		SharedPreferences pref = pContext.getSharedPreferences(NAME, 0);
		SharedPreferences.Editor editor = pref.edit();
		// Only the shorter array's length is paired: three names and two values store two entries,
		// and all of them land in one commit.
		int nLen = strNames.length<strValues.length?strNames.length:strValues.length;
		for(int i=0;i<nLen;++i)
		{
			editor.putString(strNames[i], strValues[i]);
		}
		editor.commit();
	}
	
	
	
	public static final String getExtension(String fileStr)
	{
		// Takes the text after the last dot, or the whole string when there is none, since
		// lastIndexOf gives -1 and -1 + 1 is 0.
		String resultStr = fileStr.substring(fileStr.lastIndexOf(".")+1, fileStr.length());
		// An exact, case-sensitive "ncg" suffix is stripped and the inner extension is used,
		// lower-cased: "Movie.MP4.ncg" gives "mp4", while "Movie.MP4" gives "MP4".
		if(resultStr.compareTo("ncg")==0)
		{
			resultStr = getExtension(fileStr.substring(0, fileStr.length()-resultStr.length()-1)).toLowerCase();			
		}
		return resultStr;
	}

		
	
	public static final String getFileSizeString(long nSize) throws IllegalFormatConversionException
	{
		String strFileSize = "";
		
		try {
			// Picks the largest unit the size strictly exceeds: 1536 gives "1.50 KB", exactly 1024
			// gives "1024 byte", and zero or negative gives "0". The default locale sets the
			// decimal separator, and a format error leaves "".
			if(nSize<=0)
				strFileSize = String.format("0");
			else if(nSize > SIZE_GB)
				strFileSize = String.format("%.2f GB", nSize / (float)(SIZE_GB));
			else if(nSize>SIZE_MB)
				strFileSize = String.format("%.2f MB", nSize / (float)(SIZE_MB));
			else if(nSize>SIZE_KB)
				strFileSize = String.format("%.2f KB", nSize / (float)SIZE_KB);
			else
				strFileSize = String.format("%d byte", nSize);
		} catch (IllegalFormatException e) {
			
		} catch (NullPointerException e) {
			
		}
				
		return strFileSize;
	}

	
	public static final String getHttpResult(String url, HttpClient pClient)
	{
    	// GET through the caller's client; network failures and non-2xx answers both come back as
    	// null.
    	HttpGet httpget = new HttpGet(url);
        HttpResponse response =null;
        // Create a response handler
        ResponseHandler<String> responseHandler = new BasicResponseHandler();
        String responseBody = null;
        // The 5-second connect and read timeouts are written into the client's own params, so they
        // stay in force for later requests on the same client, including postUrlResult.
        HttpParams httpPara = pClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpPara , 5000); //연결 타임아웃
        HttpConnectionParams.setSoTimeout(httpPara,   5000);   //응답 타임아웃
        try {
			response = pClient.execute(httpget);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
        try {
			// BasicResponseHandler returns the body as a string for status codes below 300 and
			// throws HttpResponseException for any other status.
			responseBody = responseHandler.handleResponse(response);
		} catch (HttpResponseException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
        
        return responseBody;
	}
	
	
	
	
	public static final String getFilenameFromFilePath(String path)
	{
		// Backslashes are normalised first, so "C:\a\b.txt" gives "b.txt"; split drops trailing
		// empty tokens, so "a/b/" gives "b".
		path = path.replace('\\','/');
		final String[] tokens = path.split("/");
		if(tokens == null)
			return null;
		
		// An input made only of slashes, such as "/", splits into no tokens and is returned as
		// given.
		if(tokens.length<1)
			return path;
		return tokens[tokens.length-1];
	}
	
	
	public static final ArrayList<File> getFolderList(String strPath)
	{
		ArrayList<File> pRetList = new ArrayList<File>();
		final File[] listFile = new File(strPath).listFiles();
		if(listFile!=null)
		{
			for( File pFile : listFile )
			{
				if( pFile.isDirectory() )
					pRetList.add( pFile );
			}
		}
		return pRetList;
	}
	public static final ArrayList<File> getFileList(String strPath)
	{
		ArrayList<File> pRetList = new ArrayList<File>();
		final File[] listFile = new File(strPath).listFiles();
		if(listFile!=null)
		{
			for( File pFile : listFile )
			{
				if( pFile.isFile() )
					pRetList.add( pFile );
			}
		}
		return pRetList;
	}
	public static final void mkdir(String strPath)
	{
		File file = new File(strPath);
		// Does nothing when the directory already exists; otherwise it creates any missing
		// parents, and a failure, such as a plain file at that path, is not reported.
		if( !file.isDirectory() )
			file.mkdirs();
		file = null;
	}
	
	public static final boolean moveFile(String srcPath, String dstPath)
	{
		File srcFile = new File(srcPath);
		if(!srcFile.exists()) return false;
		
		File dstFile = new File(dstPath);		
		// An existing destination is removed first unless it is the source itself (same absolute
		// path), because deleting it then would delete the source.
		if(dstFile.exists()&&srcFile.getAbsolutePath().compareTo(dstFile.getAbsolutePath())!=0)
			dstFile.delete();
		
		// renameTo returns false, for example, across file systems, and the result is passed
		// straight back.
		return srcFile.renameTo(dstFile);
	}
	
	public static final boolean checkIfFileExists(String strName)
	{
		boolean bRet = false;
		// A null name gives false rather than throwing.
		if(strName!=null)
		{
			File file = new File(strName);
			bRet = file.exists();
			file = null;
		}
		return bRet;	
	}
		
	public static final void deleteFile(String strName)
	{
		File file = new File(strName);
		// A missing file and a failed delete are both ignored.
		if(file.exists())
			file.delete();
		file = null;		
	}
			
	public static final String msecInt2timeValue(int msecValue)
	{
		String strRet = "00:00:00";
		
		// Negative input returns "00:00:00", the only result that shows an hour field of zero.
		if( msecValue < 0 ) return strRet;
		
		// Integer division drops the sub-second rest: 3,723,500 ms gives 1 h, 2 min, 3 s, that is
		// "1:02:03".
		int hour = msecValue  / (1000*60*60);
		msecValue -= hour * (1000*60*60);
		
		int minute = msecValue  / (1000*60);
		msecValue -= minute * (1000*60);
		
		int second = msecValue  / (1000);
				
		if( hour == 0 )
		{
			// With no whole hour the hour field is left out, so 62,000 ms gives "01:02".
			strRet = String.format("%02d:%02d", minute, second);
		}
		else
		{
			// %01d does not pad hours, so 36,000,000 ms gives "10:00:00".
			strRet = String.format("%01d:%02d:%02d", hour, minute, second);
		}
				
		return strRet;
	}

	public static final byte[] loadHttpFileBytes(String strFileOrURL)
	{
		byte pData[] = null;
		
		InputStream is = null;
		try
		{
			// Fetches the whole body into memory with a 5-second connect and 3-second read
			// timeout. HttpURLConnection.getInputStream throws for HTTP error statuses, so those
			// also end in the IOException branch and give null.
			HttpURLConnection httpConn = (HttpURLConnection) new URL(strFileOrURL).openConnection();
			httpConn.setRequestMethod("GET");
			httpConn.setConnectTimeout(5000);
			httpConn.setReadTimeout(3000);		
			httpConn.connect();			
			is = httpConn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			pData = new byte[4096];
			int nRead;
			while((nRead=is.read(pData))>0) baos.write(pData,0,nRead);
			is.close();	 is = null;
			return baos.toByteArray();
		}
		catch(MalformedURLException me)
		{
			me.printStackTrace();
		}
		catch(IOException me)
		{
			me.printStackTrace();
			try { if(is!=null) is.close(); } catch(IOException ce) { }
		}
		return null;
	}
	
	
	public static final String loadHttpFileString(String strFileOrURL)
	{
		byte[] pByteData = loadHttpFileBytes(strFileOrURL);
		if(pByteData==null)
			return null;
		// Decodes with the platform default charset, which is UTF-8 on Android.
		return new String(pByteData);
	}
	
	
	public static final JSONObject loadHttpJSONFile(String strFile)
	{
		String strJSON = loadHttpFileString(strFile);
		if(strJSON==null)
			return null;
		
		JSONObject pRootJson = null;
		try
		{
			// A body that is not a JSON object, such as a top-level array, throws here and yields
			// null.
			pRootJson = new JSONObject( strJSON );
		}
		catch(JSONException je)
		{
			je.printStackTrace();
			pRootJson=null;
		}
		return pRootJson;
	}

	public static final String getStringFromJSON(JSONObject pJson, String strName)
	{
		String strRet = null;
		try {
			// A missing key throws JSONException and gives null; a found value is returned
			// trimmed.
			strRet = pJson.getString(strName);
		} catch (JSONException e) {
			strRet = null;
		}
		if(strRet!=null)
			strRet = strRet.trim();
		return strRet;
	}
		
	public static long GetAvailableInternalMemorySize() { 
		// Free bytes on the data partition: blocks available to applications times block size.
		File path = Environment.getDataDirectory(); 
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize; 
	}
		
	public static long GetTotalInternalMemorySize() { 
		File path = Environment.getDataDirectory(); 
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		// Despite the variable name, getBlockCount gives the total block count, so the product is
		// the partition's full capacity.
		long availableBlocks = stat.getBlockCount();
		return availableBlocks * blockSize; 
	}

	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		// Read-only mounts also count as available here.
		if( Environment.MEDIA_MOUNTED.equals(state) ) return true;
		else if( Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) ) return true;

		return false;
	}
		
	public static long GetAvailableExternalMemorySize() { 
		// Same calculation as the internal version, applied to the external storage root.
		File path = Environment.getExternalStorageDirectory(); 
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize; 
	}

	public static long GetTotalExternalMemorySize() { 
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getBlockCount();
		return availableBlocks * blockSize;
	}	


	public static void ExecuteApk(Activity act, String filename)
	{
		File apkFile = new File(filename);
		Uri uri = Uri.fromFile(apkFile);
		
		Intent intent;
		try {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			act.startActivity(intent);
			
			// finish runs only after startActivity succeeds; if no activity handles the intent,
			// the exception is printed and the caller stays open.
			act.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return;
	}

	
	// Text after a '-' is dropped first, so "2.3.4-r1" is read as "2.3.4", and a single number
	// such as "15" is read as "15.0". False when major < 2, or major is 2 and minor < 3. A parse
	// failure falls through to true.
	public static boolean checkAndroidVersion()
	{
		String androidVer = Build.VERSION.RELEASE;
		
		int cutIndex = androidVer.indexOf("-");
		if(cutIndex>0) androidVer = androidVer.substring(0, cutIndex);

		try {
			String[] versionInfo = androidVer.split("\\.");
			if(versionInfo.length<2)
				versionInfo = new String[] { versionInfo[0], "0" };
			int major = Integer.valueOf(versionInfo[0]);
			if(major<2)
				return false;
			int minor = Integer.valueOf(versionInfo[1]);
			if(major==2 && minor<3)
				return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}

	
	// Cached backend, MP_UNKNOWN (0) until a probe recognises a name. It is public, so other code
	// can also set it.
	public static int _backend = 0;
	// Characters that Uri.encode leaves as they are in safeUrlEncoder, so the scheme separator,
	// path slashes, dots and query delimiters survive encoding.
	private static final String ALLOW_URI = ":/._?&=";

	public static boolean isOpenCore()
	{
		// A probe that recognises nothing leaves 0, so the probe runs again on the next call.
		if(_backend == MP_UNKNOWN)
		{
			getMediaPlayerBackend();
		}
		// Unknown and OpenCORE both count as below MP_STAGEFRIGHT.
		boolean ret = (_backend < MP_STAGEFRIGHT);
		// checkAndroidVersion is true from release 2.3 on, so there the result is always false:
		// release "2.2" with nothing detected gives true, release "4.0" gives false.
		if(ret&&checkAndroidVersion()) ret = false;
		return ret;
	}
	
	
	public static final int MP_UNKNOWN = 0;
	public static final int MP_OPENCORE = 1;
	public static final int MP_STAGEFRIGHT = 2;
	static final String TAG = "detectBackend";
		
 	// Port of the probe's local listener; the probe thread writes it before releasing willStart,
 	// and the caller reads it after that wait.
 	public static int _socketPort;
 	 
 	
	private static int getMediaPlayerBackend() {
		// willStart orders the port publication before the player connects; willFinish lets the
		// caller wait until the request has been read. Each wait is capped at 500 ms, and after a
		// timeout the method goes on anyway, on the first call with _socketPort still 0.
		final CountDownLatch willStart = new CountDownLatch(1);
		final CountDownLatch willFinish = new CountDownLatch(1);
		
		// launch local socket to detect correct 
		// MediaPlayer Backend
		ExecutorService service = Executors.newSingleThreadExecutor();
		service.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// Port 0 asks the system for any free port.
					ServerSocket socket = new ServerSocket(0);
					_socketPort = socket.getLocalPort();
					willStart.countDown();
					Socket cli = socket.accept();
					Log.i(TAG, "accepted connection");
					InputStream is = cli.getInputStream();
					byte[] buffer = new byte[2048];
					// Only the first chunk of the request, at most 2048 bytes, is searched for the
					// backend name. A client that closes without sending leaves it empty.
					int bytesRead = is.read(buffer);
					String head = new String(buffer, 0, Math.max(bytesRead, 0));
					// Matching is case-sensitive, and "stagefright" is checked before "OpenCORE".
					if (head.indexOf("stagefright") >= 0) {
						_backend = MP_STAGEFRIGHT;	// StageFright 기반
					}
					else if (head.indexOf("OpenCORE") >= 0) {
						_backend = MP_OPENCORE;	// OpenCore 기반
					}
					cli.close();
					socket.close();
				} catch (IOException ex) {
					Log.w(TAG, ex.toString());
				} finally {
					// Counted down even after an IOException, so the caller does not sit out the
					// full 500 ms.
					willFinish.countDown();
				}
			}
		});
		
		Log.i(TAG, "waiting for socket port...");

		try {
			willStart.await(500, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
		};

		MediaPlayer mp = new MediaPlayer();
		try {
			// the MediaPlayer connects to the local socket and reveals its backend in the request
			String url = String.format("http://127.0.0.1:%d/", _socketPort);
			Log.i(TAG, "connecting to " + url);
			mp.setDataSource(url);
			// prepareAsync returns at once; the player connects on its own thread while this
			// thread waits on willFinish below.
			mp.prepareAsync();
		} catch (Exception ex) {
			Log.w(TAG, ex.toString());
			mp.release();
			// A player that rejects the data source gives MP_UNKNOWN and leaves _backend as it
			// was.
			return MP_UNKNOWN;
		}

		Log.i(TAG, "waiting for connection to finish...");

		try {
			// block for 500ms
			willFinish.await(500, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
		};

		Log.i(TAG, "connection finished");
		String backendName = "";
		switch (_backend) {
		case MP_UNKNOWN:
			backendName = "Unknown";
			break;
		case MP_OPENCORE:
			backendName = "OpenCORE";
			break;
		case MP_STAGEFRIGHT:
			backendName = "Stagefright";
			break;
		}
		Log.i(TAG, "MediaPlayer backend is " + backendName);
		// The player is released whether or not a backend was recognised, and _backend is returned
		// as the probe thread left it.
		mp.release();
		return _backend;
	}	
	
	
	@SuppressLint("SdCardPath")
	public static Bitmap loadImageFile(Activity content,String strName)
	 {
		 // Reads from the app's files directory, where loadHttpImageFileAndSaved writes;
		 // BitmapFactory.decodeFile gives null when the file is missing or not decodable.
		 String strDir = String.format("/data/data/%s/files",content.getPackageName());
		 return BitmapFactory.decodeFile(strDir+"/"+strName);
	 }
	
	
	  @SuppressLint({ "SdCardPath", "WorldReadableFiles" })
	public static boolean loadHttpImageFileAndSaved(Activity content,String strFileOrURL,String strName)
	 {
		String strDir = String.format("/data/data/%s/files",content.getPackageName());
		// An existing file counts as success without touching the network, so a saved image is
		// never refreshed.
		if(checkIfFileExists(strDir+"/"+strName)==true)
		{		
			return true;
		}
		
		 InputStream is = null;
		 FileOutputStream fos = null;
		try
		 {
			 
			 HttpURLConnection httpConn = (HttpURLConnection) new URL(strFileOrURL).openConnection();
			 httpConn.setRequestMethod("GET");
			 httpConn.connect();
			 is = httpConn.getInputStream();
			 byte[] pData = new byte[4096];
			 // openFileOutput takes a plain file name and throws IllegalArgumentException for
			 // names with path separators, so strName must be a bare name.
			 fos  =content.openFileOutput(strName, Context.MODE_PRIVATE);
			 int nRead = 0;
			 while((nRead=is.read(pData))>0)
			 {
				 fos.write(pData,0,nRead);
			 }
			 is.close();
			 is = null;
			 fos.flush();
			 fos.close();
			 return true;
		 }
		 catch(MalformedURLException me)
		 {
			 me.printStackTrace();
		 }
		 catch(IOException me)
		 {
			 me.printStackTrace();
			 // A partial file would short-circuit every later call, so it is removed.
			 try { if(is!=null) is.close(); if(fos!=null) fos.close(); } catch(IOException ce) { }
			 content.deleteFile(strName);
		 }
		 return false;
	 }

	  
	 public static final String postUrlResult(HttpClient pClient,String url, String[] strKey, String[] strValue)
		{
	    	// Sends the pairs as a UTF-8 form body. No timeouts are set here, so whatever the
	    	// client's params already hold applies; non-2xx answers and I/O failures give null.
	    	HttpPost httppost= new HttpPost(url);
	        HttpResponse response =null;
	        // Create a response handler
	        ResponseHandler<String> responseHandler = new BasicResponseHandler();
	        String responseBody = null;
	        
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Only the shorter array's length is paired; extra keys or values are dropped.
			final int nLen = Math.min(strKey.length, strValue.length);
			for(int i=0;i<nLen;++i)
			{
				nameValuePairs.add(new BasicNameValuePair(strKey[i], strValue[i]));
			}
	        
			 try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
	              
	        try {
				response = pClient.execute(httppost);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
	        try {
				responseBody = responseHandler.handleResponse(response);
			} catch (HttpResponseException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
	        
	        return responseBody;
		} 
		  
	 
	 public static final String getUrlResult(HttpClient pClient,String url, String[] strKey, String[] strValue)
		{
	        String strUrl = url;
	        // Keys and values are appended without any encoding, and url must not already have a
	        // query: keys {"a","b"} with values {"1","2"} give url + "?a=1&b=2".
	        final int nLen = Math.min(strKey.length, strValue.length);
			for(int i=0;i<nLen;++i)
			{
				if(i==0)
					strUrl += "?"+strKey[i]+"="+strValue[i];
				else
					strUrl += "&"+strKey[i]+"="+strValue[i];
			}
			
			Log.d("detectBackend", strUrl);
			// Inherits getHttpResult's 5-second timeouts and its null-on-failure result.
			return getHttpResult(strUrl, pClient);  
		}
		  	 
	 
	 public static String gmtToLocalTime(String strGMT0,String in_format,String out_format)
 	{
 		DateFormat   df = new SimpleDateFormat(in_format); 
 		// Only the parser is set to GMT; the output formatter keeps the device's default zone, so
 		// "12:00" with format "HH:mm" becomes "21:00" on a device set to GMT+9. A parse failure
 		// gives null.
 		df.setTimeZone(TimeZone.getTimeZone("GMT")); 
 		
 		try {
			Date date = df.parse(strGMT0);
			return new SimpleDateFormat(out_format).format(date);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
 		return null;
 	}
	 
	 
	 private static String shellCmdExecute(String cmd)
	 {
		 
		 String feedback = "";
		 // The command runs through the system shell with -c, so quoting and pipes inside cmd are
		 // interpreted.
		 String[] commands = new String[]{"/system/bin/sh","-c",cmd };
		 
		 Runtime runtime = Runtime.getRuntime();
		 BufferedReader reader = null;
		 StringBuilder stringBuilder = new StringBuilder();
		 String line = null;
		 try
		 {
				Process process = runtime.exec(commands);
				// Only standard output is read; each line is logged and kept with a trailing
				// newline.
				reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				line = reader.readLine();
				while(line != null)
				{
					Log.d("detectBackend", "[shellCmdExecute] shellCmdExecute()  : " + line);
					stringBuilder.append(line);
					stringBuilder.append("\n");
					
					line = reader.readLine();
				}
				// feedback is set only after the whole read finishes, so any exception before that
				// leaves "".
				feedback = stringBuilder.toString();
				reader.close();
				process.destroy();
		 }
		 catch(Exception e)
		 {
			e.printStackTrace();											
		 }	 
		 
		 return feedback;
	 }
	 
	 public static boolean checkPacketSnifferRunning()
	 {
		 String cmd = "cat /sys/class/net/lo/flags";
		 
		 
		 try {
			 	// The file holds the loopback interface flags as hex text; "0x" is removed before
			 	// parsing, so "0x109" becomes 0x109. Empty output from a failed command throws
			 	// NumberFormatException and gives false.
			 	int flags = Integer.parseInt(shellCmdExecute(cmd).replace("0x", "").trim() , 16); 
				// True only when bit 0x0100 is set: 0x109 gives true, 0x9 gives false.
				if( (flags & 0x0100) == 0x0100 )
				{
					return true;
				}
		 
		 } catch (NumberFormatException e) {
			 Log.d("detectBackend", "[checkPacketSnifferRunning] NumberFormatException Exception Occured!");
			 e.printStackTrace();
		 }
		 
		 return false;
	 }
	 
	 public static final String safeUrlEncoder(String strInput)
	 {
		// Defaults the encoding argument to "UTF-8".
		return safeUrlEncoder(strInput,"UTF-8");
	 }
	 
	 public static final String safeUrlEncoder(String strInput, String strEnc)
	 {
		// Percent-encodes everything except unreserved characters and those in ALLOW_URI, so
		// "host/a b" becomes "host/a%20b"; an existing "%" becomes "%25", so already-encoded input
		// is encoded again.
		final String strRet = Uri.encode(strInput,ALLOW_URI);
		String strLowerRet = strRet.toLowerCase();
		if( !( strLowerRet.startsWith("http://") || strLowerRet.startsWith("https://") ) )
			return "http://"+strRet;
		
		return strRet;
	 }

	 /**
	  * 지정된 바이트만큼만 읽어오는 기능.
	  */
	public static final byte[] loadHttpFileBytes(String strFileOrURL, int nBytes) throws Ncg2HttpException
	{
		byte pData[] = null;
		InputStream is = null;
		try
		{
			
			HttpURLConnection httpConn = (HttpURLConnection) new URL(strFileOrURL).openConnection();
			httpConn.setRequestMethod("GET");
			// The Range end is inclusive, so nBytes = 100 asks for bytes 0 to 100 while only the
			// first 100 are kept. A server that ignores Range sends the whole body, and only the
			// first nBytes are read.
			httpConn.setRequestProperty("Range", "bytes="+"0"+"-"+nBytes);
			httpConn.connect();			
			is = httpConn.getInputStream();
			pData = new byte[nBytes];
			int nBytesRead = 0;
			// Stops at the end of the stream; a shorter resource leaves the rest of pData zero.
			int nRead;
			while(nBytesRead<nBytes && (nRead=is.read(pData,nBytesRead,nBytes-nBytesRead))>0) nBytesRead+=nRead;
			is.close();
			is = null;
			return pData;
		}
		catch(MalformedURLException me)
		{
			String message = "MalformedURLException Occurred, "+me.getMessage();		
			// Every failure, including HTTP error statuses raised by getInputStream, becomes an
			// Ncg2HttpException that carries the URL and code -1.
			throw new Ncg2HttpException(strFileOrURL,message,-1);
		}
		catch(IOException me)
		{
			String message = "IOExcetpion Occurred, "+me.getMessage();		
			throw new Ncg2HttpException(strFileOrURL,message,-1);
		}
	}
	

	 @SuppressLint("SdCardPath")
	public static final boolean loadLibrary(Context pContext, String strLibName)
	 {
		 // Looks for lib<name>.so in the app's lib directory; when the file is absent it returns
		 // false without loading, and a file that is present but not loadable makes System.load
		 // throw UnsatisfiedLinkError.
		 String strPath = String.format("/data/data/%s/lib/lib%s.so",pContext.getPackageName(),strLibName);
		 File file = new File(strPath);
		 if(file.exists())
		 {
			 System.load(strPath);
			 return true;
		 }
		 
		return false;
	 }			
			 
	public static final void  file_copy(String newNamePath ,String oldNamePath) 
	{
		// newNamePath is the file read from and oldNamePath the file written to; a missing source
		// returns without touching the destination.
		final File srcFile = new File(newNamePath);
		if(!srcFile.exists()) return;
		
		final File desFile = new File(oldNamePath);
		
	 int byteRead = 0; //읽어올 바이트 수 
	 FileInputStream stream = null;
	 FileOutputStream fs = null;
	 try { 
		  stream = new FileInputStream(srcFile); //원본 파일을 읽어올 바이트스트림 생성 
		  // An existing destination is overwritten from the start; after a failure part of the
		  // copy may remain.
		  fs = new FileOutputStream(desFile); //파일을 쓸 스트림 생성 
		  byte[] buffer = new byte[1024 * 4]; //4K 씩 읽어서 처리
		  while ((byteRead = stream.read(buffer, 0, buffer.length)) > 0) //파일 끝까지 4K씩 읽음 
		  { 
			   //stream.read를 통해 읽어들인 buffer를 순차적으로 씀 
			   fs.write(buffer, 0, byteRead); 
		  }
		  fs.flush();
		  fs.close();
		  stream.close();
	 } catch (FileNotFoundException e) { 
	  e.printStackTrace(); 
	 } catch (IOException e) { 
	  e.printStackTrace(); 
	 } finally {
	  // Closes whichever streams are still open after an error; closing again after the normal
	  // path is harmless for these streams.
	  try { if(stream!=null) stream.close(); if(fs!=null) fs.close(); } catch (IOException e) { }
	 }
	}
	

	private static final String GMT_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	public static final String getDeviceGMTTime()  
	{
		// Same "yyyy-MM-ddTHH:mm:ssZ" shape as getNetworkTime, but taken from the device clock, so
		// the two can be compared directly.
		SimpleDateFormat format = new SimpleDateFormat(GMT_TIME_FORMAT);
		format.setTimeZone(TimeZone.getTimeZone("gmt"));
		return format.format(new Date());
	}
	  
	public static final long getNetworkTimeFromTimeServer() throws IOException
	{
		// Hosts are tried in this order, and the first that connects and sends data wins.
		String[] strTimeIPs = new String[]{"time.bora.net","time.ewha.net","time.korserve.net","time.nuri.net"};
		
		final int TIME_SERVER_PORT = 37; //Port number
		// Applies to both the connect and each read, so a silent host costs about a second before
		// the next is tried.
		final int TIMEOUT = 1000;//one sec
		final int nBufferSize = 8; // 64bit
		final byte[] bybBuffer = new byte[nBufferSize]; 
		InetSocketAddress Address;
		BufferedInputStream bis;
		Socket TimeSocket = null;
		int     nReadSize = 0 ;
		long ltime = 0;
		
		for(int i =0;i<strTimeIPs.length;++i)
		{
			try
			{
				Address = new InetSocketAddress(strTimeIPs[i],   TIME_SERVER_PORT);
				TimeSocket = new Socket();
				TimeSocket.setSoTimeout(TIMEOUT); // milli sec
				TimeSocket.connect(Address,TIMEOUT);
				bis = new BufferedInputStream( TimeSocket.getInputStream());
				// One read of up to 8 bytes; only the count actually returned is used below.
				nReadSize = bis.read( bybBuffer );
				bis.close();
				TimeSocket.close();// 소켓 닫음
			}
			catch (UnknownHostException e) {
				e.printStackTrace(); if(TimeSocket!=null) TimeSocket.close(); continue;
			} catch (IOException e) {
				e.printStackTrace(); if(TimeSocket!=null) TimeSocket.close(); continue;
			}
			
			ltime = 0;
			for(int j=0;j<nReadSize;++j)
				ltime  +=( bybBuffer[j] & 0xFFL ) << (8*(nReadSize - 1 - j)) ;

			return ltime- 2208988800L ;// 1900 -> 1970 기준 변환
		}
		
		// Reached only after every host failed to connect or read.
		throw new IOException("Cannot get network time.");
	}

	public static final String parserTag(String strMsg, String strTagName)
	{
		// Matches the first "<name", which also matches longer tag names with the same prefix.
		final int tagIndexS = strMsg.indexOf("<"+strTagName);
		if( tagIndexS < 0 )
			return null;
		
		final int tagIndexE = strMsg.indexOf(">",tagIndexS+strTagName.length() +1);
		// The content runs from after the opening tag's '>' to the first "</name>", so nested tags
		// of the same name are not paired: "<a id=\"1\">hi</a>" gives "hi". A missing closing tag
		// gives null.
		final int endIndex = strMsg.indexOf("</"+strTagName+">",tagIndexE);
		
		if(endIndex<0)
			return null; 
		// Catches a bare "<name></name>"; an empty element with attributes falls through, and the
		// substring is "" anyway.
		if(tagIndexS+strTagName.length() +2 == endIndex)
			return "";
		
		return strMsg.substring(tagIndexE+1, endIndex);
	}

	public static final String parserAttr(String strTag, String strAttrName)
	{
		// Tries the quoted form first and falls back to an unquoted one.
		int index = strTag.indexOf( strAttrName + "=\"" );
		if( index < 0 )
		{
			index = strTag.indexOf( strAttrName + "=" );
			if( index < 0 ) return null;
		}

		int offset = 1;
		// index2 marks the end of the tag, or the string end when there is no '>'; the value must
		// end before it.
		int index2 = strTag.indexOf(">", index + strAttrName.length() + 1);
		if(index2 == -1) {
			index2 = strTag.length();
		}
		// quoted value ends at the closing quote, otherwise at a space or '>'
		int last = strTag.indexOf( "\"", index + strAttrName.length() + 2 );
		if( last != -1 && last <= index2 )
		{
			offset = 2;
		}
		else
		{
			// Unquoted values end at the next space inside the tag, else at '>' or the string end:
			// " x=1 y=2>" with "x" gives "1", and " id=\"7\" x=1>" with "id" gives "7".
			last = strTag.indexOf( " ", index + strAttrName.length() + 2 );
			if( last == -1 || last > index2 )
			{
				last = strTag.indexOf(">", index + strAttrName.length() + 2);
				if(last == -1) last = strTag.length();
			}
		}
		
		if( last < 0 ) return null;
		if( index + strAttrName.length() + offset == last ) return "";
		return strTag.substring( index + strAttrName.length() + offset, last);
	}
	public static final String parserAttr(String strTag,String strName,String strAttrName)
	{
		// Passes only the text between "<name" and the next '>' to parserAttr: "<img
		// src=\"a.png\">" with "img" and "src" searches " src=\"a.png\"" and gives "a.png".
		final int nStartTag = strTag.indexOf("<"+strName);
		if( nStartTag < 0 )
			return null;
		
		final int nEndTag = strTag.indexOf(">",nStartTag+strName.length() +1);
		
		String strCh = strTag.substring( nStartTag+strName.length()+1, nEndTag);
		return parserAttr(strCh, strAttrName);
		
	}
	

	/**
	 * 바이트만큼 읽어오는 기능
	 */
	public static String readFile(String strFileOrUrl,int nReadBytes) throws Ncg2Exception,Ncg2HttpException
	{
		byte[] pData = null;
		int nRBytes = 0;
		// HTTP paths use the ranged fetch, whose exceptions pass straight through; local paths are
		// read from the file system.
		if(isHttp(strFileOrUrl))
		{
			pData = loadHttpFileBytes(strFileOrUrl,nReadBytes);
			// For HTTP, the full requested length is used as the byte count.
			nRBytes = nReadBytes;
		}
		else
		{
			pData = new byte[nReadBytes];
		 File fis = new File(strFileOrUrl);
		 FileInputStream sin = null;
		 try {
				 sin = new FileInputStream(fis) ;
				 // A single read call; a file shorter than nReadBytes gives its whole length.
				 nRBytes = sin.read(pData);
			 
				 // -1 means an empty file, which returns "".
				 if(nRBytes==-1)
				 {
					 return "";
				 }  		
			 
		} catch (FileNotFoundException e) {								
			throw new Ncg2Exception(e);
		} catch (IOException e) {
			throw new Ncg2Exception(e);
		}

		 finally{
			 if(sin!=null)
			 {
				 try {
					 sin.close();
					} catch (IOException e1) {
							e1.printStackTrace();
					}
			 }
			 sin = null;
			 fis = null;
		 }
		}
		
		 // Decodes with the platform default charset; a multi-byte character cut off at the byte
		 // limit turns into a replacement character.
		 String strData = new String(pData,0,nRBytes);	
		 pData = null;
		 return strData;
	}
}
