package com.privofen.ncg.jni;

/**
 * The name the Java code uses for the JNI class. Extending it keeps the native method names bound
 * to LsoSqEPSTPtksWokcBvZ's symbols.
 */
public class NcgNativeBridge extends LsoSqEPSTPtksWokcBvZ {
}
