/*
 * Checks SalvoTFMContext built from a Salvo and the TFM support of an emulated PlatformGekko.
 * processTFM scales an input image into an output buffer, exportContext writes one HPDP log
 * describing the native contexts, and dispose frees them. A non-TFM support is refused. Each test
 * starts from a fresh salvo and an empty temporary folder.
 */
package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.m2m.hal.example.ExampleSettings.Curve;
import fr.m2m.hal.example.ExampleSettings.Point;
import fr.m2m.hal.example.ExampleSettings.Salvo;
import fr.m2m.hal.example.ExampleSettings.Transducer;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.portable.gekko.PlatformGekko;
import fr.m2m.tools.HighPerformanceDataProcessing;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.hcm.StandInHCMSystem;

class SalvoTFMContextTest
{
    private final PlatformGekko platform = new PlatformGekko(new File("platform"), new File("platform/calibration"),
            EnumMuxUS.MUX_64x64, true, new StandInHCMSystem());

    private final Salvo salvo = new Salvo(new Transducer(true, 0, 15), new Transducer(true, 0, 15), 1);

    @TempDir
    File dir;

    /**
     * Requires the export to succeed and to leave exactly one file in dir, then returns its name
     * and content so one regular expression can check both.
     */
    private String export(final SalvoTFMContext context) throws IOException
    {
        assertTrue(context.exportContext(this.dir + "/", "t"));
        final File[] files = this.dir.listFiles();
        assertEquals(1, files.length);
        return files[0].getName() + "\n" + new String(Files.readAllBytes(files[0].toPath()));
    }

    @Test
    void processesExportsAndDisposes() throws IOException
    {
        // Gains 14 and 6 show up as gain=20 in the export, the Z echo dynamic gives echoDynMode=2,
        // and tcgFirstColumn gives firstColumn=2.
        this.salvo.firstNumericGainOnSum = 14;
        this.salvo.secondNumericGainOnSum = 6;
        this.salvo.boostEnabled = true;
        this.salvo.echoDynZEnabled = true;
        this.salvo.tcgFirstColumn = 2;
        final Curve first = new Curve();
        first.gainOffset = 0.5;
        first.points.add(new Point(6, 1));
        first.points.add(new Point(12, 3));
        final Curve second = new Curve();
        second.gainOffset = -1;
        second.points.add(new Point(3, 5));
        this.salvo.tcgCurves.add(first);
        this.salvo.tcgCurves.add(second);
        final SalvoTFMContext context = new SalvoTFMContext(7, this.salvo,
                this.platform.loadFirmware(EnumFirmwareCategory.TFM));

        final ByteBuffer input = ByteBuffer.allocateDirect(18).order(ByteOrder.nativeOrder());
        final ByteBuffer output = ByteBuffer.allocateDirect(20).order(ByteOrder.nativeOrder());
        input.asShortBuffer().put(new short[] { 0, 1, -2, 1000, 2000, -2000, 0, 3, 5 });
        context.processTFM(input, 2, output, 4);
        final short[] image = new short[10];
        output.asShortBuffer().get(image);
        // Each output short is 20 times the input short before it, clamped to the short range: 1
        // gives 20, 2000 gives 40000 and so 32767, and -2000 gives -32768; the first output stays
        // 0.
        assertArrayEquals(new short[] { 0, 0, 20, -40, 20000, 32767, -32768, 0, 60, 100 }, image);

        // Group 1 is the working TFM context handle and group 2 the TCG context handle. Curve
        // points are exported relative to each curve's first point, so 1 and 3 become 0 and 2, and
        // 5 becomes 0; each gainOffset becomes the curve weight.
        final Matcher export = Pattern.compile("HPDP_t_(\\d+)_salvoId_7\\.log\npixelX=4\npixelY=2\nenvelopeMode=1\n"
                + "envelopeAlgo=0\nfilterCoefs=0.25,0.5,0.25\nechoDynMode=2\ngain=20\ntcgContext=(\\d+)\nfirstColumn=2\n"
                + "curveCount=2\ndt=0.01\ncurve0.weight=0.5\ncurve0.points=6:0,12:2\ncurve1.weight=-1\ncurve1.points=3:0\n")
                .matcher(export(context));
        assertTrue(export.matches());

        // After dispose both native handles are refused, and exportContext still returns true but
        // writes no new file.
        context.dispose();
        assertFalse(HighPerformanceDataProcessing.HPDP_SetTCGContextCurve(Long.parseLong(export.group(2)), 0, 0, 0, null));
        assertFalse(HighPerformanceDataProcessing.HPDP_ExportWorkingTFMContext(Long.parseLong(export.group(1)),
                this.dir + "/deleted"));
        assertTrue(context.exportContext(this.dir + "/again", "t"));
        assertEquals(1, this.dir.listFiles().length);
    }

    @Test
    void salvoWithoutCurvesHasNoTCGContext() throws IOException
    {
        // Without TCG curves the context holds no TCG handle (tcgContext=0); gains of -10 and -10
        // export as gain=0.1, and the X echo dynamic exports as echoDynMode=1.
        this.salvo.firstNumericGainOnSum = -10;
        this.salvo.secondNumericGainOnSum = -10;
        this.salvo.echoDynXEnabled = true;
        assertTrue(export(new SalvoTFMContext(7, this.salvo, this.platform.loadFirmware(EnumFirmwareCategory.TFM)))
                .endsWith("\nechoDynMode=1\ngain=0.1\ntcgContext=0\n"));
    }

    @Test
    void nonTFMSupportIsRefused()
    {
        assertThrows(HALUnsupportedOperationException.class, () -> new SalvoTFMContext(7, this.salvo,
                this.platform.loadFirmware(EnumFirmwareCategory.STANDARD)));
    }
}
