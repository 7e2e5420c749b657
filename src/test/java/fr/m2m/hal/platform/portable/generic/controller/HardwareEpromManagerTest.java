/*
 * Tests how each platform's hardware EEPROM manager reads a gain correction table and a
 * CRC-checked PA gain table written to the device EEPROMs. It also checks how they show up in
 * linearizeConvAnalogicGain and in the pa_gain_value parameters sent for STANDARD firmware. Gekko
 * and Mantis keep the table at 768 and the PA table at 1024; Salamander adds a second table at
 * 1280 and moves the PA table to 1536. erase runs before and after each test.
 */
package fr.m2m.hal.platform.portable.generic.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.m2m.hal.example.ExampleSettings.Salvo;
import fr.m2m.hal.example.ExampleSettings.Settings;
import fr.m2m.hal.example.ExampleSettings.Transducer;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.portable.SentSettings;
import fr.m2m.hal.platform.portable.gekko.PlatformGekko;
import fr.m2m.hal.platform.portable.generic.PlatformGekkoGeneric;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.mantis.PlatformMantis;
import fr.m2m.hal.platform.portable.salamander.PlatformSalamander;
import standin.device.StandInDevice;
import standin.hcm.StandInHCMSystem;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.stream.IntStream;
import java.util.zip.CRC32;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HardwareEpromManagerTest
{
    private static final File ROOT = new File("platform");
    private static final File CAL = new File(ROOT, "calibration");
    /** Entry i: i dB corrected, in tenths; 800 ends it. */
    private static final byte[] TABLE = "0\n12\n21\n33\n40\n800\n".getBytes();
    /**
     * Default PA gains 1000, 1250, ... 4750 (16 values), expected whenever the EEPROM holds no
     * valid PA table.
     */
    private static final int[] GAIN_PA_CSV = IntStream.range(0, 16).map(i -> 1000 + 250 * i).toArray();

    private final PlatformGekko gekko = new PlatformGekko(ROOT, CAL, EnumMuxUS.MUX_64x64, true, new StandInHCMSystem());

    @BeforeEach
    @AfterEach
    void erase()
    {
        StandInDevice.eraseEeproms();
    }

    private static void write(final PlatformGekkoGeneric platform, final int address, final byte[] bytes, final int eeprom)
    {
        platform.getDataProvider().writeEprom(eeprom, ByteBuffer.allocateDirect(bytes.length).put(bytes), address,
                bytes.length);
    }

    /** At EEPROM 1: native-order shorts, their CRC32 + crcError. */
    private static void writePa(final PlatformGekkoGeneric platform, final int address, final int crcError,
            final int... values)
    {
        // Two bytes per value plus four for the CRC, which covers the values only; a nonzero
        // crcError makes the stored CRC disagree with the data.
        final ByteBuffer bytes = ByteBuffer.allocate(values.length * 2 + 4).order(ByteOrder.nativeOrder());
        for (final int value : values)
        {
            bytes.putShort((short) value);
        }
        final CRC32 crc = new CRC32();
        crc.update(bytes.array(), 0, values.length * 2);
        bytes.putInt((int) crc.getValue() + crcError);
        write(platform, address, bytes.array(), 1);
    }

    private static void assertRead(final PlatformGekkoGeneric platform, final boolean hasBeenRead)
    {
        // read returns true whether or not a table was found; only hasBeenRead differs.
        assertTrue(platform.getHardwareEpromManager().read());
        assertEquals(hasBeenRead, platform.getHardwareEpromManager().hasBeenRead());
    }

    private void assertGain(final int channel, final double gain, final double... expected)
    {
        assertArrayEquals(expected, this.gekko.linearizeConvAnalogicGain(channel, 5, new double[] { gain }));
    }

    /** Configures STANDARD: pa_gain_value is head, then its last value repeated. */
    private static void assertPaGains(final PlatformGekkoGeneric platform, final int... head)
    {
        final Settings settings = new Settings();
        settings.salvoes.add(new Salvo(new Transducer(true, 0, 15), new Transducer(true, 0, 15), 1));
        platform.loadFirmware(EnumFirmwareCategory.STANDARD).configure(settings);
        final IBufferMapperSupport sent = SentSettings.read(EnumFirmwareCategory.STANDARD);
        // Entries past the head repeat its last value; for example, head 100, 200, 300 expects 300
        // for entries 2 to 511.
        for (int i = 0; i < 512; i++)
        {
            assertEquals(head[Math.min(i, head.length - 1)], sent.getUnsignedParam("pa_gain_value", i));
        }
    }

    @Test
    void readKeepsAGoodPaTableElseLoadsTheDefault()
    {
        write(this.gekko, 768, TABLE, 1);
        write(this.gekko, 768, TABLE, 2);
        writePa(this.gekko, 1024, 0, 100, 200, 300);
        assertRead(this.gekko, true);
        assertPaGains(this.gekko, 100, 200, 300);
        // Same values with the CRC off by one: read still succeeds and hasBeenRead stays true, but
        // the default PA gains are sent.
        writePa(this.gekko, 1024, 1, 100, 200, 300);
        assertRead(this.gekko, true);
        assertPaGains(this.gekko, GAIN_PA_CSV);
        // With nothing stored, hasBeenRead becomes false and the defaults come back.
        erase();
        assertRead(this.gekko, false);
        assertPaGains(this.gekko, GAIN_PA_CSV);
    }

    @Test
    void linearizeConvAnalogicGainFollowsTheTable()
    {
        write(this.gekko, 768, TABLE, 1);
        assertRead(this.gekko, false);
        // Table entry i is the corrected value for i dB: 2 gives entry 2, which is 2.1, and 2.5
        // lies halfway between 2.1 and 3.3, giving 2.7. On channel 1, 6.5 passes the last entry (4
        // dB gives 4.0), so 4.0 comes back with the 2.5 left over; channel 2 keeps 2.5 unchanged,
        // and channel 4 is refused.
        assertGain(0, 2, 2.1, 0);
        assertGain(0, 2.5, 2.7, 0);
        assertGain(1, 6.5, 4.0, 2.5);
        assertGain(2, 2.5, 2.5, 0);
        assertThrows(HALInternalException.class, () -> assertGain(4, 2.5));
    }

    @Test
    void mantisAndSalamanderAddresses()
    {
        final PlatformMantis mantis = new PlatformMantis(ROOT, CAL, EnumMuxUS.MUX_16x64, true, new StandInHCMSystem());
        write(mantis, 768, TABLE, 1);
        writePa(mantis, 1024, 0, 7, 8);
        assertRead(mantis, true);
        assertPaGains(mantis, 7, 8);
        erase();
        final PlatformSalamander salamander = new PlatformSalamander(ROOT, CAL, EnumMuxUS.MUX_64x128, true, new StandInHCMSystem());
        write(salamander, 768, TABLE, 1);
        // Salamander's second table serves channel 2: 1 dB reads entry 1, which is 15 tenths, so
        // the result is 1.5.
        write(salamander, 1280, "5\n15\n800\n".getBytes(), 1);
        writePa(salamander, 1536, 0, 9, 10);
        assertRead(salamander, true);
        assertEquals(1.5, salamander.linearizeConvAnalogicGain(2, 5, new double[] { 1 })[0]);
        assertPaGains(salamander, 9, 10);
    }
}
