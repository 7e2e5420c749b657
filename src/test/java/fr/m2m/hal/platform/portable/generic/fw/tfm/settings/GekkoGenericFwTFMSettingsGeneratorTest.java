/*
 * Checks the TFM family of firmwares on Gekko, Mantis and Salamander: which PA timeslots configure
 * sends after emission decimation, with their pixel counts, and that a UT salvo is then refused.
 * It also checks that the PA-only pulse width helper skips a UT salvo, and the timeslot count and
 * frame size each platform reports per firmware category. The three platforms are instance fields
 * sharing one StandInHCMSystem, and JUnit makes a new test instance, so new platforms, for each
 * test method. Values are read back through SentSettings after configure, or straight from a
 * mapper built on the TFM csv files.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.HEADER_SIZE;
import static fr.m2m.hal.fw.EnumFirmwareCategory.ATFM;
import static fr.m2m.hal.fw.EnumFirmwareCategory.STANDARD;
import static fr.m2m.hal.fw.EnumFirmwareCategory.TFM;
import static fr.m2m.hal.fw.EnumFirmwareCategory.TFM_HR;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.example.ExampleSettings.Salvo;
import fr.m2m.hal.example.ExampleSettings.Settings;
import fr.m2m.hal.example.ExampleSettings.Transducer;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.portable.SentSettings;
import fr.m2m.hal.platform.portable.gekko.PlatformGekko;
import fr.m2m.hal.platform.portable.gekko.fw.GekkoNormalFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.generic.PlatformGekkoGeneric;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.mantis.PlatformMantis;
import fr.m2m.hal.platform.portable.salamander.PlatformSalamander;
import standin.hcm.StandInHCMSystem;

import java.io.File;

import org.junit.jupiter.api.Test;

class GekkoGenericFwTFMSettingsGeneratorTest {

    private static final File ROOT = new File("platform");
    private static final File CALIBRATION = new File(ROOT, "calibration");

    private final StandInHCMSystem hcm = new StandInHCMSystem();
    private final PlatformGekkoGeneric gekko = new PlatformGekko(ROOT, CALIBRATION, EnumMuxUS.MUX_64x64, true, this.hcm);
    private final PlatformGekkoGeneric mantis = new PlatformMantis(ROOT, CALIBRATION, EnumMuxUS.MUX_16x64, true, this.hcm);
    private final PlatformGekkoGeneric salamander = new PlatformSalamander(ROOT, CALIBRATION, EnumMuxUS.MUX_32x128, true,
            this.hcm);

    /**
     * One PA salvo emitting on device channels 0..15 and receiving on 16..(15 + receptionCount), four
     * timeslots of which the decimator 2 keeps 0 and 2; timeslot i holds 500 + 50 i samples at 50 MHz.
     */
    private static Settings settings(final int receptionCount) {
        final Settings settings = new Settings();
        final Transducer reception = new Transducer(true, 0, receptionCount - 1);
        reception.mappingOffset = 16;
        final Salvo salvo = new Salvo(new Transducer(true, 0, 15), reception, 4);
        salvo.emissionDecimator = 2;
        for (int i = 0; i < 4; i++) {
            // 10 + i is the length giving the 500 + 50 i samples named above, for example 10 × 50
            // = 500.
            salvo.timeslots.get(i).digitizationLength = 10 + i;
        }
        settings.salvoes.add(salvo);
        return settings;
    }

    @Test
    void configureWritesTheDecimatedPATimeslotsAndTheirTFMDimensions() {
        // Gekko sends no mux mask and sums reception 16..31 in place. Mantis sums the same
        // channels as bits 0..15 and keeps their real positions in the mux mask, and it alone gets
        // 8 × 3 a1 pixels. Salamander sends 20 on pa1 instead of 40.
        assertConfigured(this.gekko, TFM, 40, 0xFFFF0000, 0, 4, 2);
        assertConfigured(this.gekko, TFM_HR, 40, 0xFFFF0000, 0, 4, 2);
        assertConfigured(this.mantis, TFM, 40, 0xFFFF, 0xFFFF0000, 8, 3);
        assertConfigured(this.salamander, TFM, 20, 0xFFFF0000, 0xFFFF0000, 4, 2);
        assertConfigured(this.salamander, TFM_HR, 20, 0xFFFF0000, 0xFFFF0000, 4, 2);
    }

    private static void assertConfigured(final PlatformGekkoGeneric platform, final EnumFirmwareCategory category,
            final int voltage, final int sum, final int mux, final int a1x, final int a1z) {
        final Settings settings = settings(16);
        final IFirmwareGenericSupport support = platform.loadFirmware(category);
        support.configure(settings);
        final IBufferMapperSupport sent = SentSettings.read(category);
        // Decimation 2 leaves two of the four timeslots, sent at 500 and 600 samples (500 + 100
        // i), each with the emission mask of channels 0..15.
        assertEquals(voltage, sent.getUnsignedParam("hv_pulse_voltage_pa1", 0));
        assertEquals(2, sent.getUnsignedParam("sq_time_slot_number", 0));
        for (int i = 0; i < 2; i++) {
            assertEquals(500 + 100 * i, sent.getUnsignedParam("sq_digit_depth", i));
            assertEquals(0xFFFF, sent.getSignedParam("pg_activ_ch_lsb", i));
            assertEquals(sum, sent.getSignedParam("sum_activ_ch_lsb", i));
            assertEquals(mux, sent.getSignedParam("pg_mux_ch_lsb", i));
            assertEquals(a1x, sent.getUnsignedParam("ftp_pixel_qty_x_a1", i));
            assertEquals(a1z, sent.getUnsignedParam("ftp_pixel_qty_z_a1", i));
            // The a1 total is the product, for example 8 × 3 = 24 on Mantis; a2 is 4 × 2 = 8 on
            // every platform.
            assertEquals(a1x * a1z, sent.getUnsignedParam("ftp_pixel_qty_a1", i));
            assertEquals(4, sent.getUnsignedParam("ftp_pixel_qty_x_a2", i));
            assertEquals(2, sent.getUnsignedParam("ftp_pixel_qty_z_a2", i));
            assertEquals(8, sent.getUnsignedParam("ftp_pixel_qty_a2", i));
        }
        // Nothing is sent for a third timeslot.
        assertEquals(0, sent.getUnsignedParam("sq_digit_depth", 2));

        // Adding a UT salvo on converter 1 makes the same loaded firmware refuse the settings.
        settings.salvoes.add(new Salvo(new Transducer(false, 1, 1), new Transducer(false, 1, 1), 1));
        assertThrows(HALSettingsGeneratorDataInvalidException.class, () -> support.configure(settings));
    }

    @Test
    void paOnlyPulseWidthSkipsAUTSalvo() {
        final Settings settings = settings(16);
        // Inserted first, so the UT salvo takes timeslot 0 and the PA timeslots follow it.
        settings.salvoes.add(0, new Salvo(new Transducer(false, 1, 1), new Transducer(false, 1, 1), 1));
        // No platform is involved: the mapper is built on the files under ROOT/tfm and the writer
        // uses PA_64, so only the pulse width helper runs.
        final IBufferMapperSupport mapper = GekkoGenericFwTFMSettingsGenerator.createBufferMapperSupport(
                new File(ROOT, "tfm/groups.csv"), new File(ROOT, "tfm/settings.csv"));
        GekkoNormalFwGenericSettingsGeneratorTools.initializePulseWidthPAOnly(
                new GekkoGenericFwTFMSettingsBufferWriter(mapper, Tools.EPAType.PA_64), settings);
        // The UT timeslot keeps pulse width 0, while index 4, one of the PA timeslots, gets 40.
        assertEquals(0, mapper.getUnsignedParam("pg_pulse_width_pa", 0));
        assertEquals(40, mapper.getUnsignedParam("pg_pulse_width_pa", 4));
    }

    @Test
    void acquisitionInformationFollowsTheCategory() {
        // 17 reception channels, device channels 16..32, one more than configure is given above.
        final Settings settings = settings(17);
        for (final PlatformGekkoGeneric platform : new PlatformGekkoGeneric[] { this.gekko, this.salamander }) {
            // STANDARD reports all four timeslots at 500, 550, 600 and 650 samples, 2 units each,
            // so HEADER_SIZE + 4600. TFM keeps the two decimated ones, HEADER_SIZE + 2200, and
            // TFM_HR counts 4 per sample, HEADER_SIZE + 4400.
            assertInformation(4, HEADER_SIZE + 2 * (500 + 550 + 600 + 650), platform, STANDARD, settings);
            assertInformation(2, HEADER_SIZE + 2 * (500 + 600), platform, TFM, settings);
            assertInformation(2, HEADER_SIZE + 4 * (500 + 600), platform, TFM_HR, settings);
            assertInformation(2, HEADER_SIZE + 2 * (500 + 600), platform, TFM, settings);
        }
        assertInformation(4, HEADER_SIZE + 2 * (500 + 550 + 600 + 650), this.mantis, STANDARD, settings);
        // In TFM, Mantis reports four timeslots and twice the TFM size of the other platforms,
        // HEADER_SIZE + 4400, for these 17 reception channels.
        assertInformation(4, HEADER_SIZE + 2 * 2 * (500 + 600), this.mantis, TFM, settings);
        // ATFM is refused on Mantis with HALUnsupportedOperationException.
        assertThrows(HALUnsupportedOperationException.class, () -> this.mantis.getAcquisitionInformation(ATFM, settings));
    }

    private static void assertInformation(final int timeslots, final int frameSize, final PlatformGekkoGeneric platform,
            final EnumFirmwareCategory category, final Settings settings) {
        final IAcquisitionInformation information = platform.getAcquisitionInformation(category, settings);
        assertEquals(timeslots, information.getTimeslotCount());
        assertEquals(frameSize, information.getFrameSize());
    }
}
