/*
 * Supplies the Mantis platform on top of the generic Gekko platform. Construction fixes the MUX
 * layout and the firmware categories, and the class derives a minimum software version from the
 * CPU revision. It also builds the EPROM manager, firmware support and acquisition-information
 * generators for STANDARD and TFM. Opening a session goes through the data provider and is retried
 * with a forced reset whenever an error is reported. One acquisition-information generator is
 * cached in fields and rebuilt only when the requested firmware category changes, so calls that
 * alternate between categories rebuild it each time.
 */
package fr.m2m.hal.platform.portable.mantis;

import fr.cea.impact.core.LogSettings;
import fr.cea.impact.util.VersionTools;
import fr.hcm.client.IHCMSystem;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.identification.HwIdentification;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.PlatformGekkoGeneric;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.overwritter.FullSettingsDataTFMMuxOverwritter;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.mantis.controller.MantisHardwareEpromManager;
import fr.m2m.hal.platform.portable.mantis.fw.standard.MantisFwStandardSupport;
import fr.m2m.hal.platform.portable.mantis.fw.tfm.MantisFwTFMSupport;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class PlatformMantis extends PlatformGekkoGeneric
{
	/**
	 * The category the cached generator was built for; it starts null.
	 */
	private EnumFirmwareCategory firmwareCategoryForAcquisitionInfo;
	/**
	 * Built lazily for firmwareCategoryForAcquisitionInfo and reset to null whenever that category
	 * changes.
	 */
	private IAcquisitionInformationGenerator acquisitionInformationGenerator;
	
	public PlatformMantis(final File privateZoneFolder, final File privateZoneCalibrationFolder, final EnumMuxUS muxUS, final boolean useEmulation, final IHCMSystem hcmSystem)
	{
		// -----------------------------------------------------------------
		super(privateZoneFolder, privateZoneCalibrationFolder, "PlatformMantis", muxUS, useEmulation, new PlatformMantisProperties(useEmulation, muxUS), hcmSystem, getFwCategoriesAvailable());

		// This check runs only after the superclass constructor has finished with the given muxUS,
		// so a wrong value goes through base initialization before HALInternalException is thrown.
		if (muxUS != EnumMuxUS.MUX_16x64)
			throw new HALInternalException("Invalid MUX US type !");
	}

	public VersionTools.VersionId getSwVersionIdMin()
	{
		// Get CPU Revision
		final int cpuRevision = HwIdentification.get().getCPURevision();

		// Revisions 0 to 3 impose no minimum and return null, and 4 and 5 each have their own
		// minimum. Any other value, a negative one included, takes the default, so revision 9
		// yields "4.0.4 b3".
		switch (cpuRevision)
		{
		case 0:
		case 1:
		case 2:
		case 3:
			// No restriction
			return null;
		case 4:
			return VersionTools.getSoftwareVersionId("4.0.2 b5");
		case 5:
			return VersionTools.getSoftwareVersionId("4.0.3 b2");
		default:
			return VersionTools.getSoftwareVersionId("4.0.4 b3");
		}
	}

	// ------------------------------------------------------------------------
	private static List<EnumFirmwareCategory> getFwCategoriesAvailable()
	{
		// Only STANDARD and TFM are offered to the superclass; ATFM is absent, and both
		// createGekkoFWSupport and getAcquisitionInformation refuse it.
		return Arrays.asList(EnumFirmwareCategory.STANDARD, EnumFirmwareCategory.TFM);
	}

	// ------------------------------------------------------------------------
	public EnumPlatform getPlatform()
	{
		return isEmulationMode()?EnumPlatform.MANTIS_EMU:EnumPlatform.MANTIS;
	}

	// --------------------------------------------------------------------------------------------------------
	@Override
	public boolean openSession(final int countChannelsMax, final int acquisitionMode, final boolean doReset)
	{
		// Starts the retry count at zero, and the private overload carries it through its
		// recursive calls.
		return this.openSession(countChannelsMax, acquisitionMode, doReset, 0);
	}

	private void dispatchSessionErrorCode(final String sessionErrorCode)
	{
	}

	private boolean openSession(final int countChannelsMax, final int acquisitionMode, final boolean doReset, final int retry)
	{
			final IDataProvider.EDPCSessionError sessionError = this.getDataProvider().openSession(countChannelsMax, acquisitionMode, doReset);

			this.dispatchSessionErrorCode(sessionError.name());

			switch (sessionError)
			{
			case DPC_Session_NoError:
				// Success on the first attempt logs nothing; after retries the log reports the
				// extra attempts, e.g. 3 when the fourth call succeeds.
				if(retry > 0)
					LogSettings.printLn("[FPGA Reinit] FPGA initialization success after " + retry + " additional try(ies)");

				return true;
			// All three error kinds are retried the same way: the method recurses with retry + 1
			// and doReset forced to true, whatever the caller passed. A failure with retry already
			// at 20 returns false, so there are at most 21 attempts, each one stack frame deeper.
			case DPC_Session_GenericError:
			case DPC_Session_FPGAError:
			case DPC_Session_FPGA_DDRError:
				// Limit the number of retries
				if (retry < 20)
				{
					if( sessionError == IDataProvider.EDPCSessionError.DPC_Session_FPGA_DDRError )
					{
						LogSettings.printLn("FPGA-DDR initialization failed (see IMPACT-8546). Try again...");
					}
					else
					{
						LogSettings.printLn("FPGA initialization failed (see IMPACT-8546). Try again...");
					}
					
					return this.openSession(countChannelsMax, acquisitionMode, true, retry + 1);
				}

				return false;
			default:
				// Reached only by an EDPCSessionError value not listed above.
				throw new HALInternalException("Unsupported DPC Session Error Code !");
			}	
	}

	// --------------------------------------------------------------------------------------------------------
	@Override
	public IHardwareEpromManager createHardwareEpromManager(final IDataProvider dataProvider)
	{
		return new MantisHardwareEpromManager(dataProvider, this.getDefaultCalibrationGainPACsvFile());
	}

	// --------------------------------------------------------------------------------------------------------
	@Override
	public IFirmwareGenericSupport createGekkoFWSupport(final EnumFirmwareCategory firmwareCategory, final boolean useEmulation, final File firmwareRoot, final ISettingsAjuster settingsAjuster, final IDataProvider dataProvider)
	{
		// Both supports receive this platform, its properties and the result of
		// getHardwareEpromManager(). A null firmwareCategory throws NullPointerException at the
		// switch.
		switch (firmwareCategory)
		{
		case STANDARD:	return new MantisFwStandardSupport	(firmwareRoot,	this, dataProvider, this.getProperties(), useEmulation, this.getHardwareEpromManager());
		case TFM:		return new MantisFwTFMSupport		(firmwareRoot,	this, dataProvider, this.getProperties(), useEmulation, this.getHardwareEpromManager());
		default:
			throw new HALInvalidValueException("Firmware category", firmwareCategory.toString());
		}
	}

	// ------------------------------------------------------------------------
	@Override
	public IAcquisitionInformation getAcquisitionInformation(final EnumFirmwareCategory firmwareCategory, final IFullSettingsData fullSettings)
	{
		// Identity comparison is enough for enum constants, and a changed category discards the
		// cached generator so the case below rebuilds it.
		if(firmwareCategory != this.firmwareCategoryForAcquisitionInfo)
		{
			this.firmwareCategoryForAcquisitionInfo = firmwareCategory;
			this.acquisitionInformationGenerator = null;
		}
		
		switch (this.firmwareCategoryForAcquisitionInfo)
		{
		// CASE STANDARD FW
		case STANDARD:

			if(this.acquisitionInformationGenerator == null)
			{
				final File firmwareFolder = new File(this.platformRoot, createFWDirName(firmwareCategory));
				// Built from this category's firmware folder under platformRoot, with platform
				// tools created with false as their first argument.
				this.acquisitionInformationGenerator = new GekkoGenericFwStandardAcquisitionInformationGenerator(this.getProperties(), MantisFwStandardSupport.createFwProperties(firmwareFolder), MantisFwStandardSupport.createPlatformTools(false, this.getProperties()));
			}
			
			return this.acquisitionInformationGenerator.getAcquisitionInformation(fullSettings);

		// CASE TFM FW
		case TFM:

			if(this.acquisitionInformationGenerator == null)
			{
				final File firmwareFolder = new File(this.platformRoot, createFWDirName(firmwareCategory));
				this.acquisitionInformationGenerator = new GekkoGenericFwTFMAcquisitionInformationGenerator(this.getProperties(), MantisFwTFMSupport.createFwProperties(firmwareFolder), MantisFwTFMSupport.createPlatformTools(false, this.getProperties()), false);
			}
			
		// Wrap settings data with the emission decimator and the MUX channel counts
		final FullSettingsDataTFMMuxOverwritter fullSettingsWrapper = new FullSettingsDataTFMMuxOverwritter( GekkoGenericFwTFMSettingsGenerator.createSettingsWithEmissionDecimator( (IFullSettingsDataGeneric)fullSettings ),
																											 this.getProperties().getCountOfMUXPAChannelReceptionMax(),
																											 this.getProperties().getCountOfPAChannelReceptionMax() );

			// The TFM generator receives the wrapper, not fullSettings. Building that wrapper
			// casts fullSettings to IFullSettingsDataGeneric, so a settings object of another type
			// fails with ClassCastException.
			return this.acquisitionInformationGenerator.getAcquisitionInformation( fullSettingsWrapper );
			

		// CASE ATFM FW
		case ATFM:
			// ATFM is still recorded in the cache field before this throw, so the next STANDARD or
			// TFM call rebuilds its generator.
			throw new HALUnsupportedOperationException();
	    default:
			throw new HALInternalException("Unknown firmware category");	
		}
	}

}
