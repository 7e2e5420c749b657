/*
 * Assembles the ATFM firmware support for the Gekko platform by building the pieces
 * FirmwareGenericSupport needs from one resources folder. The public constructor creates the
 * firmware properties and the platform tools through the static factories, then hands them to a
 * private constructor. That constructor gives the same two instances to both the firmware tools
 * and the settings generator. Property and CSV definition files are resolved relative to the
 * folder. The static factories and getAcquisitionInformation can also be called on their own,
 * without an instance.
 */
package fr.m2m.hal.platform.portable.gekko.fw.atfm;

import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.fw.atfm.settings.GekkoNormalSettingsGeneratorATFM;
import fr.m2m.hal.platform.portable.gekko.fw.atfm.tools.GekkoFwATFMTools;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.atfm.properties.GenericFwATFMProperties;
import fr.m2m.hal.platform.portable.generic.fw.atfm.settings.GekkoGenericFwATFMSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.atfm.tools.GekkoGenericFwATFMPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

import java.io.File;

public class GekkoFwATFMSupport extends FirmwareGenericSupport {
	
    private static final String FW_PROPERTIES_FILENAME = "fw.properties";

	private static final String FW_AUTO_GENERATED_PROPERTIES_FILENAME = "fw_auto_generated.properties";

    /**
     * The settings and groups CSV definitions are read from the resources folder to build the
     * buffer mapper of the settings generator.
     */
    private final static String FW_SETTINGS_CSV_FILENAME = "settings.csv";

    private final static String FW_SETTINGS_GROUP_CSV_FILENAME = "groups.csv";

	public GekkoFwATFMSupport(File fwResourcesFolder, IDataProvider pDataProvider, IPlatformProperties pGekkoProperties, boolean isEmu, IHardwareEpromManager pHardwareEprom) {
		// The factories run inside the this(...) argument list because no instance code may run
		// before the chained constructor, and each one runs once; for example, a folder /fw/atfm
		// gives /fw/atfm/fw.properties.
		this(fwResourcesFolder,
			 pDataProvider,
			 pGekkoProperties,
			 createFwProperties(fwResourcesFolder),
			 createPlatformTools(isEmu, pGekkoProperties),
			 pHardwareEprom);
	}

    private GekkoFwATFMSupport(File fwResourcesFolder, IDataProvider pDataProvider, IPlatformProperties pGekkoProperties, IGenericFwATFMProperties pFwProperties, IPlatformTools pPlatformTools, IHardwareEpromManager pHardwareEprom) {
        // The same pFwProperties and pPlatformTools reach both GekkoFwATFMTools and the settings
        // generator, which also gets both CSV files, the data provider and the EPROM manager.
        super(fwResourcesFolder,
              pFwProperties,
              new GekkoFwATFMTools(pFwProperties, pPlatformTools),
              new GekkoNormalSettingsGeneratorATFM(pGekkoProperties, pFwProperties, new File(fwResourcesFolder, FW_SETTINGS_GROUP_CSV_FILENAME), new File(fwResourcesFolder, FW_SETTINGS_CSV_FILENAME), pPlatformTools, pDataProvider, pHardwareEprom));
	    
	}

    public static IGenericFwATFMProperties createFwProperties(File fwResourcesFolder) {
    	GenericFwATFMProperties properties = new GenericFwATFMProperties();
    	properties.load(new File(fwResourcesFolder, FW_PROPERTIES_FILENAME), new File(fwResourcesFolder, FW_AUTO_GENERATED_PROPERTIES_FILENAME));
        return properties;
    }

    public static IPlatformTools createPlatformTools(boolean isEmu, IPlatformProperties pGekkoProperties) {
        // Builds platform tools from the emulation flag and the platform's maximum total,
        // reception and emission PA channel counts.
        return new GekkoGenericFwATFMPlatformTools(isEmu, pGekkoProperties.getCountOfPAChannelMax(), pGekkoProperties.getCountOfPAChannelReceptionMax(), pGekkoProperties.getCountOfPAChannelEmissionMax());
    }

    public static IAcquisitionInformation getAcquisitionInformation(IPlatformProperties pGekkoProperties, IHALFirmwareProperties pFwProperties, IPlatformTools pPlatformTools, IFullSettingsData pCurrentSettings) {
        // A static pass-through to the generic ATFM settings generator, so no GekkoFwATFMSupport
        // instance is needed.
        return GekkoGenericFwATFMSettingsGenerator.getAcquisitionInformation(pGekkoProperties, pFwProperties, pPlatformTools, pCurrentSettings);
    }

}
