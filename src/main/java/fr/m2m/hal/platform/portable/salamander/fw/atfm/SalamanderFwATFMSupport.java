/*
 * Builds the firmware support for the Salamander ATFM firmware from a toolkit directory. The
 * public constructor first loads the firmware properties and creates platform tools sized from the
 * platform's PA channel limits. It then chains to a private constructor that wires the Salamander
 * tools and settings generator into the generic support. The settings generator receives the
 * groups and settings CSV files from the same directory, plus the data provider and EEPROM
 * manager.
 */
package fr.m2m.hal.platform.portable.salamander.fw.atfm;

import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.atfm.properties.GenericFwATFMProperties;
import fr.m2m.hal.platform.portable.generic.fw.atfm.settings.GekkoGenericFwATFMSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.atfm.tools.GekkoGenericFwATFMPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.salamander.fw.atfm.settings.SalamanderSettingsGeneratorATFM;
import fr.m2m.hal.platform.portable.salamander.fw.atfm.tools.SalamanderFwATFMTools;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

import java.io.File;

public class SalamanderFwATFMSupport extends FirmwareGenericSupport {
	/**
	 * Each file name is resolved relative to drvToolkitPath.
	 */
	private static final String FW_PROPERTIES_FILENAME               = "fw.properties";
	private static final String FW_AUTO_GENERATED_PROPERTIES_FILENAME= "fw_auto_generated.properties";
	private static final String FW_SETTINGS_CSV_FILENAME             = "settings.csv";
	private static final String FW_SETTINGS_GROUP_CSV_FILENAME       = "groups.csv";

	/**
	 * Properties and tools are built by the static factories before chaining, because a
	 * constructor cannot run code before this(...).
	 */
	public SalamanderFwATFMSupport(File drvToolkitPath, IDataProvider drvDataProvider,
			IPlatformProperties pfProperties, boolean emulationMode,
			IHardwareEpromManager eeprom) {
		this(	drvToolkitPath,
				drvDataProvider,
				pfProperties,
				createFwProperties(drvToolkitPath),
				createPlatformTools(emulationMode, pfProperties),
				eeprom);
	}

	public static IGenericFwATFMProperties createFwProperties(File drvToolkitPath) {
		GenericFwATFMProperties properties = new GenericFwATFMProperties();
		properties.load(new File(drvToolkitPath, FW_PROPERTIES_FILENAME), new File(drvToolkitPath, FW_AUTO_GENERATED_PROPERTIES_FILENAME));
		return properties;
	}

	/**
	 * Channel limits come from the platform properties: total, reception and emission PA channel
	 * maxima, in that order.
	 */
	public static IPlatformTools createPlatformTools(boolean emulationMode, IPlatformProperties pfProperties) {
		return new GekkoGenericFwATFMPlatformTools(	emulationMode,
				pfProperties.getCountOfPAChannelMax(),
				pfProperties.getCountOfPAChannelReceptionMax(),
				pfProperties.getCountOfPAChannelEmissionMax());
	}

	/**
	 * Acquisition information is computed entirely by the Gekko ATFM settings generator.
	 */
	public static IAcquisitionInformation getAcquisitionInformation( IPlatformProperties pfProperties,
			IHALFirmwareProperties fwProperties,
			IPlatformTools pfTools,
			IFullSettingsData settings ) {
		return GekkoGenericFwATFMSettingsGenerator.getAcquisitionInformation(pfProperties, fwProperties, pfTools, settings);
	}

	/**
	 * The same fwProperties and pfTools instances go to both the tools and the settings generator,
	 * so the two share one configuration.
	 */
	private SalamanderFwATFMSupport(File drvToolkitPath, IDataProvider drvDataProvider,
			IPlatformProperties pfProperties, IGenericFwATFMProperties fwProperties, IPlatformTools pfTools, IHardwareEpromManager eeprom) {
		super(drvToolkitPath, fwProperties,
				new SalamanderFwATFMTools(fwProperties, pfTools),
				new SalamanderSettingsGeneratorATFM(pfProperties, fwProperties,
						new File(drvToolkitPath, FW_SETTINGS_GROUP_CSV_FILENAME),
						new File(drvToolkitPath, FW_SETTINGS_CSV_FILENAME),
						pfTools, drvDataProvider, eeprom));
	}
}
