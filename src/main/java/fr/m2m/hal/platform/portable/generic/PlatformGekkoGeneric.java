/*
 * Holds one portable platform's shared state. A single data provider, created here and wrapped for
 * logging, serves both the EEPROM manager built in the constructor and every firmware support that
 * loadFirmware creates. Subclasses supply session opening, the EEPROM manager, the support of each
 * category and the acquisition information. loadFirmware reads the EEPROM on first use and
 * remembers the category it loaded; until it succeeds, getFirmwareCategory answers null. The
 * platform itself is the settings adjuster handed to each support, converting gains through the
 * EEPROM manager.
 */
package fr.m2m.hal.platform.portable.generic;

import fr.cea.impact.core.LogSettings;
import fr.hcm.client.IHCMSystem;
import fr.hcm.client.services.powerManagement.EnumPowerSaveMode;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.controller.DataProviderLogWrapper;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.lowlevel.DataProviderC;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

import java.io.File;
import java.util.List;

/**
 * Base of the portable platforms: the device behind its data provider, the EEPROM calibration and
 * the firmware category loaded from the platform root.
 */
public abstract class PlatformGekkoGeneric implements ISettingsAjuster
{
    /**
     * Signal type of the frames that the acquisition builds.
     */
    public static enum FrameBuilderSignalType
    {
        Standard,
        Compatibility
    }

    /**
     * Resolved against the calibration folder by getDefaultCalibrationGainPACsvFile; whether the
     * file exists is not checked there.
     */
    private static final String DEFAULT_CALIBRATION_GAIN_PA_FILENAME = "gain_pa.csv";

    protected final File platformRoot;
    private final File calibrationFolder;
    private final String name;
    private final boolean emulation;
    private final IPlatformProperties properties;
    private final IHCMSystem hcmSystem;
    private final List<EnumFirmwareCategory> firmwareCategories;
    private final IDataProvider dataProvider;
    private final IHardwareEpromManager hardwareEpromManager;

    /**
     * Null until loadFirmware succeeds, then the last category loaded.
     */
    private EnumFirmwareCategory firmwareCategory;

    public PlatformGekkoGeneric(final File _platformRoot, final File _calibrationFolder, final String _name,
            final EnumMuxUS _muxUS, final boolean _emulation, final IPlatformProperties _properties,
            final IHCMSystem _hcmSystem, final List<EnumFirmwareCategory> _firmwareCategories)
    {
        this.platformRoot = _platformRoot;
        this.calibrationFolder = _calibrationFolder;
        this.name = _name;
        this.emulation = _emulation;
        this.properties = _properties;
        this.hcmSystem = _hcmSystem;
        this.firmwareCategories = _firmwareCategories;
        this.dataProvider = new DataProviderLogWrapper(new DataProviderC());
        // createHardwareEpromManager is an override called from this constructor, so it runs
        // before a subclass's own constructor body and field initializers; it may rely only on the
        // data provider passed in.
        this.hardwareEpromManager = this.createHardwareEpromManager(this.dataProvider);
    }

    public abstract boolean openSession(int initParam1, int initParam2, boolean hardReset);

    public abstract IHardwareEpromManager createHardwareEpromManager(IDataProvider dataProvider);

    public abstract IFirmwareGenericSupport createGekkoFWSupport(EnumFirmwareCategory firmwareCategory,
            boolean emulation, File firmwareRoot, ISettingsAjuster settingsAjuster, IDataProvider dataProvider);

    public abstract IAcquisitionInformation getAcquisitionInformation(EnumFirmwareCategory firmwareCategory,
            IFullSettingsData fullSettings);

    public IDataProvider getDataProvider()
    {
        return this.dataProvider;
    }

    public IPlatformProperties getProperties()
    {
        return this.properties;
    }

    public IHardwareEpromManager getHardwareEpromManager()
    {
        return this.hardwareEpromManager;
    }

    public boolean isEmulationMode()
    {
        return this.emulation;
    }

    public File getDefaultCalibrationGainPACsvFile()
    {
        return new File(this.calibrationFolder, DEFAULT_CALIBRATION_GAIN_PA_FILENAME);
    }

    /**
     * The firmware folder of a category is its lower-case name, e.g. "tfm_hr".
     */
    public String createFWDirName(final EnumFirmwareCategory firmwareCategory)
    {
        return firmwareCategory.name().toLowerCase();
    }

    public void setPowerSaveMode(final EnumPowerSaveMode mode)
    {
        this.hcmSystem.setPowerSaveMode(mode);
    }

    public EnumFirmwareCategory getFirmwareCategory()
    {
        return this.firmwareCategory;
    }

    /**
     * Creates the platform's support of a category it offers, from the category's folder under the
     * platform root. The EEPROM is read first when it has not been read yet.
     */
    public IFirmwareGenericSupport loadFirmware(final EnumFirmwareCategory category)
    {
        if (!this.firmwareCategories.contains(category))
        {
            // A category the platform was not built with is refused before any EEPROM access or
            // logging.
            throw new HALInvalidValueException("Firmware category", category);
        }
        // Later loads skip the read once the manager reports it has been read.
        if (!this.hardwareEpromManager.hasBeenRead())
        {
            this.hardwareEpromManager.read();
        }
        LogSettings.printLn(this.name + ": " + category);
        // The support gets this platform as its settings adjuster and the shared data provider.
        // Its firmware folder is the platform root plus the category's lower-case name.
        final IFirmwareGenericSupport support = this.createGekkoFWSupport(category, this.emulation,
                new File(this.platformRoot, this.createFWDirName(category)), this, this.dataProvider);
        // Set only after the support was created, so a failing creation leaves the previous
        // category in place.
        this.firmwareCategory = category;
        return support;
    }

    @Override
    public double[] linearizeConvAnalogicGain(final int channel, final double centerFrequencyInMHz,
            final double[] logarithmicInputGain)
    {
        // Converts only logarithmicInputGain[0] through the EEPROM manager; an empty array throws
        // ArrayIndexOutOfBoundsException.
        return this.hardwareEpromManager.linearizeConvAnalogicGain(channel, logarithmicInputGain[0], null);
    }

    public FrameBuilderSignalType getFrameBuilderSignalType()
    {
        // Platforms that build compatibility frames must override this; the base always answers
        // Standard.
        return FrameBuilderSignalType.Standard;
    }
}
