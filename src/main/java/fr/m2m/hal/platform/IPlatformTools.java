/*
 * Platform helpers for frequency and pulse-width conversions, FIR band defaults, aperture checks
 * and sample counts, plus buffers that allocateBuffer hands out and releaseBuffer takes back.
 */
package fr.m2m.hal.platform;

import java.nio.ByteBuffer;
import java.util.Set;

public interface IPlatformTools
{
    double[] computeDefaultFIRFreqMinMax(double centralFrequencyInMHz, boolean isTransmissionFIR);

    double computeCentralFrequency(double pulseWidthNs);

    double computePulseWidth(double centralFrequencyInMHz);

    ByteBuffer allocateBuffer(int size);

    void releaseBuffer(ByteBuffer byteBuffer);

    boolean checkAperture(Set<Integer> emissionChannels, Set<Integer> receptionChannels);

    int computeDigitSampleCount(double acqFrequency, double acqTime);
}
