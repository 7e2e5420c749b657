/*
 * Wraps one salvo's TFM settings in native processing contexts: the constructor copies settings
 * from the ISalvoTFM, computes a post-processing digital gain, builds a TCG context with one curve
 * per entry when curves exist, and then creates a working TFM context that refers to the TCG
 * context id. processTFM hands buffer pairs to that working context, exportContext dumps it to a
 * log file, and dispose deletes both native contexts. The ids are zeroed on deletion, so dispose
 * is idempotent and the zero id also marks "no context" for exportContext.
 */
package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.lowlevel.NativeMethods;
import fr.m2m.hal.settings.data.interfaces.base.ETfmEnvelopeAlgo;
import fr.m2m.hal.settings.data.interfaces.base.ETfmEnvelopeMode;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITCGCurve;
import fr.m2m.hal.settings.data.interfaces.base.ITCGPoint;
import fr.m2m.tools.HighPerformanceDataProcessing;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class SalvoTFMContext
{
	private long workingTFMContextId;
	/**
	 * Stays 0 when the salvo has no TCG curves; that 0 is what the working context receives and
	 * what dispose checks before deleting.
	 */
	private long tcgContextId;
	private int salvoId;

	private final ETfmEnvelopeMode envelopeMode;
	private final ETfmEnvelopeAlgo envelopeAlgo;
	private final float[] envelopeFilterCoef;
	private final int pixelXCount;
	private final int pixelYCount;
	private final int tcgFirstColumn;
	private final List<ITCGCurve> tcgCurves;
	private final double gainNum; // digital gains applied during processing, post processing

	/**
	 * Bit mask handed unchanged to the native working context; 0 means neither echo-dynamic axis
	 * is enabled.
	 */
	private int echoDynMode = 0;
	private boolean echoDynXEnabled = false;
	private boolean echoDynZEnabled = false;
	private boolean pixelDataEnabled = false;

	public SalvoTFMContext(int salvoId, ISalvoTFM salvoTFM, IFirmwareGenericSupport support)
	{
		this.salvoId = salvoId;
		// Always FIR, whatever the salvo settings hold; only its ordinal reaches native code.
		this.envelopeAlgo = ETfmEnvelopeAlgo.FIR;
		this.envelopeMode = salvoTFM.getEnvelopeMode();
		this.envelopeFilterCoef = salvoTFM.getEnvelopeFilterCoef();
		this.pixelXCount = salvoTFM.getPixelXCount();
		this.pixelYCount = salvoTFM.getPixelYCount();
		this.tcgFirstColumn = salvoTFM.getTCGFirstColumn();
		this.tcgCurves = salvoTFM.getTCGCurves();

		// The firmware tools combine both numeric gains on sum and the boost flag, and only the
		// post-processing part of that result is kept and passed to the working context.
		this.gainNum = support.getFwTools().asFwTFMTools().computeTFMDigitalGains(salvoTFM.getFirstNumericGainOnSum(), salvoTFM.getSecondNumericGainOnSum(), salvoTFM.isBoostEnabled()).getPostProcessingGain();
		// This stores the flag and sets bit 0x01 for X; the next if sets bit 0x02 for Z, so both
		// enabled gives echoDynMode 3.
		if(this.echoDynXEnabled = salvoTFM.isEchoDynXEnabled())
			this.echoDynMode |= 0x01;
		if(this.echoDynZEnabled = salvoTFM.isEchoDynZEnabled())
			this.echoDynMode |= 0x02;
		this.pixelDataEnabled = salvoTFM.isPixelDataEnabled();

		// With an empty curve list no TCG context is created and tcgContextId keeps its default 0.
		if(this.tcgCurves.size() > 0)
		{
			this.tcgContextId = HighPerformanceDataProcessing.HPDP_CreateTCGContext(this.tcgFirstColumn, this.tcgCurves.size(), salvoTFM.getDt());
			for(int c = 0; c < this.tcgCurves.size() ; c++)
			{
				final ITCGCurve tcgCurve = this.tcgCurves.get(c);

				// Two doubles of 8 bytes per point (gain, then time), so a 3-point curve needs 48
				// bytes; native byte order lets the native side read the doubles in place.
				final ByteBuffer tcgCurveBuffer = NativeMethods.BufferAllocate(tcgCurve.getPoints().size() * 2 * 8, false);
				tcgCurveBuffer.order(ByteOrder.nativeOrder());
				for(int p = 0; p < tcgCurve.getPoints().size() ; p++)
				{
					final ITCGPoint point = tcgCurve.getPoints().get(p);
					tcgCurveBuffer.putDouble(point.getGain());
					// Times are stored relative to the first point, so times 5, 7, 12 become 0, 2,
					// 7; a curve with no points skips this loop and never reads index 0.
					tcgCurveBuffer.putDouble(point.getTime() - tcgCurve.getPoints().get(0).getTime());
				}
				HighPerformanceDataProcessing.HPDP_SetTCGContextCurve(this.tcgContextId, c, tcgCurve.getGainOffset(), tcgCurve.getPoints().size(), tcgCurveBuffer);
				// The buffer is released right after the curve is handed over, once per curve.
				NativeMethods.BufferRelease(tcgCurveBuffer);
			}
		}

		// Enum ordinals are passed, so reordering the constants of either enum changes the values
		// native code receives.
		this.workingTFMContextId = HighPerformanceDataProcessing.HPDP_CreateWorkingTFMContext(this.pixelXCount, this.pixelYCount, this.envelopeMode.ordinal(), this.envelopeAlgo.ordinal(), this.envelopeFilterCoef, this.echoDynMode, this.gainNum, this.tcgContextId);
	}

	public void processTFM(ByteBuffer classicEchoDataBuffer, int classicEchoDataOffset, ByteBuffer enhancedTFMDataBuffer, int enhancedTFMDataOffset)
	{
		// Offsets are passed with each buffer so several salvos can read from and write into
		// shared buffers; the working context must still exist.
		HighPerformanceDataProcessing.HPDP_ProcessTFM(this.workingTFMContextId, classicEchoDataBuffer, classicEchoDataOffset, enhancedTFMDataBuffer, enhancedTFMDataOffset);
	}

	public void dispose()
	{
		// The TCG context is deleted before the working context that referenced it.
		if(this.tcgContextId != 0)
		{
			HighPerformanceDataProcessing.HPDP_DeleteTCGContext(this.tcgContextId);
			this.tcgContextId = 0;
		}

		if(this.workingTFMContextId != 0)
		{
			HighPerformanceDataProcessing.HPDP_DeleteWorkingContext(this.workingTFMContextId);
			this.workingTFMContextId = 0;
		}
	}

	public boolean exportContext(String dirPrefix, String exportContextId)
	{
		if(this.workingTFMContextId != 0)
		{
			// For example, prefix "/tmp/", export id "a", context 42 and salvo 3 give
			// "/tmp/HPDP_a_42_salvoId_3.log".
			String logFilePath = dirPrefix+"HPDP_"+exportContextId+"_"+this.workingTFMContextId+"_salvoId_"+this.salvoId+".log";
			LogSettings.printLn(logFilePath);
			boolean result = HighPerformanceDataProcessing.HPDP_ExportWorkingTFMContext(this.workingTFMContextId, logFilePath);
			LogSettings.printLn(logFilePath+" ["+(result ? "SUCCESS" : "FAILED")+"]");
			return result;
		}
		else
		{
			// No working context means nothing to export, which counts as success.
			return true;
		}
	}

	public int getSalvoId() { return this.salvoId; }
	public int getPixelXCount() { return this.pixelXCount; }
	/**
	 * Returns the Y pixel count read from the salvo settings.
	 */
	public int getPixelZCount() { return this.pixelYCount; }

	public boolean isEchoDynXEnabled() { return this.echoDynXEnabled; }
	public boolean isEchoDynZEnabled() { return this.echoDynZEnabled; }
	public boolean isPixelDataEnabled() { return this.pixelDataEnabled; }
}
