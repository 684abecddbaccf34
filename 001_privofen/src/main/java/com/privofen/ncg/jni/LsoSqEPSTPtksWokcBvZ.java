/*
 * Declares entry points whose bodies live in a native library, as instance methods, so a call
 * needs an object of this class and returns whatever native code produces. Most methods take a
 * long as their first argument, and nzbPWHqRZLoZWaEexlZP is the one method taking no arguments and
 * returning a long. Array parameters such as int[] sizes, long[] outRead or String[] outValues let
 * native code write values back, since Java passes primitives and references by value. The native
 * library must be loaded before the first call, or the JVM throws UnsatisfiedLinkError.
 */
package com.privofen.ncg.jni;

/*
 * JNI bridge; class and method names are bound to symbols in the native library.
 */
public class LsoSqEPSTPtksWokcBvZ {

	/**
	 * An int return from any method here is passed through as native code sets it; this class adds
	 * no checks or mapping on top.
	 */
	public native int YnCYrpvrKNaBDVbdhRFZ(long handle, String first, String second, String third, String fourth);
	public native void UuNfHgAiGSVYpBRfEtaF(long handle);
	public native void IhAcwqaLKSaRnTlikJqU(long handle, int value);
	public native void BaLNrdjqhMtxIvjVslXG(long handle, int value);
	public native void FXQgCfYBkpnGPFwrPBzL(long handle, int value);
	public native long vlZqbMJffZyTmLtTLDWP(long handle, String value);
	public native String jVcjWGzSMGGOVBsxviml(long handle, long index);
	/**
	 * buffer and sizes are shared with native code, which can fill their elements but cannot
	 * change their length, so the caller must size both before the call.
	 */
	public native int ZVjYcraxbidCKaAzTxQN(long handle, String first, String second, String third, byte[] buffer, int[] sizes);
	public native int OIZBDZqpShULaKQYvxol(long handle, String value, boolean enabled);
	public native int ARONrFOCigMfJcgOmZGL(long handle, String key, String value);
	/**
	 * VdifekAfjvuuQfQGFCdL is the only method in this first group that takes no leading long, just
	 * a single String.
	 */
	public native int VdifekAfjvuuQfQGFCdL(String path);
	public native void CvLrrOppjAVIlUCutjTC(long handle);
	/**
	 * Three adjacent String and three adjacent int parameters share a type, so swapping two of
	 * them still compiles but hands native code different values.
	 */
	public native int RwjhIqweoPhRykEKZkfa(long handle, String first, byte[] buffer, int firstCount, int secondCount, String second, String third, int firstValue, int secondValue, int thirdValue);
	public native int uNlAhARKFtqyymjasrcX(long handle, String value);
	public native int APYURQAhuxtkGRIFIzrp(long handle, byte[] data);
	public native int dfoAdufFQWoiBPdgqwEb(long handle, String value);
	public native int EauieviEfhjqSWQjkdof(long handle, String value);
	public native String cheuqEgVVweEaDBgdqod(long handle);
	public native String DegdifypaEEfgQkodyuf(long handle);
	public native String qwudbkdDwhGsjWtdBDfa(long handle);
	public native int HipbfpOEpaTNzajcWSUW(long handle, String key, int value);
	public native int OhDyjPjLXDfbIoGoffdZ(long handle, byte[] data, int length, long position);
	public native void yXLdHDYQWaKwSqzXqUuo(long handle);
	public native String QGypUFqTIWBhubxziIqi(long handle);
	public native String MPxYVwnXnLMISrCOsNkc(long handle);
	public native String DSMpchOTlfkqWhbhSgTX(long handle);
	/**
	 * Five byte arrays of the same type follow one another, so their order is checked only by
	 * native code, not by the compiler.
	 */
	public native int dcdmItulVPwKylwOVxan(long handle, byte[] first, byte[] second, byte[] third, byte[] fourth, byte[] fifth);
	public native int NRuaiArgdFYKIkqmsWEZ(long handle);
	public native int zLjXSOUYjgFeheVzyFlz(long handle, String key, String value);
	/**
	 * Seven arrays are passed here, and native code can write into any of their elements, so each
	 * must be allocated, at a length native code accepts, before the call.
	 */
	public native int yhvEfcYCGavsnqeqzOLF(long handle, String first, String second, byte[] buffer, byte[] extra, int[] sizes, long[] firstRefs, long[] secondRefs, long[] thirdRefs, byte[] tail);
	public native long WHpQLRjnQqGUlieuTEIy(long handle);
	public native long ZEiOzjGwiytyMidBLbek(long handle);
	/**
	 * length travels apart from buffer.length, so the two can disagree; outRead is an array native
	 * code can write into, giving a second result beside the int return.
	 */
	public native int AGUUkgFerylagBDUjcqJ(long handle, byte[] buffer, long length, long[] outRead);
	public native int iTlVWKvqQvukfZfgXdTY(long handle, long offset, int origin);
	public native long twPmCwRfRPjFhXflKAQk(long handle);
	public native int bkdFhOodcmTJuUNCYzff(long handle);
	/**
	 * output is a caller-allocated array whose length is fixed, so native code can fill it but
	 * never grow it past its allocated size.
	 */
	public native int AnmXLmZeNEUkhhKGSTGg(long handle, byte[] first, byte[] second, int length, byte[] output);
	public native void iWOglOEbvLxkwIGfDKRb(long handle);
	public native int MniizCpZhcOglBdYJANZ(long handle, String first, String second);
	public native void wrOEbQoMXjAjluOaNKSi(long handle);
	public native int zWOCLqnUdWGStFfbDWXl(long handle);
	public native void EjplLPycMkmmtATXkNnH(long handle);
	public native String fDiaFFEXSjQOiDNVbJog(long handle, String value);
	public native String VQLELhbsRaBomPhjGTKt(long handle, String first, String second, String third, String fourth, long value);
	public native String WTAFKoywCBguBhBJdoOa(long handle, String first, String second, String third);
	/**
	 * The listener reference is handed to native code, which can keep it and call its methods
	 * after this call returns.
	 */
	public native void FWRFfEJNgijLqAvdnHls(long handle, OnNcgLocalWebServerListener listener);
	public native int wkDEpLLrYSWnSKEFuFfi(long handle);
	public native String pgshtLVAXGEawqJhExJi(long handle);
	public native int oaHHHMoEirtbXJXHOljh(long handle, String first, String second);
	/**
	 * This method and JmzsyZObAqspZNkFFrDY have identical signatures, so calling one in place of
	 * the other compiles cleanly yet runs different native code.
	 */
	public native int hjOptaguyrILGDGhOFTk(long handle, String first, String second, String third, String fourth, String fifth, String sixth, boolean flag, HttpRequestJniCallback callback);
	public native int JmzsyZObAqspZNkFFrDY(long handle, String first, String second, String third, String fourth, String fifth, String sixth, boolean flag, HttpRequestJniCallback callback);
	public native int XnkrGIYGNxAqYcMqxRGo(long handle);
	public native String WAuhrXnBgZCKGzFkwrkS(long handle);
	public native String GKEiKewEKvWAhCMKZwQT(long handle);
	public native String WlNnILCEnXJUgAPPIyda(long handle);
	public native String wLuSxlBMmCkVEYMWSVjw(long handle);
	public native void ikDckXExwEZdrnVfWEtG(long handle, String key, String value);
	public native void aybvsKIjLHEOoxIXmKxD(long handle);
	public native void BBbwknpqGLMaNHXbXQGk(long handle);
	/**
	 * The callback goes straight to native code as an argument; nothing in this class assigns
	 * HttpRequestJniCallback.mRegisteredCallback.
	 */
	public native void BeeyKrDdGlyPHraVmvkj(long handle, HttpRequestJniCallback callback);
	public native void EWItWJsjfhfqnvFEMjOa(long handle);
	public native String GKFKJqDqnToPUWRHgblU(long handle);
	public native String pbjqJlbSpoBSchmLFkFJ(long handle, String key, long value);
	public native void OcYRsGHGPiKILGgAAuSH(long handle, String key, long value);
	/**
	 * Strings and ints alternate here, so the compiler catches a String put where an int belongs
	 * but not a swap within the same type.
	 */
	public native int VDNfeJnDzQWNsYCiNsQX(long handle, String first, int firstValue, int secondValue, String second, HttpRequestJniCallback callback);
	public native String CeeWXkGzVGYAzZCtJYuG(long handle);
	public native void xuUyIoweeCjYwyUJmXLQ(long handle, boolean enabled);
	public native void diUIdjdihGjEjkCkdfiF(long handle, String value);
	public native int abcdIoweeCjYwyUJabcd(long handle);
	public native int dkeDeiHGsheWfvAdwwiM(long handle);
	/**
	 * outValues is a caller-allocated String array that native code can fill, giving string
	 * results beside the int return.
	 */
	public native int AfMFQjGOQluesWDlqBBX(long handle, String first, String second, HttpRequestJniCallback callback, String[] outValues);
	public native int NxxvrlMyuXeUglTubPCj(long handle, String value, HttpRequestJniCallback callback, String[] outValues);
	public native void ftftwtwttxtxwyUJabcd(long handle, boolean enabled);
	public native void lmHYkscdlPKTdFEEjoeL(long handle, boolean enabled);
	public native void diGuGkjwuDhwofGsGGdu(long handle, boolean enabled);
	/**
	 * A second callback type, NcgSdkHelperCallback, is passed through to native code in the same
	 * way as the listener and HTTP callbacks.
	 */
	public native void GlcDJOyjgJbHXKZkOybC(long handle, NcgSdkHelperCallback helperCallback);
	/**
	 * Ten values after the long share few types, so argument order is checked mostly by native
	 * code rather than by the compiler.
	 */
	public native int CVbpGhsZRbuKJdyyYmaZ(long handle, String first, String second, boolean firstFlag, String third, String fourth, int firstValue, int secondValue, int thirdValue, boolean secondFlag);
	public native int DwfdRgyVCWfdfWtasdvW(long handle);
	public native void VIymGmFacDekWYLwYMWO(long handle);

	/**
	 * The 32 methods from here to VOPkJCyFENNjhmErnZcs share one signature and take no leading
	 * long; length is an array native code can write into.
	 */
	public native int ROmmHowRiedZrRiyfdSr(byte[] input, long index, long[] length);
	public native int mMNYIfvmSvifDRQOWewO(byte[] input, long index, long[] length);
	public native int TOzwDcKJcYfnzMyZLDOm(byte[] input, long index, long[] length);
	public native int lwDamzGaIAjUfQrjCBju(byte[] input, long index, long[] length);
	public native int GAqNeYwqHuUpPJrJnaRX(byte[] input, long index, long[] length);
	public native int QxcvLTFFPgfPMmOVNQXI(byte[] input, long index, long[] length);
	public native int CBHemUIKjEZZivdftTKS(byte[] input, long index, long[] length);
	public native int BTydzSeXXvGfTVbLyiDO(byte[] input, long index, long[] length);
	public native int tNmDWOyxAvgMsyAgzkVE(byte[] input, long index, long[] length);
	public native int duUNiiDsxlAytqCQRlOP(byte[] input, long index, long[] length);
	public native int xHCJBGORgLEphiqCSkyd(byte[] input, long index, long[] length);
	public native int TwHnvdGtlYZbUwxXVbIC(byte[] input, long index, long[] length);
	public native int QsEukTuFxWyKNdXcmTcZ(byte[] input, long index, long[] length);
	public native int NtlRlFnboidAwFghToaU(byte[] input, long index, long[] length);
	public native int NHXcmrhzbsxBHnxMZtgR(byte[] input, long index, long[] length);
	public native int tUFrtzLHvmfEKqwLhnQZ(byte[] input, long index, long[] length);
	public native int AobHXmZDzVvQfGDQOdWC(byte[] input, long index, long[] length);
	public native int ODqMJmwYdulrQypaqduJ(byte[] input, long index, long[] length);
	public native int pbnWOWkYcUKREtajWzah(byte[] input, long index, long[] length);
	public native int mGNuPsRfIpqeFRrPhrFp(byte[] input, long index, long[] length);
	public native int HjScdsIVvAOYpgyszNry(byte[] input, long index, long[] length);
	public native int plVBrElfqJPEINGnuXTM(byte[] input, long index, long[] length);
	public native int fliVrXfBdqjHUKGLJZmC(byte[] input, long index, long[] length);
	public native int ymAlfsGSIWEIMNtZyUys(byte[] input, long index, long[] length);
	public native int ZPWaffErVmyEqXKnEPxI(byte[] input, long index, long[] length);
	public native int rQypLxszYCIkeseZezYX(byte[] input, long index, long[] length);
	public native int pwOXsVHmrvnOgYYKETGh(byte[] input, long index, long[] length);
	public native int delxmxCicuTHejxTEaBc(byte[] input, long index, long[] length);
	public native int RaTxUfnevzSRQdtxALop(byte[] input, long index, long[] length);
	public native int tqeRoUYqxWeiqbYjgslH(byte[] input, long index, long[] length);
	public native int DLZnVNtmTDVYkeFnVial(byte[] input, long index, long[] length);
	public native int VOPkJCyFENNjhmErnZcs(byte[] input, long index, long[] length);

	/**
	 * From here the methods alternate between returning a long and returning void, each after the
	 * first taking one long argument.
	 */
	public native long nzbPWHqRZLoZWaEexlZP();
	public native void WeZidAytfxNYhVVrZPhY(long handle);
	public native long OAbYkzjFrJlhRrdFgphq(long handle);
	public native void qBOjfxwdyPmsPTYLPvqY(long handle);
	public native long riBrvAWrHwviPAODBcTB(long handle);
	public native void WgiXBZQFrgAWHcmrKbKZ(long handle);
}
