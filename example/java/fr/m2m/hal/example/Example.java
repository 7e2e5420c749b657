/*
 * Exercises the library end to end from main: a conv gain table is first written into the EEPROM,
 * then three platforms pass through run, and last the capture-file services work on freshly
 * written data files. All three platforms are built on the same platform folder, calibration
 * folder and HCM system object. run opens a session, reads the EEPROM and linearizes a gain. It
 * then loads each firmware category, configures it with settings from settings() and prints the
 * acquisition information; TFM alone also goes through tfmContext. captureFiles writes two small
 * data files, merges chosen frames, lists ids through openDataFile and rewrites one file without a
 * frame.
 */
package fr.m2m.hal.example;

import fr.m2m.hal.IHAL;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.portable.gekko.PlatformGekko;
import fr.m2m.hal.platform.portable.generic.PlatformGekkoGeneric;
import fr.m2m.hal.platform.portable.generic.PlatformGekkoGenericFrameServices;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.SalvoTFMContext;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.lowlevel.DataProviderC;
import fr.m2m.hal.platform.portable.mantis.PlatformMantis;
import fr.m2m.hal.platform.portable.salamander.PlatformSalamander;
import fr.m2m.hal.example.ExampleSettings.Salvo;
import fr.m2m.hal.example.ExampleSettings.Settings;
import fr.m2m.hal.example.ExampleSettings.Transducer;
import standin.hcm.StandInHCMSystem;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Runs every job of the library once: each platform on the shipped platform folder, its session,
 * its EEPROM calibration, every firmware category it offers, the acquisition information, the
 * capture files and a TFM processing context.
 */
public class Example
{
    /**
     * Every platform is given this folder and its calibration subfolder, both relative to the
     * working directory.
     */
    private static final File PLATFORM_ROOT = new File("platform");
    private static final File CALIBRATION_FOLDER = new File(PLATFORM_ROOT, "calibration");

    public static void main(final String[] args) throws IOException
    {
        // One HCM system object is shared by all three platforms.
        final StandInHCMSystem hcmSystem = new StandInHCMSystem();
        // Runs before any platform is built, so the table is written before the first run reads
        // the EEPROM.
        writeConvGainTable();
        run(new PlatformGekko(PLATFORM_ROOT, CALIBRATION_FOLDER, EnumMuxUS.MUX_64x64, false, hcmSystem));
        run(new PlatformMantis(PLATFORM_ROOT, CALIBRATION_FOLDER, EnumMuxUS.MUX_16x64, false, hcmSystem));
        run(new PlatformSalamander(PLATFORM_ROOT, CALIBRATION_FOLDER, EnumMuxUS.MUX_64x128, false, hcmSystem));
        captureFiles();
    }

    /** A conv gain table in the first EEPROM: entry i is the corrected gain of i dB, in tenths. */
    private static void writeConvGainTable() 
    {
        final byte[] table = "0\n12\n21\n33\n40\n800\n".getBytes();
        final ByteBuffer buffer = ByteBuffer.allocateDirect(table.length).put(table);
        // The length passed is the byte count of the text, 18: six values and their newlines.
        new DataProviderC().writeEprom(DataProviderC.EPROM_CHANNELS_0_31, buffer, 768, table.length);
    }

    private static void run(final PlatformGekkoGeneric platform)
    {
        System.out.println("== " + platform.getProperties().getPlatform());
        System.out.println("session opened: " + platform.openSession(0, 0, false));
        System.out.println("EEPROM read: " + platform.getHardwareEpromManager().read());
        // A one-element array comes back, printed as text.
        System.out.println("gain 2.5 dB linearized: " + Arrays.toString(platform.linearizeConvAnalogicGain(0, 5, new double[] { 2.5 })));
        // values() yields STANDARD, TFM, TFM_HR, ATFM in that order; a RuntimeException from
        // loadFirmware marks the category as refused on this platform, and the loop moves on
        // without configuring it.
        for (final EnumFirmwareCategory category : EnumFirmwareCategory.values())
        {
            final IFirmwareGenericSupport support;
            try
            {
                support = platform.loadFirmware(category);
            }
            catch (final RuntimeException e)
            {
                System.out.println(category + " refused: " + e.getMessage());
                continue;
            }
            // Settings are built per category because STANDARD alone gets the extra UT salvo.
            final Settings settings = settings(category);
            support.configure(settings);
            System.out.println(category + " configured, acquisition: " + platform.getAcquisitionInformation(category, settings)
                    + ", signal type: " + platform.getFrameBuilderSignalType());
            // Only TFM, not TFM_HR, runs the processing context; the cast holds because settings()
            // puts only Salvo objects in the list, the PA salvo first.
            if (category == EnumFirmwareCategory.TFM)
            {
                tfmContext((Salvo) settings.salvoes.get(0), support);
            }
        }
    }

    /** A PA salvo on 16 channels, and a UT salvo where the category allows it. */
    private static Settings settings(final EnumFirmwareCategory category)
    {
        final Settings settings = new Settings();
        // Both phased array, emitting on channels 0 to 7 and receiving on 0 to 15.
        settings.emission = new Transducer(true, 0, 7);
        settings.reception = new Transducer(true, 0, 15);
        // Four timeslots, each emitting and receiving on channels 0 to 15; emissionDecimator is
        // raised from its default 1 to 2.
        final Salvo pa = new Salvo(new Transducer(true, 0, 15), new Transducer(true, 0, 15), 4);
        pa.emissionDecimator = 2;
        settings.salvoes.add(pa);
        if (category == EnumFirmwareCategory.STANDARD)
        {
            // Channel 1 alone on both sides, not phased array, in a single timeslot.
            settings.salvoes.add(new Salvo(new Transducer(false, 1, 1), new Transducer(false, 1, 1), 1));
        }
        return settings;
    }

    private static void tfmContext(final Salvo salvo, final IFirmwareGenericSupport support)
    {
        final ExampleSettings.Curve curve = new ExampleSettings.Curve();
        curve.points.add(new ExampleSettings.Point(6, 1.0));
        curve.points.add(new ExampleSettings.Point(12, 3.0));
        // The curve and the first sum gain are put on the salvo before the context is built from
        // it.
        salvo.tcgCurves.add(curve);
        salvo.firstNumericGainOnSum = 6;
        final SalvoTFMContext context = new SalvoTFMContext(1, salvo, support);
        // With the Salvo defaults of 4 by 2 this is 8 pixels, so each buffer holds 16 bytes of
        // shorts.
        final int pixelCount = salvo.pixelXCount * salvo.pixelYCount;
        // Both buffers are direct and in native order, the byte order asShortBuffer carries over
        // when the output is read back.
        final ByteBuffer input = ByteBuffer.allocateDirect(2 * pixelCount).order(ByteOrder.nativeOrder());
        final ByteBuffer output = ByteBuffer.allocateDirect(2 * pixelCount).order(ByteOrder.nativeOrder());
        for (int i = 0; i < pixelCount; i++)
        {
            // Input ramps 0, 1000, ..., 7000, all within a short since 7000 stays below 32767;
            // putShort moves the position, but processTFM is given explicit offsets of 0.
            input.putShort((short) (1000 * i));
        }
        context.processTFM(input, 0, output, 0);
        final short[] image = new short[pixelCount];
        // asShortBuffer starts at the output buffer's current position and keeps its native byte
        // order.
        output.asShortBuffer().get(image);
        System.out.println("TFM image: " + Arrays.toString(image));
        // The folder string is the JVM temp directory with a trailing slash, and the name is
        // example.
        System.out.println("TFM context exported: " + context.exportContext(System.getProperty("java.io.tmpdir") + "/", "example"));
        // dispose comes last, after processing and export have used the context.
        context.dispose();
    }

    private static void captureFiles() throws IOException
    {
        // A new temp folder each run, so files from earlier runs cannot mix in.
        final File folder = Files.createTempDirectory("capture").toFile();
        // first holds frames 0, 1, 2 and second holds 0, 1, so ids 0 and 1 appear in both.
        final File first = writeCaptureFile(new File(folder, "first.bin"), 0, 1, 2);
        final File second = writeCaptureFile(new File(folder, "second.bin"), 0, 1);
        final PlatformGekkoGenericFrameServices services = new PlatformGekkoGenericFrameServices();
        final File merged = new File(folder, "merged.bin");
        // From first, frames 0 and 2 are selected; from second, frames 0 and 1.
        final IHAL.IMergeResult result = services.mergeDataFiles(merged,
                Arrays.asList(mergeInput(first, 0, 2), mergeInput(second, 0, 1)));
        System.out.println("== capture files");
        // Asks the merge result for second's first and last frame id, then lists the ids actually
        // stored in merged by reading it back.
        System.out.println("merged ids of second file: " + result.getFirstFrameId(second) + ".." + result.getLastFrameId(second)
                + ", frames: " + frameIds(services, merged));
        // Java evaluates the concatenation left to right, so generateNewDataFiles rewrites first
        // before frameIds reopens it.
        System.out.println("rewritten without frame 1: " + services.generateNewDataFiles(first, Collections.singleton(1))
                + ", frames: " + frameIds(services, first));
    }

    /** Frames of a 12-byte header (size, version, id) and 4 bytes of data. */
    private static File writeCaptureFile(final File file, final int... frameIds) throws IOException
    {
        // Native order matches the order CaptureFrameAccess reads headers in.
        final ByteBuffer buffer = ByteBuffer.allocate(16 * frameIds.length).order(ByteOrder.nativeOrder());
        for (final int frameId : frameIds)
        {
            // Size 16 counts the header too; version 0xA equals the frame version
            // GekkoFwStandardProperties reports; the data int is the id times 100, e.g. 200 for
            // frame 2.
            buffer.putInt(16).putInt(0xA).putInt(frameId).putInt(frameId * 100);
        }
        // flip sets the limit to the bytes put and the position back to 0 before the write.
        buffer.flip();
        try (FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE))
        {
            channel.write(buffer);
        }
        return file;
    }

    private static IHAL.IMergeInput mergeInput(final File file, final Integer... frames)
    {
        // The HashSet drops duplicate ids and keeps no order.
        final Set<Integer> frameList = new HashSet<>(Arrays.asList(frames));
        return new IHAL.IMergeInput()
        {
            public File getFile() { return file; }
            public Set<Integer> getFrameList() { return frameList; }
        };
    }

    private static String frameIds(final PlatformGekkoGenericFrameServices services, final File file) throws IOException
    {
        try (IFrameAccess access = services.openDataFile(file))
        {
            // Indexes 0 to count - 1 give the ids in file order; try-with-resources closes the
            // access even if a read throws.
            final int[] ids = new int[access.getAvailableFrameCount()];
            for (int j = 0; j < ids.length; j++)
            {
                ids[j] = access.getAvailableFrameId(j);
            }
            return Arrays.toString(ids);
        }
    }
}
