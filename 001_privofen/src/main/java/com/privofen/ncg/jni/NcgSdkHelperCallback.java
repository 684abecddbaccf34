package com.privofen.ncg.jni;

/**
 * Handed to the native core with setNcgSdkHelperCallback; the core keeps it for its own use.
 */
public class NcgSdkHelperCallback {
}
