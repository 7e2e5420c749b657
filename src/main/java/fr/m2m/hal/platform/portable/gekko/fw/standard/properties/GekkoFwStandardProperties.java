/*
 * Loads standard firmware properties from two files: FrameSizeMax and PAPipeDelay as decimal
 * values from the first, VERSION and TIMESTAMP as hexadecimal from the second. Each file is read
 * into its own PropertiesHelper, so the entries of this object stay empty and only the four fields
 * hold the result. The getters return 0 until load has run, while getFrameVersion is constant.
 */
package fr.m2m.hal.platform.portable.gekko.fw.standard.properties;

import fr.m2m.capture.properties.PropertiesHelper;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Standard firmware limits from fw.properties, version and timestamp from the generated file.
 */
public class GekkoFwStandardProperties extends PropertiesHelper implements IGekkoGenericFwStandardProperties
{
    private static final long serialVersionUID = 1L;

    /**
     * Fixed frame version, not read from either file.
     */
    private static final int FRAME_VERSION = 0xA;

    private int frameSizeMax;
    private double paPipeDelay;
    private int version;
    private int timestamp;

    /**
     * Constant names are the keys looked up in the files, so renaming a constant changes the key
     * that must be present.
     */
    public static enum PropertyNames {
        FrameSizeMax,
        PAPipeDelay,
        VERSION,
        TIMESTAMP,
    }

    @Override
    public void load(final File propertiesFile, final File versionFile)
    {
        final PropertiesHelper properties = GekkoFwStandardProperties.read(propertiesFile);
        // A missing key throws IllegalArgumentException and leaves any field read before it
        // already set.
        this.frameSizeMax = properties.getInt(PropertyNames.FrameSizeMax);
        this.paPipeDelay = properties.getDouble(PropertyNames.PAPipeDelay);

        final PropertiesHelper versionProperties = GekkoFwStandardProperties.read(versionFile);
        // Hexadecimal with an optional 0x prefix: 0x1A2B gives 6699.
        this.version = versionProperties.getInt(PropertyNames.VERSION, NumericFormat.HEXADECIMAL);
        this.timestamp = versionProperties.getInt(PropertyNames.TIMESTAMP, NumericFormat.HEXADECIMAL);
    }

    private static PropertiesHelper read(final File file)
    {
        final PropertiesHelper properties = new PropertiesHelper();
        try (InputStream input = new FileInputStream(file))
        {
            properties.load(input);
        }
        catch (final IOException e)
        {
            // The message names the absolute path; the IOException is not passed on as the cause.
            throw new HALInternalException("Fail to load firmware properties file \"" + file.getAbsolutePath() + "\" !");
        }
        return properties;
    }

    @Override
    public int getFwVersion()
    {
        return this.version;
    }

    @Override
    public int getFwTimestamp()
    {
        return this.timestamp;
    }

    @Override
    public int getFrameVersion()
    {
        return FRAME_VERSION;
    }

    @Override
    public int getFrameSizeMax()
    {
        return this.frameSizeMax;
    }

    @Override
    public double getPAPipeDelay()
    {
        return this.paPipeDelay;
    }
}
