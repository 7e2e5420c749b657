/*
 * Tests the ATFM firmware settings on an emulated Gekko (MUX_64x64) and an emulated Salamander
 * (MUX_64x128). It covers loading the firmware properties from platform/atfm, the settings written
 * per emission channel, the snapping of the sampling frequency along with the IIR coefficients,
 * the clock check of the delay setters, and the acquisition information. After each configure,
 * SentSettings.read(ATFM) gives the buffer that was sent, which the checks read by parameter name
 * and entry index.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm.settings;

import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.HEADER_SIZE;
import static fr.m2m.hal.fw.EnumFirmwareCategory.ATFM;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.example.ExampleSettings.Settings;
import fr.m2m.hal.example.ExampleSettings.Transducer;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidMuxValueException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.portable.SentSettings;
import fr.m2m.hal.platform.portable.gekko.PlatformGekko;
import fr.m2m.hal.platform.portable.gekko.fw.atfm.GekkoFwATFMSupport;
import fr.m2m.hal.platform.portable.generic.PlatformGekkoGeneric;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.atfm.properties.GenericFwATFMProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.salamander.PlatformSalamander;
import standin.hcm.StandInHCMSystem;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GekkoGenericFwATFMSettingsGeneratorTest
{
    private static final File ROOT = new File("platform");
    private static final File FOLDER = new File(ROOT, "atfm");
    private static final File CALIBRATION = new File(ROOT, "calibration");

    private final StandInHCMSystem hcm = new StandInHCMSystem();
    private final PlatformGekkoGeneric gekko = new PlatformGekko(ROOT, CALIBRATION, EnumMuxUS.MUX_64x64, true, this.hcm);
    private final PlatformGekkoGeneric salamander = new PlatformSalamander(ROOT, CALIBRATION, EnumMuxUS.MUX_64x128, true,
            this.hcm);

    /** Emission on device channels 0..2 at 41 V, reception on the given device channels. */
    private static Settings settings(final double samplingFrequency, final Integer... receptionChannels)
    {
        final Settings settings = new Settings();
        settings.samplingFrequency = samplingFrequency;
        settings.emission = new Transducer(true, 0, 2);
        settings.emission.pulseTension = 41;
        settings.reception = new Transducer(true, 0, 0);
        settings.reception.activeChannels = new TreeSet<>(Arrays.asList(receptionChannels));
        return settings;
    }

    @Test
    void loadsThePropertiesAndRefusesAMissingFile(@TempDir final File dir) throws Exception
    {
        // Version, timestamp and sampling periods come from the fw.properties file in
        // platform/atfm.
        final GenericFwATFMProperties properties = (GenericFwATFMProperties) GekkoFwATFMSupport.createFwProperties(FOLDER);
        assertEquals(0x04030004, properties.getFwVersion());
        assertEquals(0x5F70B168, properties.getFwTimestamp());
        assertEquals(Arrays.asList(10, 20, 40, 80, 160), properties.getSamplingPeriodList());

        // An empty folder is refused, and so is one holding fw.properties alone, so loading needs
        // more than that file.
        assertThrows(HALInternalException.class, () -> GekkoFwATFMSupport.createFwProperties(dir));
        Files.copy(new File(FOLDER, "fw.properties").toPath(), new File(dir, "fw.properties").toPath());
        assertThrows(HALInternalException.class, () -> GekkoFwATFMSupport.createFwProperties(dir));
    }

    @Test
    void configureWritesOneEntryPerEmissionChannel()
    {
        // Emission on channels 0 to 2 gives three entries; Gekko receives on 0 to 3, which sets
        // bits 0 to 3 of the sum word, and all four hv_pulse_voltage_pa words carry 41.
        this.gekko.loadFirmware(ATFM).configure(settings(30, 0, 1, 2, 3));
        IBufferMapperSupport sent = assertEntries(0xF, 0, 0);
        for (int i = 0; i < 4; i++)
        {
            assertEquals(41, sent.getUnsignedParam("hv_pulse_voltage_pa" + (i + 1), 0));
        }

        final IFirmwareGenericSupport support = this.salamander.loadFirmware(ATFM);
        support.configure(settings(30, 10, 40, 84, 114));
        // On Salamander the sum words wrap channels at 64 while the mux words span 128. Channel 10
        // is bit 10 of lsb and 40 is bit 8 of msb. 84 (84 - 64 = 20) is bit 20 of sum lsb but of
        // mux lsb1, and 114 (114 - 64 - 32 = 18) is bit 18 of sum msb but of mux msb1.
        sent = assertEntries(1 << 10 | 1 << 20, 1 << 8 | 1 << 18, 1 << 10);
        assertEquals(1 << 8, sent.getSignedParam("pg_mux_ch_msb", 0));
        assertEquals(1 << 20, sent.getSignedParam("pg_mux_ch_lsb1", 0));
        assertEquals(1 << 18, sent.getSignedParam("pg_mux_ch_msb1", 0));
        // Salamander writes 21 to the first two PA voltages and 0 to the third, where Gekko writes
        // 41 to all four.
        assertEquals(21, sent.getUnsignedParam("hv_pulse_voltage_pa1", 0));
        assertEquals(21, sent.getUnsignedParam("hv_pulse_voltage_pa2", 0));
        assertEquals(0, sent.getUnsignedParam("hv_pulse_voltage_pa3", 0));

        // Channels 3 and 67 would share sum bit 3 (67 - 64 = 3); the pair is refused with
        // HALInvalidMuxValueException.
        assertThrows(HALInvalidMuxValueException.class, () -> support.configure(settings(30, 3, 67)));
    }

    /** Three entries at 25 MHz (250 samples), delays on the 100 MHz clock. */
    private static IBufferMapperSupport assertEntries(final int sumLsb, final int sumMsb, final int muxLsb)
    {
        final IBufferMapperSupport sent = SentSettings.read(ATFM);
        // One time slot per emission channel: entry i fires only channel i, and entry 3 stays 0,
        // so nothing is written past the last entry.
        assertEquals(3, sent.getUnsignedParam("sq_time_slot_number", 0));
        for (int i = 0; i < 3; i++)
        {
            assertEquals(1 << i, sent.getSignedParam("pg_activ_ch_lsb", i));
            assertEquals(40, sent.getUnsignedParam("pg_pulse_width_pa", i));
            assertEquals(sumLsb, sent.getSignedParam("sum_activ_ch_lsb", i));
            assertEquals(sumMsb, sent.getSignedParam("sum_activ_ch_msb", i));
            assertEquals(muxLsb, sent.getSignedParam("pg_mux_ch_lsb", i));
            assertEquals(250, sent.getUnsignedParam("sq_digit_depth", i));
            assertEquals(200, sent.getUnsignedParam("sq_digit_delay", i));
            assertEquals(20, sent.getUnsignedParam("pa_pipe_delay", i));
        }
        assertEquals(0, sent.getSignedParam("pg_activ_ch_lsb", 3));
        return sent;
    }

    @Test
    void samplingFrequencyIsSnappedWithItsIIRCoefficients()
    {
        final IFirmwareGenericSupport support = this.gekko.loadFirmware(ATFM);
        // Each row holds the requested sampling frequency, the expected gl_sampling_pa code, the
        // IIR numerator and denominator, and sq_digit_depth. Lower frequencies snap to higher
        // codes and shorter depths; for example, 30 gives code 3 and the 250 samples checked by
        // assertEntries.
        final double[][] cases = { { 75, 0, 31964, 31160, 1000 }, { 45, 1, 31198, 29628, 500 },
                { 30, 3, 29765, 26763, 250 }, { 12, 7, 27220, 21672, 126 }, { 1, 15, 22990, 13212, 62 } };
        for (final double[] c : cases)
        {
            support.configure(settings(c[0], 0));
            final IBufferMapperSupport sent = SentSettings.read(ATFM);
            assertEquals((int) c[1], sent.getUnsignedParam("gl_sampling_pa", 0));
            assertEquals((int) c[2], sent.getUnsignedParam("pa_iir_coeff_num", 0));
            assertEquals((int) c[3], sent.getUnsignedParam("pa_iir_coeff_den", 0));
            assertEquals(1, sent.getUnsignedParam("iir_e", 0));
            assertEquals((int) c[4], sent.getUnsignedParam("sq_digit_depth", 0));
        }
    }

    @Test
    void delaysRefuseAnyClockButOneHundredMHz()
    {
        // Built straight from the platform/atfm CSV files with PA_64, outside any platform.
        final ATFMChunkDigitizationPASetter setter = new ATFMChunkDigitizationPASetter(
                GekkoGenericFwATFMSettingsGenerator.createBufferMapperSupport(new File(FOLDER, "groups.csv"),
                        new File(FOLDER, "settings.csv")), Tools.EPAType.PA_64);
        // The last argument is the clock; 50 is refused by both delay setters.
        assertThrows(HALInvalidValueException.class, () -> setter.set_dynamicParam_sq_digit_delay(0, 2, 50));
        assertThrows(HALInvalidValueException.class, () -> setter.set_dynamicParam_pa_pipe_delay(0, 0.2, 50));
    }

    @Test
    void acquisitionInformationCountsEmissionsTimesReceptions()
    {
        for (final PlatformGekkoGeneric platform : new PlatformGekkoGeneric[] { this.gekko, this.salamander })
        {
            // 3 emissions × 4 receptions × 250 samples × 2 gives 6000 bytes after the header, the
            // same on both platforms.
            final IAcquisitionInformation information = platform.getAcquisitionInformation(ATFM, settings(30, 0, 1, 2, 3));
            assertEquals(3, information.getTimeslotCount());
            assertEquals(HEADER_SIZE + 3 * 4 * 250 * 2, information.getFrameSize());
        }
    }
}
