/*
 * Provides platform-level helpers shared by the Gekko platforms. These are conversions between
 * pulse width and central frequency, sample count rounding, native buffer allocation and release,
 * and aperture validation. Aperture validation checks emission and reception channel sets against
 * one AD/PA channel limit and two multiplexer sizes. The constructor requires the AD/PA limit to
 * be a whole multiple of both multiplexer sizes, and checkAperture relies on that when it maps
 * channels onto multiplexer slots.
 */
package fr.m2m.hal.platform.portable.generic;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.lowlevel.NativeMethods;
import fr.m2m.tools.FiltreFIRUtil;

import java.nio.ByteBuffer;
import java.util.Set;

/**
 * Abstract generic implementation of the {@link IPlatformTools} interface.
 * 
 */
public abstract class AGenericPlatformTools implements IPlatformTools {

    /** Platform is Emu ? */
    private final boolean isEmu;
    /** Channel count of an AD/PA pair. */
    private final int countOfPAChannelMax;
    /** Channel maximum count of a reception multiplexer. */
    private final int countOfPAChannelReceptionMax;
    /** Channel maximum count of a emission multiplexer. */
    private final int countOfPAChannelEmissionMax;

    /**
     * Constructor.
     * 
     * @param isEmu
     *            indicates if the platform is a Emu
     * @param countOfPAChannelMax
     *            channel count of an AD/PA pair.
     * @param countOfPAChannelReceptionMax
     *            channel maximum count of a reception multiplexer.
     * @param countOfPAChannelEmissionMax
     *            channel maximum count of a emission multiplexer.
     */
    public AGenericPlatformTools(final boolean isEmu,
            final int countOfPAChannelMax,
            final int countOfPAChannelReceptionMax,
            final int countOfPAChannelEmissionMax) {
        super();
        this.isEmu = isEmu;
        this.countOfPAChannelMax = countOfPAChannelMax;
        this.countOfPAChannelReceptionMax = countOfPAChannelReceptionMax;
        this.countOfPAChannelEmissionMax = countOfPAChannelEmissionMax;
        // For example, a limit of 64 with multiplexers of 16 and 32 passes, while 64 with 24
        // throws. A multiplexer count of zero makes % throw ArithmeticException before this check
        // can report anything.
        if ((countOfPAChannelMax % countOfPAChannelReceptionMax != 0)
                || (countOfPAChannelMax % countOfPAChannelEmissionMax != 0)) {
            throw new HALInternalException(
                    "PA Channel Max/R/E count not supported !");
        }
    }

    public double[] computeDefaultFIRFreqMinMax(
            final double centralFrequencyInMHz,
            final boolean isTransmissionFIR) {
        return FiltreFIRUtil.computeDefaultFIRFreqMinMax(
                centralFrequencyInMHz, isTransmissionFIR);
    }

    /**
     * The pulse width is treated as half a period, so 1000 / width gives the frequency in MHz for
     * a width in ns, and dividing by 2 gives the central frequency. For example, 100 ns gives 5
     * MHz.
     */
    public double computeCentralFrequency(final double pulseWidthNs) {
        // central frequency in MHz
        return 1_000 / pulseWidthNs / 2D;
    }

    /**
     * This is the exact inverse of computeCentralFrequency. For example, 5 MHz gives 1000 / 5 / 2
     * = 100 ns.
     */
    public double computePulseWidth(final double centralFrequencyInMHz) {
        return 1_000 / centralFrequencyInMHz / 2D;
    }

    public ByteBuffer allocateBuffer(final int size) {
        // The native allocator receives the inverse of isEmu as its flag. Buffers obtained here
        // should be handed back through releaseBuffer.
        return NativeMethods.BufferAllocate(size, !this.isEmu);
    }

    public void releaseBuffer(final ByteBuffer byteBuffer) {
        NativeMethods.BufferRelease(byteBuffer);
    }

    /**
     * Returns false as soon as one rule fails. Each set must be non-empty and no larger than the
     * AD/PA channel count. Each side must also pass a multiplexer check whenever its multiplexer
     * is smaller than that count. When a multiplexer is as large as the AD/PA count, no slot
     * conflict is checked for that side.
     */
    public boolean checkAperture(final Set<Integer> emissionChannels,
            final Set<Integer> receptionChannels) {

        if (emissionChannels.isEmpty()
                || (emissionChannels.size() > this.countOfPAChannelMax)) {
            return false;
        }
        if (receptionChannels.isEmpty()
                || (receptionChannels.size() > this.countOfPAChannelMax)) {
            return false;
        }

        if ((this.countOfPAChannelReceptionMax < this.countOfPAChannelMax)
                && !checkMux(this.countOfPAChannelReceptionMax,
                        this.countOfPAChannelReceptionMax, receptionChannels)) {
            return false;
        }

        if ((this.countOfPAChannelEmissionMax < this.countOfPAChannelMax)
                && !checkMux(this.countOfPAChannelEmissionMax,
                        this.countOfPAChannelEmissionMax, emissionChannels)) {
            return false;
        }

        return true;
    }

    /**
     * Maps each channel to a multiplexer slot by taking the channel number modulo
     * countOfPAChannel, and rejects the set if two channels land on the same slot. For example,
     * with 16 slots, channels 3 and 19 both map to slot 3, so the set is refused. A set with more
     * channels than slots therefore always fails.
     */
    private static boolean checkMux(final int mux, final int countOfPAChannel,
            final Set<Integer> channels) {
        final boolean[] channelUsed = new boolean[mux];
        for (final Integer channel : channels) {
            final int channelNumber = channel % countOfPAChannel;
            if (channelUsed[channelNumber]) {
                return false;
            }
            channelUsed[channelNumber] = true;
        }
        return true;
    }

    @Override
    public int computeDigitSampleCount(final double acqFrequency,
            final double acqTime) {
        // The product is truncated toward zero and then rounded up to the next even number by
        // adding its low bit. For example, 1001.7 becomes 1001 and then 1002, while 1000.5 stays
        // 1000.
        final int sampleCount = (int) (acqTime * acqFrequency);
        return sampleCount + (sampleCount & 1);
    }
}
