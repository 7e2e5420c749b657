/*
 * Tests AGenericPlatformTools through its firmware subclasses: aperture checks, frequency and
 * sample-count conversions, direct buffer allocation, and construction errors when a limit does
 * not divide the channel count. Most checks share one standard instance with 64 channels, 16
 * received and 32 emitted at once.
 */
package fr.m2m.hal.platform.portable.generic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.m2m.hal.example.ExampleSettings;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.portable.generic.fw.atfm.tools.GekkoGenericFwATFMPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.standard.tools.GekkoGenericFwStandardPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.GekkoGenericFwTFMPlatformTools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class AGenericPlatformToolsTest
{
    /**
     * Limits 64, 16 and 32: 64 is a multiple of both 16 and 32, so construction succeeds.
     */
    private final AGenericPlatformTools tools = new GekkoGenericFwStandardPlatformTools(false, 64, 16, 32);

    private static Set<Integer> set(final Integer... channels)
    {
        return new TreeSet<>(Arrays.asList(channels));
    }

    @Test
    void checksAperture()
    {
        // An empty set on either side is rejected.
        assertFalse(this.tools.checkAperture(set(), set(3)));
        assertFalse(this.tools.checkAperture(set(3), set()));
        assertFalse(this.tools.checkAperture(ExampleSettings.channels(0, 64), set(3)));
        assertFalse(this.tools.checkAperture(set(3), ExampleSettings.channels(0, 64)));
        // Swapping the two sets changes the result: {3, 19} emitting with {3} receiving passes,
        // while the reverse fails, so the check is not symmetric.
        assertFalse(this.tools.checkAperture(set(3), set(3, 19)));
        assertTrue(this.tools.checkAperture(set(3, 19), set(3)));
        // 19 lies 16 channels after 3 and 35 lies 32 after it; with these limits only the first
        // pair is accepted.
        assertFalse(this.tools.checkAperture(set(3, 35), set(3)));
        // ATFM tools built with 64 for every limit accept {0, 64} on both sides.
        assertTrue(new GekkoGenericFwATFMPlatformTools(false, 64, 64, 64).checkAperture(set(0, 64), set(0, 64)));
    }

    @Test
    void computesFrequenciesAndSampleCount()
    {
        // The central frequency for 100 is 5, and the pulse width for 5 is 100, so the two
        // conversions invert each other on these values.
        assertEquals(5, this.tools.computeCentralFrequency(100));
        assertEquals(100, this.tools.computePulseWidth(5));
        // 50 with 0.214 gives 10 samples and 1 with 11 gives 12.
        assertEquals(10, this.tools.computeDigitSampleCount(50, 0.214));
        assertEquals(12, this.tools.computeDigitSampleCount(1, 11));
        // The default bands are symmetric around 5 (bounds sum to 10). The transmission minimum
        // lies below the reception minimum, so the transmission band is wider.
        final double[] reception = this.tools.computeDefaultFIRFreqMinMax(5, false);
        final double[] transmission = this.tools.computeDefaultFIRFreqMinMax(5, true);
        // A 1e-9 tolerance absorbs floating-point rounding in the sums.
        assertEquals(10, reception[0] + reception[1], 1e-9);
        assertEquals(10, transmission[0] + transmission[1], 1e-9);
        assertTrue(reception[0] < 5 && transmission[0] < reception[0]);
    }

    @Test
    void allocatesDirectBuffers()
    {
        // Even in emulation mode, TFM tools return a direct buffer of exactly the requested 24
        // bytes; it is then released through another tools instance.
        final ByteBuffer buffer = new GekkoGenericFwTFMPlatformTools(true, 64, 16, 64).allocateBuffer(24);
        assertTrue(buffer.isDirect());
        assertEquals(24, buffer.capacity());
        this.tools.releaseBuffer(buffer);
    }

    @Test
    void refusesMuxNotDividingChannelCount()
    {
        // 64 is not a multiple of 24, so a reception or emission limit of 24 makes the constructor
        // throw HALInternalException.
        assertThrows(HALInternalException.class, () -> new GekkoGenericFwStandardPlatformTools(false, 64, 24, 64));
        assertThrows(HALInternalException.class, () -> new GekkoGenericFwStandardPlatformTools(false, 64, 64, 24));
    }
}
