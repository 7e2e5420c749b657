/*
 * Holds ATFM firmware settings, filled by load from two properties files. The first file gives
 * frame size, digitization window limits, sampling periods, amplitude bounds, PA pipe delay and
 * maximum sample count. The second gives firmware version and timestamp in hexadecimal. Getters
 * return fields set by the last load, so before load they return zero or null. Frame version,
 * salvo count and time slot count are constants rather than file values.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm.properties;

import fr.m2m.capture.properties.PropertiesHelper;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class GenericFwATFMProperties extends PropertiesHelper implements IGenericFwATFMProperties
{
    /**
     * Reported by getFrameVersion whatever the loaded files contain.
     */
    private static final int FRAME_VERSION = 0xC;

    private int frameSizeMax;
    private int digitWindowMinCapacity;
    private int digitWindowMaxCapacity;
    private List<Integer> samplingperiodList;
    private double atfmAmplitudeMinValue;
    private double atfmAmplitudeMaxValue;
    private double atfmAmplitudeRefValue;
    private double paPipeDelay;
    private int atfmSampleCountMax;

    /**
     * Set from the version file, not from the main properties file.
     */
    private int version;
    private int timestamp;

    /**
     * Constants serve as the lookup keys passed to PropertiesHelper. The first nine are read from
     * the properties file, and VERSION and TIMESTAMP from the version file.
     */
    public static enum PropertyNames {
        FrameSizeMax,
        DigitWindowMinCapacity,
        DigitWindowMaxCapacity,
        SamplingPeriodList,
        ATFMAmplitudeMinValue,
        ATFMAmplitudeMaxValue,
        ATFMAmplitudeRefValue,
        PAPipeDelay,
        ATFMSampleCountMax,
        VERSION,
        TIMESTAMP,
    } // end enum: PropertyNames

    @Override
    public void load(final File propertiesFile, final File versionFile)
    {
        // 1. init properties
        final PropertiesHelper properties = new PropertiesHelper();
        // Each file is read into its own fresh PropertiesHelper rather than into this object. An
        // IOException becomes a HALInternalException naming the file's absolute path.
        try (final FileInputStream input = new FileInputStream(propertiesFile))
        {
            properties.load(input);
        }
        catch (final IOException e)
        {
            throw new HALInternalException("Fail to load ATFM Properties file \""+propertiesFile.getAbsolutePath()+"\" !");
        }

        // Fields are assigned one by one, so a lookup that throws partway leaves earlier fields
        // updated and later ones at their previous values.
        this.frameSizeMax = properties.getInt(PropertyNames.FrameSizeMax);
        this.digitWindowMinCapacity = properties.getInt(PropertyNames.DigitWindowMinCapacity);
        this.digitWindowMaxCapacity = properties.getInt(PropertyNames.DigitWindowMaxCapacity);
        this.samplingperiodList = properties.getIntList(PropertyNames.SamplingPeriodList);
        this.atfmAmplitudeMinValue = properties.getDouble(PropertyNames.ATFMAmplitudeMinValue);
        this.atfmAmplitudeMaxValue = properties.getDouble(PropertyNames.ATFMAmplitudeMaxValue);
        this.atfmAmplitudeRefValue = properties.getDouble(PropertyNames.ATFMAmplitudeRefValue);
        this.paPipeDelay = properties.getDouble(PropertyNames.PAPipeDelay);
        this.atfmSampleCountMax = properties.getInt(PropertyNames.ATFMSampleCountMax);

        // 2. load version file
        final PropertiesHelper versionProperties = new PropertiesHelper();
        try (final FileInputStream input = new FileInputStream(versionFile))
        {
            versionProperties.load(input);
        }
        catch (final IOException e)
        {
            throw new HALInternalException("Fail to load ATFM Properties file \""+versionFile.getAbsolutePath()+"\" !");
        }

        // Both values are parsed in hexadecimal format, so a file value of 1A yields 26.
        this.version = versionProperties.getInt(PropertyNames.VERSION, NumericFormat.HEXADECIMAL);
        this.timestamp = versionProperties.getInt(PropertyNames.TIMESTAMP, NumericFormat.HEXADECIMAL);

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

    /**
     * Fixed at one salvo; not read from any file.
     */
    public int getCountOfSalvoMax()
    {
        return 1;
    }

    /**
     * Fixed at 2048 time slots.
     */
    public int getCountOfTimeSlotMax()
    {
        return 2*1024;
    }

    @Override
    public int getFrameSizeMax()
    {
        return this.frameSizeMax;
    }

    public int getDigitWindowMinCapacity()
    {
        return this.digitWindowMinCapacity;
    }

    public int getDigitWindowMaxCapacity()
    {
        return this.digitWindowMaxCapacity;
    }

    /**
     * Returns the list reference held since load, so callers share that same object.
     */
    public List<Integer> getSamplingPeriodList()
    {
        return this.samplingperiodList;
    }

    public double getATFMAmplitudeMinValue()
    {
        return this.atfmAmplitudeMinValue;
    }

    public double getATFMAmplitudeMaxValue()
    {
        return this.atfmAmplitudeMaxValue;
    }

    public double getATFMAmplitudeRefValue()
    {
        return this.atfmAmplitudeRefValue;
    }

    @Override
    public double getPAPipeDelay()
    {
        return this.paPipeDelay;
    }

    public int getATFMSampleCountMax()
    {
        return this.atfmSampleCountMax;
    }
}
