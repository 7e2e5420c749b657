/*
 * Exercises PlatformGekko, PlatformMantis and PlatformSalamander, all built on the same platform
 * and calibration folders and sharing one StandInHCMSystem. The tests cover which mux each
 * constructor accepts and the name each platform reports, the minimum software version taken from
 * the cpuinfo file named by the hal.cpuinfo property, and session opening against errors queued on
 * StandInDevice. They also cover the support created for each firmware category and the platform
 * properties. The queued errors, the K7 readiness flag and the system property outlive a test, so
 * restore resets them after each one.
 */
package fr.m2m.hal.platform.portable.generic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.gekko.PlatformGekko;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider.EDPCSessionError;
import fr.m2m.hal.platform.portable.mantis.PlatformMantis;
import fr.m2m.hal.platform.portable.salamander.PlatformSalamander;
import standin.device.StandInDevice;
import standin.hcm.StandInHCMSystem;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlatformGekkoGenericTest
{
    private static final File ROOT = new File("platform");
    private static final File CAL = new File(ROOT, "calibration");

    /**
     * Collects the power save modes the platforms request; the session test and the Salamander
     * start-up test read that list back.
     */
    private final StandInHCMSystem hcm = new StandInHCMSystem();

    @AfterEach
    void restore()
    {
        StandInDevice.queueSessionErrors();
        StandInDevice.setK7NeverReady(false);
        System.clearProperty("hal.cpuinfo");
    }

    private PlatformGekko gekko(final boolean emu)
    {
        return new PlatformGekko(ROOT, CAL, EnumMuxUS.MUX_64x64, emu, this.hcm);
    }

    private PlatformMantis mantis(final boolean emu)
    {
        return new PlatformMantis(ROOT, CAL, EnumMuxUS.MUX_16x64, emu, this.hcm);
    }

    /**
     * Takes the mux because Salamander accepts several: in emulation every mux but MUX_16x64
     * builds, and MUX_16x64 is refused outside emulation.
     */
    private PlatformSalamander salamander(final EnumMuxUS mux, final boolean emulation)
    {
        return new PlatformSalamander(ROOT, CAL, mux, emulation, this.hcm);
    }

    @Test
    void platformsAcceptTheirMuxOnlyAndNameTheirDevice()
    {
        // Gekko refuses every mux but MUX_64x64 even in emulation; for every mux other than
        // MUX_16x64, Mantis refuses it outside emulation while Salamander builds in emulation.
        for (final EnumMuxUS mux : EnumMuxUS.values())
        {
            if (mux != EnumMuxUS.MUX_64x64)
            {
                assertThrows(HALInternalException.class, () -> new PlatformGekko(ROOT, CAL, mux, true, this.hcm));
            }
            if (mux == EnumMuxUS.MUX_16x64)
            {
                assertThrows(HALInternalException.class, () -> salamander(mux, false));
            }
            else
            {
                assertThrows(HALInternalException.class, () -> new PlatformMantis(ROOT, CAL, mux, false, this.hcm));
                final PlatformSalamander salamander = salamander(mux, true);
                assertEquals("SALAMANDER_EMU SALAMANDER_EMU", salamander.getPlatform() + " " + salamander.getProperties().getPlatform());
            }
        }
        // Emulation appends _EMU to both the platform name and the properties' name; the replace
        // turns one template into either expected string.
        for (final boolean emulation : new boolean[] { false, true })
        {
            final PlatformGekko gekko = gekko(emulation);
            final PlatformMantis mantis = mantis(emulation);
            assertEquals("GEKKO# GEKKO# MANTIS# MANTIS#".replace("#", emulation ? "_EMU" : ""), gekko.getPlatform() + " "
                    + gekko.getProperties().getPlatform() + " " + mantis.getPlatform() + " " + mantis.getProperties().getPlatform());
        }
    }

    @Test
    void swVersionIdMinFollowsTheCpuRevision(@TempDir final File dir) throws Exception
    {
        final File cpuinfo = new File(dir, "cpuinfo");
        System.setProperty("hal.cpuinfo", cpuinfo.getPath());
        // revisions none (-1), 2, 3, 4, 5
        final String[] gekkoMins = { "4.0.4 b3", "null", "4.0.2 b5", "4.0.3 b2", "4.0.4 b3" };
        // Mantis and Salamander lag Gekko by one revision: their revision 4 gives Gekko's
        // revision-3 value, and their revision 3 already gives null. With no revision line, all
        // three give 4.0.4 b3.
        final String[] otherMins = { "4.0.4 b3", "null", "null", "4.0.2 b5", "4.0.3 b2" };
        for (int i = 0; i < 5; i++)
        {
            // Pass 0 writes no CPU revision line, and passes 1 to 4 write revisions 2 to 5; fresh
            // platforms are built after each rewrite, and String.valueOf turns a null minimum into
            // "null".
            Files.write(cpuinfo.toPath(), (i == 0 ? "processor\t: 0\n" : "CPU revision\t: " + (i + 1) + "\n").getBytes());
            assertEquals(gekkoMins[i], String.valueOf(gekko(true).getSwVersionIdMin()));
            assertEquals(otherMins[i], String.valueOf(mantis(true).getSwVersionIdMin()));
            assertEquals(otherMins[i], String.valueOf(salamander(EnumMuxUS.MUX_64x64, true).getSwVersionIdMin()));
        }
    }

    @Test
    void openSessionRetriesTwentyTimes()
    {
        final PlatformGekko gekko = gekko(true);
        // The data provider makes a single attempt per call: the queued codes 0, -1, -2, -3 come
        // back one per call as the EDPCSessionError constants in declaration order.
        StandInDevice.queueSessionErrors(0, -1, -2, -3);
        for (final EDPCSessionError error : EDPCSessionError.values())
        {
            assertEquals(error, gekko.getDataProvider().openSession(0, 0, false));
        }
        // Salamander records a PSM_NoUS, PSM_None pair in the HCM for each of the 20 failures
        // before its successful attempt; Gekko and Mantis record nothing.
        final String cycles = "[" + String.join(", ", Collections.nCopies(20, "PSM_NoUS, PSM_None")) + "]";
        final int[] errors = { -1, -2, -3, -4, -1, -2, -3, -4, -1, -2, -3, -4, -1, -2, -3, -4, -1, -2, -3, -4, -1 };
        for (final PlatformGekkoGeneric platform : Arrays.asList(gekko, mantis(true),
                salamander(EnumMuxUS.MUX_64x128, true)))
        {
            // Cleared so the check below sees only this platform's calls.
            this.hcm.getPowerSaveModes().clear();
            // Twenty failures followed by a success prove at least 21 attempts; with all 21 codes
            // queued the open fails, so there are no more than 21: a first try plus twenty
            // retries.
            StandInDevice.queueSessionErrors(Arrays.copyOf(errors, 20));
            assertTrue(platform.openSession(0, 0, false));
            assertEquals(platform instanceof PlatformSalamander ? cycles : "[]", this.hcm.getPowerSaveModes().toString());
            StandInDevice.queueSessionErrors(errors);
            assertFalse(platform.openSession(0, 0, false));
        }
    }

    @Test
    void salamanderStartsTheDeviceOutsideEmulation()
    {
        final PlatformSalamander salamander = salamander(EnumMuxUS.MUX_32x128, false);
        // Outside emulation the constructor has already requested PSM_None then PSM_NoUS, left the
        // K7 ready and opened no session.
        assertEquals("[PSM_None, PSM_NoUS]", this.hcm.getPowerSaveModes().toString());
        assertTrue(salamander.getDataProvider().isK7Ready());
        assertFalse(salamander.getDataProvider().isSessionOpened());
        assertEquals("SALAMANDER SALAMANDER", salamander.getPlatform() + " " + salamander.getProperties().getPlatform());

        // If the K7 never reports ready, construction throws HALInternalException instead of
        // returning a platform.
        StandInDevice.setK7NeverReady(true);
        assertThrows(HALInternalException.class, () -> salamander(EnumMuxUS.MUX_64x64, false));
    }

    /**
     * supports[i] is the support class expected for the i-th EnumFirmwareCategory in declaration
     * order, so passing fewer names checks only the first categories; after each load, ATFM alone
     * switches the frame builder to the Compatibility signal type.
     */
    private static void assertSupports(final PlatformGekkoGeneric platform, final String... supports)
    {
        for (int i = 0; i < supports.length; i++)
        {
            final EnumFirmwareCategory category = EnumFirmwareCategory.values()[i];
            assertEquals(supports[i], platform.loadFirmware(category).getClass().getSimpleName());
            assertEquals(category, platform.getFirmwareCategory());
            assertEquals(category == EnumFirmwareCategory.ATFM ? "Compatibility" : "Standard",
                    platform.getFrameBuilderSignalType().name());
        }
    }

    @Test
    void loadFirmwareCreatesThePlatformSupportOfTheCategory()
    {
        assertSupports(gekko(false), "GekkoFirmwareStandardSupport", "GekkoNormalFwTFMSupport",
                "GekkoNormalFwTFMHRSupport", "GekkoFwATFMSupport");
        assertSupports(salamander(EnumMuxUS.MUX_64x128, true), "SalamanderFirmwareStandardSupport",
                "SalamanderFwTFMSupport", "SalamanderFwTFMHRSupport", "SalamanderFwATFMSupport");
        final PlatformMantis mantis = mantis(true);
        assertSupports(mantis, "MantisFwStandardSupport", "MantisFwTFMSupport");
        assertThrows(HALInvalidValueException.class, () -> mantis.loadFirmware(EnumFirmwareCategory.TFM_HR));
        assertThrows(HALInvalidValueException.class, () -> mantis.loadFirmware(EnumFirmwareCategory.ATFM));
    }

    @Test
    void propertiesGiveCrossTalkAndTemperatureCut()
    {
        // Gekko and Salamander share these values: cross talk within the pairs 1-2 and 3-4 in both
        // directions but not on one channel or across pairs, and a 60.0 cut for sensor revision 0
        // only.
        for (final IPlatformProperties p : Arrays.asList(gekko(true).getProperties(),
                salamander(EnumMuxUS.MUX_64x128, true).getProperties()))
        {
            assertTrue(p.hasConvCrossTalk(1, 2) && p.hasConvCrossTalk(2, 1) && p.hasConvCrossTalk(3, 4)
                    && p.hasConvCrossTalk(4, 3));
            assertFalse(p.hasConvCrossTalk(1, 1) || p.hasConvCrossTalk(2, 3));
            assertEquals(60.0, p.convertTemperatureCutSensorRevision(0));
            assertThrows(HALUnsupportedOperationException.class, () -> p.convertTemperatureCutSensorRevision(1));
        }
        // Mantis differs: it has no cross talk between 1 and 2, and it has cuts for revisions 0
        // and 1 where Gekko and Salamander stop at 0.
        final IPlatformProperties p = mantis(true).getProperties();
        assertFalse(p.hasConvCrossTalk(1, 2));
        assertEquals(75.0, p.convertTemperatureCutSensorRevision(0));
        assertEquals(80.0, p.convertTemperatureCutSensorRevision(1));
        assertThrows(HALUnsupportedOperationException.class, () -> p.convertTemperatureCutSensorRevision(2));
    }
}
