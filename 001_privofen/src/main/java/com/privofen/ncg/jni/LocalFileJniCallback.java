/*
 * Routes file operations to a single registered implementation: each static method forwards its
 * arguments unchanged to the matching abstract method on the instance held in mRegisteredCallback,
 * and returns that method's result. A concrete subclass must be assigned to that field before any
 * static method runs, since with a null field every call throws NullPointerException.
 */
package com.privofen.ncg.jni;

public abstract class LocalFileJniCallback {

    /**
     * Shared by all static entry points, so only the most recently assigned instance receives
     * calls.
     */
    public static LocalFileJniCallback mRegisteredCallback;

    public LocalFileJniCallback() {

    }

    public abstract int fileOpen(String fileName, String openMode, int requestKey);

    public abstract void fileClose(int requestKey);

    public abstract byte[] fileRead(long readSize, int requestKey);

    public abstract long fileWrite(byte[] readData, long readSize, int requestKey);

    public abstract long getFileSize(int requestKey);

    public abstract long setFilePointer(long distanceToMove, int moveMethod, int handle);

    // Native 함수에서 호출되는 Static 함수
    public static int fileOpenStatic(String fileName, String openMode, int requestKey) {
        return mRegisteredCallback.fileOpen(fileName, openMode, requestKey);
    }

    // Native 함수에서 호출되는 Static 함수
    public static void fileCloseStatic(int requestKey) {
        mRegisteredCallback.fileClose(requestKey);
    }

    // Native 함수에서 호출되는 Static 함수
    public static byte[] fileReadStatic(long ReadSize, int requestKey) {
        return mRegisteredCallback.fileRead(ReadSize, requestKey);
    }

    // Native 함수에서 호출되는 Static 함수
    public static long fileWriteStatic(byte[] WriteData, long WriteSize, int requestKey) {
        return mRegisteredCallback.fileWrite(WriteData, WriteSize, requestKey);
    }

    // Native 함수에서 호출되는 Static 함수
    public static long getFileSizeStatic(int requestKey) {
        return mRegisteredCallback.getFileSize(requestKey);
    }

    // Native 함수에서 호출되는 Static 함수
    public static long setFilePointerStatic(long distanceToMove, int moveMethod, int requestKey) {
        // The requestKey received here is passed in as the handle argument of setFilePointer.
        return mRegisteredCallback.setFilePointer(distanceToMove, moveMethod, requestKey);
    }
}
