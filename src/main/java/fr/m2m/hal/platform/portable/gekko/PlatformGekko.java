/*
 * Implements the Gekko platform for the 64x64 ultrasound multiplexer. The base class receives
 * Gekko normal properties and the four supported firmware categories. Sessions are opened through
 * the data provider, and FPGA-related errors are retried with a forced hard reset. Firmware
 * support objects are created per category and share the platform properties and the hardware
 * EEPROM manager. Acquisition-information helpers are cached for the last firmware category
 * requested and are dropped when that category changes.
 */
package fr.m2m.hal.platform.portable.gekko;

import fr.cea.impact.core.LogSettings;
import fr.cea.impact.util.VersionTools;
import fr.hcm.client.IHCMSystem;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.identification.HwIdentification;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.controller.GekkoHardwareEpromManager;
import fr.m2m.hal.platform.portable.gekko.fw.atfm.GekkoFwATFMSupport;
import fr.m2m.hal.platform.portable.gekko.fw.standard.GekkoFirmwareStandardSupport;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.GekkoNormalFwTFMSupport;
import fr.m2m.hal.platform.portable.gekko.fw.tfmhr.GekkoNormalFwTFMHRSupport;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.PlatformGekkoGeneric;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class PlatformGekko extends PlatformGekkoGeneric
{

    /********************************************************************************
     * FIELDS
     ********************************************************************************/

    private EnumFirmwareCategory firmwareCategoryForAcquisitionInfo;
    private IAcquisitionInformationGenerator acquisitionInformationGenerator;
    private IHALFirmwareProperties fwPropertiesForAcquisitionInfo;
    private IPlatformTools toolsForAcquisitionInfo;

    /********************************************************************************
     * CONSTRUCTOR
     ********************************************************************************/

    public PlatformGekko(final File _platformRoot, final File _calibrationFolder, final EnumMuxUS _muxUS,
            final boolean _emulation, final IHCMSystem _hcmSystem)
    {
        super(_platformRoot, _calibrationFolder, "PlatformGekko", _muxUS, _emulation,
                new PlatformGekkoNormalProperties(_emulation, _muxUS), _hcmSystem, getFwCategoriesAvailable());

        // The mux check can only run after the base constructor has finished, because the super
        // call must come first. Any mux type other than MUX_64x64 still aborts construction with
        // an exception.
        if (_muxUS != EnumMuxUS.MUX_64x64)
        {
            throw new HALInternalException("Invalid MUX US type !");
        }
    }

    /********************************************************************************
     * METHODS
     ********************************************************************************/

    /**
     * Minimum software version required by the CPU revision, or null if none.
     */
    public VersionTools.VersionId getSwVersionIdMin()
    {
        // Revisions 0 to 2 have no minimum and return null. Revisions 3 and 4 map to fixed
        // versions. Every other value, including negative revisions, takes the default branch; for
        // example, revision 7 yields the default version.
        final int revision = HwIdentification.get().getCPURevision();

        switch (revision)
        {
            case 0:
            case 1:
            case 2:
            {
                return null;
            }
            case 3:
            {
                return VersionTools.getSoftwareVersionId("4.0.2 b5");
            }
            case 4:
            {
                return VersionTools.getSoftwareVersionId("4.0.3 b2");
            }
            default:
            {
                return VersionTools.getSoftwareVersionId("4.0.4 b3");
            }
        }
    }

    public EnumPlatform getPlatform()
    {
        // The result depends only on the emulation flag and matches the choice made in
        // PlatformGekkoNormalProperties.getPlatform.
        return (isEmulationMode() ? EnumPlatform.GEKKO_EMU : EnumPlatform.GEKKO);
    }

    /**
     * This method is static because it is evaluated as an argument of the super call, before the
     * instance exists. Arrays.asList returns a fixed-size list.
     */
    private static List<EnumFirmwareCategory> getFwCategoriesAvailable()
    {
        return Arrays.asList(EnumFirmwareCategory.STANDARD, EnumFirmwareCategory.TFM,
                EnumFirmwareCategory.TFM_HR, EnumFirmwareCategory.ATFM);
    }

    private void dispatchSessionErrorCode(final String _sessionErrorName)
    {
    }

    @Override
    public boolean openSession(final int _initParam1, final int _initParam2, final boolean _hardReset)
    {
        // The public entry point starts the retry counter at 0. The private overload then counts
        // recursive attempts from there.
        return this.openSession(_initParam1, _initParam2, _hardReset, 0);
    }

    private boolean openSession(final int _initParam1, final int _initParam2, final boolean _hardReset,
            final int _nbRetry)
    {
        final IDataProvider dataProvider = this.getDataProvider();

        final IDataProvider.EDPCSessionError sessionError = dataProvider.openSession(_initParam1, _initParam2,
                _hardReset);

        this.dispatchSessionErrorCode(sessionError.name());

        switch (sessionError)
        {
            case DPC_Session_NoError:
            {
                // The success message is logged only when at least one retry was needed; a
                // first-attempt success stays silent.
                if (_nbRetry > 0)
                {
                    //
                    // Retry to initialize FPGA success
                    //
                    LogSettings.printLn("[FPGA Reinit] FPGA initialization success after " + _nbRetry + " additional try(ies)");
                }

                return true;
            }
            case DPC_Session_FPGA_DDRError:
            case DPC_Session_FPGAError:
            case DPC_Session_GenericError:
            {
                // The first attempt runs with count 0 and each failure recurses with count + 1. A
                // failure at count 20 returns false, so there are at most 21 attempts in total and
                // the recursion depth is bounded by 20.
                if (_nbRetry >= 20)
                {
                    //
                    // No more try
                    //
                    return false;
                }
                else
                {
                    if (sessionError == IDataProvider.EDPCSessionError.DPC_Session_FPGA_DDRError)
                    {
                        LogSettings.printLn("FPGA-DDR initialization failed (see IMPACT-8546). Try again...");
                    }
                    else
                    {
                        LogSettings.printLn("FPGA initialization failed (see IMPACT-8546). Try again...");
                    }

                    // Every retry forces a hard reset, whatever the caller originally passed for
                    // _hardReset.
                    return this.openSession(_initParam1, _initParam2, true, _nbRetry + 1);
                }
            }
            default:
            {
                // An error code outside the handled ones is treated as a programming error and
                // throws, instead of returning false like an exhausted retry.
                throw new HALInternalException("Unsupported DPC Session Error Code !");
            }
        }
    }

    @Override
    public IHardwareEpromManager createHardwareEpromManager(final IDataProvider dataProvider)
    {
        // The manager reads its tables through the given data provider and uses the base class's
        // default PA calibration CSV file as the fallback for the PA table.
        return new GekkoHardwareEpromManager(dataProvider, this.getDefaultCalibrationGainPACsvFile());
    }

    @Override
    public IFirmwareGenericSupport createGekkoFWSupport(final EnumFirmwareCategory _firmwareCategory,
            final boolean _emulation, final File _firmwareRoot, final ISettingsAjuster _settingsAjuster,
            final IDataProvider _dataProvider)
    {
        final IFirmwareGenericSupport result;

        // A null category throws NullPointerException at this switch before the default branch is
        // reached. Only ATFM support is built without a reference to this platform; the other
        // three receive it as their second argument.
        switch (_firmwareCategory)
        {
            case ATFM:
            {
                result = new GekkoFwATFMSupport(_firmwareRoot, _dataProvider, this.getProperties(), _emulation,
                        this.getHardwareEpromManager());
                break;
            }
            case STANDARD:
            {
                result = new GekkoFirmwareStandardSupport(_firmwareRoot, this, _dataProvider, this.getProperties(),
                        _emulation, this.getHardwareEpromManager());
                break;
            }
            case TFM:
            {
                result = new GekkoNormalFwTFMSupport(_firmwareRoot, this, _dataProvider, this.getProperties(),
                        _emulation, this.getHardwareEpromManager());
                break;
            }
            case TFM_HR:
            {
                result = new GekkoNormalFwTFMHRSupport(_firmwareRoot, this, _dataProvider, this.getProperties(),
                        _emulation, this.getHardwareEpromManager());
                break;
            }
            default:
            {
                throw new HALInvalidValueException("Firmware category", _firmwareCategory.toString());
            }
        }

        return result;
    }

    @Override
    public IAcquisitionInformation getAcquisitionInformation(final EnumFirmwareCategory _firmwareCategory,
            final IFullSettingsData _fullSettings)
    {
        // Cached generators are only valid for the category they were built for
        if (_firmwareCategory != this.firmwareCategoryForAcquisitionInfo)
        {
            // Switching category, even from TFM to TFM_HR, drops all three cached objects. This
            // matters because the TFM generator stores the high-resolution flag when it is built.
            this.firmwareCategoryForAcquisitionInfo = _firmwareCategory;
            this.acquisitionInformationGenerator = null;
            this.fwPropertiesForAcquisitionInfo = null;
            this.toolsForAcquisitionInfo = null;
        }

        switch (this.firmwareCategoryForAcquisitionInfo)
        {
            case STANDARD:
            {
                if (this.acquisitionInformationGenerator == null)
                {
                    // The firmware folder is resolved under the platform root, using the directory
                    // name for the requested category.
                    final File firmwareRoot = new File(this.platformRoot, createFWDirName(_firmwareCategory));
                    this.acquisitionInformationGenerator = new GekkoGenericFwStandardAcquisitionInformationGenerator(
                            getProperties(), GekkoFirmwareStandardSupport.createFwProperties(firmwareRoot),
                            GekkoFirmwareStandardSupport.createPlatformTools(false, getProperties()));
                }
                return this.acquisitionInformationGenerator.getAcquisitionInformation(_fullSettings);
            }
            case TFM:
            case TFM_HR:
            {
                if (this.acquisitionInformationGenerator == null)
                {
                    final File firmwareRoot = new File(this.platformRoot, createFWDirName(_firmwareCategory));
                    // One generator class serves both TFM and TFM_HR; its last argument is true
                    // only for TFM_HR.
                    this.acquisitionInformationGenerator = new GekkoGenericFwTFMAcquisitionInformationGenerator(
                            this.getProperties(), GekkoNormalFwTFMSupport.createFwProperties(firmwareRoot),
                            GekkoNormalFwTFMSupport.createPlatformTools(false, this.getProperties()),
                            this.firmwareCategoryForAcquisitionInfo == EnumFirmwareCategory.TFM_HR);
                }
                // For TFM categories the settings must implement IFullSettingsDataGeneric, or the
                // cast throws ClassCastException. The settings are passed through
                // createSettingsWithEmissionDecimator before the generator reads them.
                return this.acquisitionInformationGenerator.getAcquisitionInformation(
                        GekkoGenericFwTFMSettingsGenerator.createSettingsWithEmissionDecimator(
                                (IFullSettingsDataGeneric) _fullSettings));
            }
            case ATFM:
            {
                // ATFM does not use the cached generator. Instead it caches platform tools and
                // firmware properties separately, each built lazily on first use, and passes them
                // to a static helper on every call.
                if (this.toolsForAcquisitionInfo == null)
                {
                    this.toolsForAcquisitionInfo = GekkoFwATFMSupport.createPlatformTools(false, this.getProperties());
                }
                if (this.fwPropertiesForAcquisitionInfo == null)
                {
                    final File firmwareRoot = new File(this.platformRoot, createFWDirName(_firmwareCategory));
                    this.fwPropertiesForAcquisitionInfo = GekkoFwATFMSupport.createFwProperties(firmwareRoot);
                }
                return GekkoFwATFMSupport.getAcquisitionInformation(this.getProperties(),
                        this.fwPropertiesForAcquisitionInfo, this.toolsForAcquisitionInfo, _fullSettings);
            }
            default:
            {
                throw new HALInternalException("Unknown firmware category");
            }
        }
    }

    @Override
    public FrameBuilderSignalType getFrameBuilderSignalType()
    {
        // Only ATFM forces the Compatibility signal type. Every other category keeps whatever the
        // base class returns.
        switch (getFirmwareCategory())
        {
            case ATFM:
            {
                return FrameBuilderSignalType.Compatibility;
            }
            default:
            {
                return super.getFrameBuilderSignalType();
            }
        }
    }
}
