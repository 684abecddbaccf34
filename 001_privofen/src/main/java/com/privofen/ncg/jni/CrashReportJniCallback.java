package com.privofen.ncg.jni;

public abstract class CrashReportJniCallback {

    /**
     * Only one callback is kept; native logging goes to whichever instance was stored here last.
     */
    public static CrashReportJniCallback mRegisteredCallback;
    public abstract void onLog(String message);
    public abstract void onLogHandling(String message);

    // Native 함수에서 호출되는 Static 함수
    static void onLogCallback(String message)
    {
        // Throws NullPointerException when native code logs before a callback is registered.
        mRegisteredCallback.onLog(message);
    }

    // Native 함수에서 호출되는 Static 함수
    static void onLogHandlingCallback(String message)
    {
        mRegisteredCallback.onLogHandling(message);
    }
}
