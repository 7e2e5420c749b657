/*
 * Exposes static JNI entry points into the native library HPDP, which is loaded when the class
 * initializes. The long handles connect the calls: a TCG context from HPDP_CreateTCGContext is
 * filled curve by curve, then given to HPDP_CreateWorkingTFMContext, whose handle feeds
 * processing, export and deletion.
 */
package fr.m2m.tools;

import java.nio.ByteBuffer;

@SuppressWarnings("JniMissingFunction")
public class HighPerformanceDataProcessing
{

	static
	{
		// This runs once, on class initialization; if the library cannot be found,
		// System.loadLibrary throws UnsatisfiedLinkError, so the first use of this class fails.
		System.loadLibrary("HPDP");
	}

	public static native void HPDP_Initialize();

	public static native long HPDP_CreateTCGContext(int tcgFirstColumn,
	                                                int curveCount,
	                                                double dt);

	/**
	 * Each call targets one curve by index within the context's curveCount; the boolean result is
	 * produced on the native side.
	 */
	public static native boolean HPDP_SetTCGContextCurve(long tcgContext, int curveIndex,
	                                                     double gainOffset, int pointCount,
	                                                     ByteBuffer curveData);

	public static native void HPDP_DeleteTCGContext(long tcgContext);

	/**
	 * tcgContext takes a long handle, the same type that HPDP_CreateTCGContext returns.
	 */
	public static native long HPDP_CreateWorkingTFMContext(int pixelXCount, int pixelYCount, int envelopeMode,
	                                                       int envelopeAlgo, float[] envelopeFilterCoef,
	                                                       int echoDynMode,
	                                                       double gain,
	                                                       long tcgContext);

	public static native boolean HPDP_ExportWorkingTFMContext(long tfmContext, String outputPath);

	public static native void HPDP_ProcessTFM(long tfmContext, ByteBuffer classicEchoData, int classicEchoDataOffset,
	                                          ByteBuffer enhancedTFMData, int enhancedTFMDataOffset);

	/**
	 * Releases a handle from HPDP_CreateWorkingTFMContext; a TCG context is released separately
	 * through HPDP_DeleteTCGContext.
	 */
	public static native void HPDP_DeleteWorkingContext(long workingContext);

	public static native void HPDP_Terminate();

}
