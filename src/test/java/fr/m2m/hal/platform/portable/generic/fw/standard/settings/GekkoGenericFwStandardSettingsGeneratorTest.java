/*
 * Checks that the standard firmware's settings generator turns example Settings into the parameter
 * values sent to the Gekko, Mantis and Salamander platforms. Each test builds its salvoes with the
 * helpers below, calls loadFirmware(STANDARD).configure, reads back what was sent through
 * SentSettings, and checks parameters by name and index. One group of checks, in assertJob, holds
 * for every platform, and each platform test then adds its own channel masks and voltages. The
 * remaining tests expect HALSettingsGeneratorDataInvalidException or HALInvalidMuxValueException
 * for conflicting tensions, mixed salvoes, bad apertures, Mantis mux clashes and a frame just over
 * the maximum.
 */
package fr.m2m.hal.platform.portable.generic.fw.standard.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fr.m2m.hal.example.ExampleSettings.Salvo;
import fr.m2m.hal.example.ExampleSettings.Settings;
import fr.m2m.hal.example.ExampleSettings.Transducer;
import fr.m2m.hal.exceptions.HALInvalidMuxValueException;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.portable.SentSettings;
import fr.m2m.hal.platform.portable.gekko.PlatformGekko;
import fr.m2m.hal.platform.portable.generic.PlatformGekkoGeneric;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.GenericFwSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.mantis.PlatformMantis;
import fr.m2m.hal.platform.portable.mantis.fw.standard.settings.MantisFwStandardSettingsBufferWriter;
import fr.m2m.hal.platform.portable.salamander.PlatformSalamander;
import standin.device.StandInDevice;
import standin.hcm.StandInHCMSystem;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GekkoGenericFwStandardSettingsGeneratorTest
{
    /**
     * Relative to the working directory; every platform is built on ROOT and CALIBRATION, and
     * mantisMuxConstraintsRefused reads the standard firmware's groups.csv and settings.csv from
     * ROOT/standard.
     */
    private static final File ROOT = new File("platform");
    private static final File CALIBRATION = new File(ROOT, "calibration");

    @BeforeEach
    void eraseEeproms()
    {
        StandInDevice.eraseEeproms();
    }

    /**
     * The three builders differ only in platform class and mux size (64x64, 16x64, 64x128); each
     * call makes a fresh platform with its own StandInHCMSystem.
     */
    private static PlatformGekko gekko()
    {
        return new PlatformGekko(ROOT, CALIBRATION, EnumMuxUS.MUX_64x64, true, new StandInHCMSystem());
    }

    private static PlatformMantis mantis()
    {
        return new PlatformMantis(ROOT, CALIBRATION, EnumMuxUS.MUX_16x64, true, new StandInHCMSystem());
    }

    private static PlatformSalamander salamander()
    {
        return new PlatformSalamander(ROOT, CALIBRATION, EnumMuxUS.MUX_64x128, true, new StandInHCMSystem());
    }

    /**
     * mappingOffset shifts elements first..last onto device channels, so transducer(true, 0, 15,
     * 20, t) covers device channels 20..35; the salvo helpers always give the reception side
     * tension 0.
     */
    private static Transducer transducer(final boolean pa, final int first, final int last, final int offset,
            final double tension)
    {
        final Transducer transducer = new Transducer(pa, first, last);
        transducer.mappingOffset = offset;
        transducer.pulseTension = tension;
        return transducer;
    }

    /** Two timeslots emitting on device channels pa..pa+15 and receiving on rx..rx+15. */
    private static Salvo paSalvo(final int pa, final int rx, final double tension)
    {
        return new Salvo(transducer(true, 0, 15, pa, tension), transducer(true, 0, 15, rx, 0), 2);
    }

    /** One timeslot emitting on converter 1 and receiving on converter rx. */
    private static Salvo utSalvo(final double tension, final int rx)
    {
        // With pa false, the range 1..1 names a single converter; only the emission gets a tension
        // and the pulse width of 50.
        final Salvo salvo = new Salvo(transducer(false, 1, 1, 0, tension), transducer(false, rx, rx, 0, 0), 1);
        salvo.emission.pulseWidth = 50;
        return salvo;
    }

    private static Settings settings(final Salvo... salvoes)
    {
        final Settings settings = new Settings();
        settings.salvoes.addAll(Arrays.asList(salvoes));
        return settings;
    }

    /**
     * Three timeslots in all: two from the PA salvo, then the UT one as timeslot 2, which is why
     * assertJob reads the converter parameters at index 2.
     */
    private static Settings job(final int pa, final int rx, final double tension, final int utRx)
    {
        final Settings settings = settings(paSalvo(pa, rx, tension), utSalvo(120, utRx));
        ((Salvo) settings.salvoes.get(0)).timeslots.get(1).digitizationLength = 10.5;
        return settings;
    }

    private static IBufferMapperSupport configure(final PlatformGekkoGeneric platform, final Settings settings)
    {
        // SentSettings.read runs after configure, so the mapper returned holds this call's values;
        // the Mantis test calls configure again and reassigns m to see the second job.
        platform.loadFirmware(EnumFirmwareCategory.STANDARD).configure(settings);
        return SentSettings.read(EnumFirmwareCategory.STANDARD);
    }

    private static int get(final IBufferMapperSupport m, final String name, final int index)
    {
        // The index is the timeslot for most parameters and the table entry for pa_gain_value (0
        // and 511). Values come back as int, so a 32-bit mask with its top bit set matches a hex
        // literal such as 0xFFF00000, which Java also types as a negative int.
        return m.getUnsignedParam(name, index);
    }

    /** What every platform sends for job(pa, ...) at 50 MHz: the UT salvo is timeslot 2. */
    private static void assertJob(final IBufferMapperSupport m, final int pa)
    {
        // These checks hold for any pa and on all three platforms; only the pg_start_pulse_ch name
        // depends on pa.
        assertEquals(3, get(m, "sq_time_slot_number", 0));
        assertEquals(1, get(m, "gl_sampling_pa", 0));
        assertEquals(1, get(m, "gl_sampling_cv2", 0));
        assertEquals(120, get(m, "hv_pulse_voltage_conv", 0));
        for (int ts = 0; ts < 3; ts++)
        {
            assertEquals(100, get(m, "st_reception_start_focus", ts));
            assertEquals(100, get(m, "sq_digit_delay", ts));
            assertEquals(ts == 1 ? 526 : 500, get(m, "sq_digit_depth", ts));
            assertEquals(10, get(m, "pa_pipe_delay", ts));
            assertEquals(5000, get(m, "sq_prf_value", ts));
        }
        assertEquals(40, get(m, "pg_pulse_width_pa", 1));
        // For job(20, ...) this reads pg_start_pulse_ch26 in timeslot 1.
        assertEquals(20, get(m, "pg_start_pulse_ch" + (pa + 6), 1));
        assertEquals(15, get(m, "sum_aperture", 1));
        assertEquals(2, get(m, "pg_conv_activ_ch", 2));
        assertEquals(20, get(m, "pg_pulse_width_conv2", 2));
        assertEquals(4, get(m, "pg_start_pulse_conv2", 2));
        assertEquals(10, get(m, "conv_pipe_delay", 2));
        assertEquals(1000, get(m, "pa_gain_value", 0));
        assertEquals(4750, get(m, "pa_gain_value", 511));
    }

    @Test
    void gekkoSendsStandardSettings()
    {
        // Emission on device channels 20..35 at 49.6, reception on 40..55, UT reception on
        // converter 2.
        final IBufferMapperSupport m = configure(gekko(), job(20, 40, 49.6, 2));
        assertJob(m, 20);
        // Channels 20..35 reach the voltage groups pa2 and pa3 only, and 49.6 is sent as 50;
        // pulseTensionConflictsRefused shows pa1 holding channels 0..15 and pa2 holding 16..31.
        assertEquals(0, get(m, "hv_pulse_voltage_pa1", 0));
        assertEquals(50, get(m, "hv_pulse_voltage_pa2", 0));
        assertEquals(50, get(m, "hv_pulse_voltage_pa3", 0));
        assertEquals(0, get(m, "hv_pulse_voltage_pa4", 0));
        // The emission mask is split over two 32-bit words: 0xFFF00000 is bits 20..31 of the low
        // word and 0xF is bits 32..35, so channels 20..35. Reception 40..55 gives 0xFFFF00 in the
        // high word (bits 8..23) and nothing in the low one.
        assertEquals(0xFFF00000, get(m, "pg_activ_ch_lsb", 0));
        assertEquals(0xF, get(m, "pg_activ_ch_msb", 1));
        assertEquals(0, get(m, "sum_activ_ch_lsb", 0));
        assertEquals(0xFFFF00, get(m, "sum_activ_ch_msb", 1));
        // The delay lands on channel rx + 6, here 46, as it lands on 106 on Salamander.
        assertEquals(5, get(m, "st_reception_delay_ch46", 0));
        assertEquals(0x6661, get(m, "a0_conv_control_bits", 2));
    }

    @Test
    void mantisFoldsReceptionAndSwitchesUTReception()
    {
        final PlatformMantis mantis = mantis();
        // Emission on 0..15 and reception on 20..35, with always-on reception and UT reception on
        // converter 1. The second job below has neither, receives on converter 2, and sends
        // pg_rx_override and conv_er_switch as 0.
        final Settings settings = job(0, 20, 40, 1);
        settings.alwaysRxModeEnabled = true;
        IBufferMapperSupport m = configure(mantis, settings);
        assertJob(m, 0);
        // Channels 0..15 at tension 40 give 40 on both pa1 and pa2.
        assertEquals(40, get(m, "hv_pulse_voltage_pa1", 0));
        assertEquals(40, get(m, "hv_pulse_voltage_pa2", 0));
        // Mantis folds reception: channels 20..35 appear in the sum mask as bits 0..15 (0xFFFF,
        // high word 0), while the mux mask keeps their real positions, 0xFFF00000 plus 0xF as on
        // Gekko.
        assertEquals(0xFFFF, get(m, "pg_activ_ch_lsb", 0));
        assertEquals(0xFFFF, get(m, "sum_activ_ch_lsb", 1));
        assertEquals(0, get(m, "sum_activ_ch_msb", 1));
        assertEquals(0xFFF00000, get(m, "pg_mux_ch_lsb", 1));
        assertEquals(0xF, get(m, "pg_mux_ch_msb", 1));
        assertEquals(13, get(m, "st_reception_delay_ch2", 0));
        assertEquals(0, get(m, "st_reception_delay_ch34", 0));
        assertEquals(1, get(m, "pg_rx_override", 0));
        assertEquals(1, get(m, "conv_er_switch", 0));

        m = configure(mantis, job(0, 20, 40, 2));
        assertEquals(0, get(m, "pg_rx_override", 0));
        assertEquals(0, get(m, "conv_er_switch", 0));
        assertEquals(0x2061, get(m, "a0_conv_control_bits", 2));
    }

    @Test
    void salamanderSendsStandardSettingsOn128Channels()
    {
        // Emission 60..75 and reception 100..115 over a 128-channel mask of four words lsb, msb,
        // lsb1, msb1: 0xF0000000 in msb is channels 60..63, 0xFFF in lsb1 is 64..75 and 0xFFFF0 in
        // msb1 is 100..115.
        final IBufferMapperSupport m = configure(salamander(), job(60, 100, 75, 2));
        assertJob(m, 60);
        // Tension 75 is sent as 38 on both groups.
        assertEquals(38, get(m, "hv_pulse_voltage_pa1", 0));
        assertEquals(38, get(m, "hv_pulse_voltage_pa2", 0));
        assertEquals(0xF0000000, get(m, "pg_activ_ch_msb", 0));
        assertEquals(0xFFF, get(m, "pg_activ_ch_lsb1", 0));
        assertEquals(0xFFFF0, get(m, "sum_activ_ch_msb1", 1));
        assertEquals(5, get(m, "st_reception_delay_ch106", 0));
        assertEquals(0x6661, get(m, "a0_conv_control_bits", 2));
    }

    @Test
    void pulseTensionConflictsRefused()
    {
        final PlatformGekko gekko = gekko();
        // Salvoes on 0..15 and 8..23 share channels 8..15 with tensions 40 and 60, so Gekko
        // refuses them; on 0..15 and 16..31 they fall into separate groups and are accepted.
        assertThrows(HALSettingsGeneratorDataInvalidException.class,
                () -> configure(gekko, settings(paSalvo(0, 0, 40), paSalvo(8, 8, 60))));
        final Settings twoGroups = settings(paSalvo(0, 0, 40), paSalvo(16, 16, 60));
        final IBufferMapperSupport m = configure(gekko, twoGroups);
        assertEquals(40, get(m, "hv_pulse_voltage_pa1", 0));
        assertEquals(60, get(m, "hv_pulse_voltage_pa2", 0));
        final PlatformGekkoGeneric[] others = { mantis(), salamander() };
        // Mantis and Salamander refuse the same two tensions that Gekko accepts.
        for (final PlatformGekkoGeneric platform : others)
        {
            assertThrows(HALSettingsGeneratorDataInvalidException.class, () -> configure(platform, twoGroups));
        }
        // Two UT salvoes on converter 1 asking for 120 and 100 are refused on all three platforms.
        for (final PlatformGekkoGeneric platform : new PlatformGekkoGeneric[] { gekko, others[0], others[1] })
        {
            assertThrows(HALSettingsGeneratorDataInvalidException.class,
                    () -> configure(platform, settings(utSalvo(120, 1), utSalvo(100, 1))));
        }
    }

    @Test
    void mantisRefusesSalvoMixingPAAndUT()
    {
        // One salvo emitting on PA channels 0..15 and receiving on converter 1.
        final Salvo mixed = new Salvo(transducer(true, 0, 15, 0, 40), transducer(false, 1, 1, 0, 0), 1);
        assertThrows(HALSettingsGeneratorDataInvalidException.class, () -> configure(mantis(), settings(mixed)));
    }

    @Test
    void apertureRefused()
    {
        final Salvo noReception = paSalvo(0, 0, 40);
        // Timeslot 1 with no reception channels is refused.
        noReception.timeslots.get(1).receptionChannels = Collections.emptySet();
        assertThrows(HALSettingsGeneratorDataInvalidException.class, () -> configure(gekko(), settings(noReception)));
        final Salvo sameMuxEntry = paSalvo(0, 0, 40);
        // Device channels 5 and 21 are 16 apart, the width over which Mantis folds reception, and
        // Mantis refuses them in one timeslot.
        sameMuxEntry.timeslots.get(0).receptionChannels = new TreeSet<>(Arrays.asList(5, 21));
        assertThrows(HALSettingsGeneratorDataInvalidException.class, () -> configure(mantis(), settings(sameMuxEntry)));
    }

    @Test
    void mantisMuxConstraintsRefused()
    {
        final File folder = new File(ROOT, "standard");
        // The writer is built straight from the standard csv files, without a platform, so its mux
        // checks can be driven call by call; resetMuxConstraint(1) comes before any write.
        final MantisFwStandardSettingsBufferWriter writer = new MantisFwStandardSettingsBufferWriter(
                GenericFwSettingsGenerator.createBufferMapperSupport(new File(folder, "groups.csv"),
                        new File(folder, "settings.csv")));
        writer.resetMuxConstraint(1);
        writer.set_dynamicParam_sum_active_ch(0, 5, true);
        // Channel 21 is refused once channel 5 is active in timeslot 0.
        assertThrows(HALInvalidMuxValueException.class, () -> writer.set_dynamicParam_sum_active_ch(0, 21, true));
        // A delay of 0.1 at 50 gives 0.1 × 50 = 5, stored under st_reception_delay_ch3 for channel
        // 2.
        writer.set_dynamicParam_st_reception_delay_ch(0, 2, 0.1, 50);
        writer.set_dynamicParam_st_reception_delay_ch(0, 18, 0, 50);
        assertEquals(5, get(writer.getBufferMapperSupport(), "st_reception_delay_ch3", 0));
        // After channel 18 was written with delay 0, writing it again with 0.1 is refused.
        assertThrows(HALSettingsGeneratorDataInvalidException.class,
                () -> writer.set_dynamicParam_st_reception_delay_ch(0, 18, 0.1, 50));
    }

    @Test
    void frameAboveFrameSizeMaxRefused()
    {
        final PlatformGekko gekko = gekko();
        final Salvo salvo = paSalvo(0, 0, 40);
        // Leaves a single timeslot.
        salvo.timeslots.remove(1);
        final Settings settings = settings(salvo);
        settings.samplingFrequency = 64;
        // At 64 MHz, 32767.90625 × 64 = 2097146 samples exactly (32767 × 64 = 2097088, plus
        // 0.90625 × 64 = 58), and this length is accepted.
        salvo.timeslots.get(0).digitizationLength = 32767.90625;
        configure(gekko, settings);
        assertEquals(2097146, get(SentSettings.read(EnumFirmwareCategory.STANDARD), "sq_digit_depth", 0));
        // 1/32 is exact in binary, so the length grows by exactly 2 samples, to 2097148, and the
        // same settings are now refused.
        salvo.timeslots.get(0).digitizationLength += 1 / 32.0;
        assertThrows(HALSettingsGeneratorDataInvalidException.class, () -> configure(gekko, settings));
    }
}
