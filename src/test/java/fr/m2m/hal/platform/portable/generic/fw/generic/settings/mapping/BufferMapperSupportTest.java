/*
 * Tests BufferMapperSupport, which lays out a direct ByteBuffer from a groups CSV (group;count)
 * and a settings CSV (name;nbBits;offsetBits;group;default). It reads and writes each parameter as
 * a bit field by name and instance index. Small CSV files written to a temporary folder check
 * layout, defaults, masking, sign, refusals and the Tools channel bit helper. The CSV files
 * shipped under platform are then checked for every parameter the settings writers use.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import static fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools.EPAType.PA_128;
import static fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools.EPAType.PA_64;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BufferMapperSupportTest
{
    @TempDir
    File dir;

    private BufferMapperSupport mapper(final String groups, final String settings) throws IOException
    {
        final File g = new File(this.dir, "groups.csv");
        final File s = new File(this.dir, "settings.csv");
        // Both files get their header line first, so callers pass data rows only.
        Files.write(g.toPath(), ("group;count\n" + groups).getBytes(StandardCharsets.UTF_8));
        Files.write(s.toPath(), ("name;nbBits;offsetBits;group;default\n" + settings).getBytes(StandardCharsets.UTF_8));
        return new BufferMapperSupport(g, s);
    }

    /** s: lo, hi and flag, one word each; d: w and v interleaved, 3 instances each. */
    private BufferMapperSupport small() throws IOException
    {
        // Group S and parameter LO are found as s and lo, so names match regardless of case. The w
        // row's defaults 7;8 give instance 0 the value 7 and later instances 8.
        return this.mapper("S;1\nd;3\n", "LO;4;0;s;5\nhi;12;4;s;2\nflag;1;16;s;0\nw;32;0;d;7;8\nv;32;0;d;0\n");
    }

    @Test
    void layoutDefaultsAndReset() throws IOException
    {
        final BufferMapperSupport m = this.small();
        final ByteBuffer b = m.getBuffer();
        assertTrue(b.isDirect());
        // Three words for s plus 3 instances × 2 words for d gives 36 bytes.
        assertEquals(3 * 4 + 3 * 2 * 4, b.capacity());
        assertEquals(2 << 4, b.getInt(4));
        assertEquals(8, m.getUnsignedParam("w", 2));
        assertEquals(8, b.getInt(12 + (1 * 2 + 0) * 4));

        m.setUnsignedValue("v", 2, 0x12345678);
        // 0x78, the least significant byte, sits at the lowest address of v's instance 2 word, so
        // the buffer is little-endian.
        assertEquals(0x78, b.get(12 + (2 * 2 + 1) * 4));
        m.setUnsignedValue("w", 0, 1);
        m.reset();
        assertEquals(0, m.getUnsignedParam("v", 2));
        assertEquals(7, m.getUnsignedParam("w", 0));
    }

    @Test
    void valuesStayWithinTheirBits() throws IOException
    {
        final BufferMapperSupport m = this.small();
        final ByteBuffer b = m.getBuffer();
        // The word starts as all ones to show that a write touches only the field's bits: 0x7FF in
        // bits 4 to 15 clears bit 15 alone, giving 0xFFFF7FFF.
        b.putInt(4, -1);
        m.setUnsignedValue("hi", 0, 0x7FF);
        assertEquals(0xFFFF7FFF, b.getInt(4));
        assertEquals(0x7FF, m.getSignedParam("hi", 0));
        // -2 stored in 12 bits is 0xFFE, which reads back as -2 when signed; shifted by 4, it
        // leaves the word as 0xFFFFFFEF.
        m.setSignedValue("hi", 0, -2);
        assertEquals(0xFFE, m.getUnsignedParam("hi", 0));
        assertEquals(-2, m.getSignedParam("hi", 0));
        assertEquals(0xFFFFFFEF, b.getInt(4));
        // 0x13 does not fit in 4 bits, so only 3 is kept.
        m.setUnsignedValue("lo", 0, 0x13);
        assertEquals(3, m.getUnsignedParam("lo", 0));
        m.setBoolean("flag", 0, true);
        assertEquals(1 << 16, b.getInt(8));

        // A 32-bit field has no spare bit, so unsigned and signed reads both give -2; the other
        // instances are untouched.
        m.setSignedValue("w", 1, -2);
        assertEquals(-2, m.getUnsignedParam("w", 1));
        assertEquals(-2, m.getSignedParam("w", 1));
        assertEquals(7, m.getUnsignedParam("w", 0));
    }

    @Test
    void sizesCountsRoundingAndRefusals() throws IOException
    {
        final BufferMapperSupport m = this.small();
        // An unknown name counts 0 rather than failing; round(7.4, 2.5) gives 3 from 7.4 / 2.5 =
        // 2.96.
        assertEquals(3, m.countParam("w"));
        assertEquals(0, m.countParam("nope"));
        assertEquals(12, m.getParamSizeInBit("hi"));
        assertEquals(3, m.round(7.4, 2.5));

        // Writing an unknown name, writing flag instance 1 (flag has only one), and reading a
        // negative index are all refused.
        assertThrows(HALInvalidValueException.class, () -> m.setUnsignedValue("nope", 0, 1));
        assertThrows(HALInvalidValueException.class, () -> m.setBoolean("flag", 1, true));
        assertThrows(HALInvalidValueException.class, () -> m.getUnsignedParam("w", -1));
    }

    @Test
    void badFilesAreRefused() throws IOException
    {
        // A settings row without its default, one name used in two groups, and missing files are
        // each refused with HALInternalException.
        assertThrows(HALInternalException.class, () -> this.mapper("s;1\n", "a;8;0;s\n"));
        assertThrows(HALInternalException.class, () -> this.mapper("s;1\nd;2\n", "a;8;0;s;0\na;8;0;d;0\n"));
        assertThrows(HALInternalException.class, () -> new BufferMapperSupport(new File(this.dir, "none"), new File(this.dir, "none")));
    }

    @Test
    void bitFieldsSpreadOverWords() throws IOException
    {
        final BufferMapperSupport m = this.mapper("d;2\n", "c_lsb;32;0;d;0\nc_msb;32;0;d;0\nc_lsb1;32;0;d;0\nc_msb1;32;0;d;0\n");
        // Each channel maps to one bit of the four c words of instance 1. PA_64 channels 0 and 63
        // set bit 0 of c_lsb and bit 31 of c_msb. On PA_128, channel 64 sets bit 0 of c_lsb1 and
        // 97 sets bit 1 of c_msb1 (97 - 96 = 1), while 127 is set then cleared.
        bit(m, PA_64, 0, true);
        bit(m, PA_64, 63, true);
        bit(m, PA_128, 64, true);
        bit(m, PA_128, 127, true);
        bit(m, PA_128, 97, true);
        bit(m, PA_128, 127, false);
        assertEquals(Arrays.asList(1, Integer.MIN_VALUE, 1, 2),
                Arrays.asList(m.getSignedParam("c_lsb", 1), m.getSignedParam("c_msb", 1), m.getSignedParam("c_lsb1", 1), m.getSignedParam("c_msb1", 1)));
        assertEquals(0, m.getSignedParam("c_lsb", 0));

        assertThrows(HALInvalidValueException.class, () -> bit(m, PA_64, 64, true));
        assertThrows(HALInvalidValueException.class, () -> bit(m, PA_128, 128, true));
        assertThrows(HALInvalidValueException.class, () -> bit(m, PA_128, -1, true));
    }

    private static void bit(final IBufferMapper m, final Tools.EPAType type, final int channel, final boolean active)
    {
        Tools.set_dynamicParam_bitField(m, type, "c", 1, channel, active);
    }

    @Test
    void shippedFilesHoldEveryParameterTheWritersName()
    {
        final List<String> pa = new ArrayList<>(Arrays.asList("pg_pulse_width_pa", "st_reception_start_focus", "sq_digit_delay",
                "pa_pipe_delay", "sq_digit_depth", "sq_prf_value", "sum_aperture", "sq_time_slot_number", "gl_sampling_pa", "iir_e"));
        for (final String word : new String[] { "pg_activ_ch", "sum_activ_ch", "pg_mux_ch" })
        {
            pa.addAll(Arrays.asList(word + "_lsb", word + "_msb", word + "_lsb1", word + "_msb1"));
        }
        // Per-channel names for 128 channels; hv_pulse_voltage_pa cycles through 1 to 4 (i % 4 +
        // 1), so the list names only four of those.
        for (int i = 1; i <= 128; i++)
        {
            pa.addAll(Arrays.asList("pg_start_pulse_ch" + i, "st_reception_delay_ch" + i, "hv_pulse_voltage_pa" + (i % 4 + 1)));
        }
        final List<String> standard = new ArrayList<>(Arrays.asList("pg_rx_override", "conv_er_switch", "hv_pulse_voltage_conv",
                "pg_conv_activ_ch", "conv_pipe_delay", "a0_conv_control_bits", "a1_conv_control_bits"));
        for (int i = 1; i <= 4; i++)
        {
            standard.addAll(Arrays.asList("gl_sampling_cv" + i, "pg_pulse_width_conv" + i, "pg_start_pulse_conv" + i));
        }
        final List<String> tfm = Arrays.asList("ftp_pixel_qty_x_a1", "ftp_pixel_qty_z_a1", "ftp_pixel_qty_x_a2",
                "ftp_pixel_qty_z_a2", "ftp_pixel_qty_a1", "ftp_pixel_qty_a2");
        assertHolds("standard", pa, standard);
        assertHolds("tfm", pa, tfm);
        assertHolds("tfm_hr", pa, tfm);
        assertHolds("atfm", pa, Arrays.asList("pa_iir_coeff_num", "pa_iir_coeff_den"));
    }

    /** platform/ is read from the working directory, the repository root. */
    private static void assertHolds(final String category, final List<String> common, final List<String> own)
    {
        final File folder = new File("platform", category);
        final BufferMapperSupport m = new BufferMapperSupport(new File(folder, "groups.csv"), new File(folder, "settings.csv"));
        for (final List<String> names : Arrays.asList(common, own))
        {
            for (final String name : names)
            {
                assertTrue(m.countParam(name) > 0, category + ": " + name);
            }
        }
        // Every category has 512 pa_gain_value entries and a 32-bit pg_mux_ch_msb1.
        assertEquals(512, m.countParam("pa_gain_value"));
        assertEquals(32, m.getParamSizeInBit("pg_mux_ch_msb1"));
    }
}
