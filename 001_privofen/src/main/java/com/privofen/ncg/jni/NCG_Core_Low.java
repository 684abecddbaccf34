/*
 * Loads three native libraries, then collects the device ID, device model and the app's private
 * files directory and passes them to native initialization; the other public methods each forward
 * to a private native method. init must finish before any other method is called, because those
 * natives live in the libraries it loads. Return values and booleans come back unchanged from
 * native code.
 */
package com.privofen.ncg.jni;

import android.content.Context;

import com.privofen.ncg2.DeviceManager;
import com.privofen.ncg2.Ncg2Exception;

class NCG_Core_Low
{
	/*
	 * NCG Core 모듈을 초기화 합니다.
	 */
	public int init(Context context) throws Ncg2Exception {
		// Loading happens before the first native call, since invoking a native method whose
		// library is not loaded throws UnsatisfiedLinkError.
		Util.loadLibrary(context, "stlport_shared");
		Util.loadLibrary(context, "NCG2_Core_Low");
		Util.loadLibrary(context, "NCG2_Core_Low_Demo");

		DeviceManager deviceManager = new DeviceManager(context);
		String deviceId = "";
		String deviceModel = "";
		String homeDirPath = "";

		deviceId = deviceManager.getDeviceID();
		deviceModel = deviceManager.getDeviceModel();
		// getFilesDir gives the app-private storage directory, whose absolute path becomes the
		// home directory passed to native code.
		homeDirPath = context.getFilesDir().getAbsolutePath();

		// The native result is returned as is, so any meaning of nonzero values is set by the
		// native library.
		return ncg2_core_init(deviceId, deviceModel, homeDirPath);
	}

	/*
	 * NCG Core 모듈을 해제합니다. 
	 */
	public void release(){		
		ncg2_core_release();
	}
	
	/*
	 * 대상 파일 복호화
	 */
	public int decryptFile(String fullPathOfTargetFile){
		return ncg2_core_decrypt_file(fullPathOfTargetFile);
	}	
	
	/*
	 * 대상 파일이 NCG 포맷인지 검사
	 */
	public boolean isNcgFile(String fullPathOfTargetFile){
		return ncg2_core_is_ncg_file(fullPathOfTargetFile);
	}
	
	/*
	 * 라이선스 파일 삭제
	 */
	public boolean deleteLicense(String fullPathOfTargetFile){
		return ncg2_core_license_delete(fullPathOfTargetFile);
	}

	public void decryptTest() { ncg2_core_decrypt_test(); }	
	
	/* 
	 * NCG Core Library JNI Method List
	 */
	private native int ncg2_core_init(String strDeviceId, String strDeviceModel, String strHomeDirPath);
	private native void ncg2_core_release();
	private native int ncg2_core_decrypt_file(String fullPathOfTargetFile);
	private native boolean ncg2_core_license_delete(String fullPathOfTargetFile);
	private native boolean ncg2_core_is_ncg_file(String fullPathOfTargetFile);
	private native void ncg2_core_decrypt_test();
}
