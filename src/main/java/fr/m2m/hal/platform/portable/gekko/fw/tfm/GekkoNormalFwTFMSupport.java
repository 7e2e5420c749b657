/*
 * Assembles the TFM firmware support for Gekko from a resources folder. The public constructors
 * build the platform tools from the emulation flag, then chain through two private constructors.
 * The first creates one GekkoFwTFMTools from the firmware properties and the platform tools. The
 * second passes that same tools instance both to FirmwareGenericSupport and to the settings
 * generator. The settings generator also receives the CSV definitions, the adjuster, the data
 * provider, the EPROM manager and the high-resolution flag.
 */
package fr.m2m.hal.platform.portable.gekko.fw.tfm;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.properties.GekkoFwTFMProperties;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.settings.GekkoNormalFwTFMSettingsGenerator;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.tools.GekkoFwTFMTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.GekkoGenericFwTFMPlatformTools;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

/**
 * TFM support for Gekko. Unlike the other firmwares, it carries a pHighResolution flag that is
 * passed on to the settings generator.
 */
public class GekkoNormalFwTFMSupport extends FirmwareGenericSupport {

    /**
     * TFM platform tools sized by the platform's maximum total, reception and emission PA channel
     * counts, together with the emulation flag.
     */
    public static IPlatformTools createPlatformTools(boolean isEmu, IPlatformProperties pGekkoProperties) {
        return new GekkoGenericFwTFMPlatformTools(isEmu, pGekkoProperties.getCountOfPAChannelMax(), pGekkoProperties.getCountOfPAChannelReceptionMax(), pGekkoProperties.getCountOfPAChannelEmissionMax());
    }

    public static IHALFirmwareProperties createFwProperties(File fwResourcesFolder) {
    	GekkoFwTFMProperties properties = new GekkoFwTFMProperties();
    	properties.load(new File(fwResourcesFolder, "fw.properties"), new File(fwResourcesFolder, "fw_auto_generated.properties"));
        return properties;
    }

	/**
	 * Same as the next constructor with pHighResolution set to false.
	 */
	public GekkoNormalFwTFMSupport(File fwResourcesFolder, ISettingsAjuster pSettingsAjuster, IDataProvider pDataProvider, IPlatformProperties pGekkoProperties, boolean isEmu, IHardwareEpromManager pHardwareEprom) {
		this(fwResourcesFolder, pSettingsAjuster, pDataProvider, pGekkoProperties, new GekkoFwTFMProperties(), createPlatformTools(isEmu, pGekkoProperties), pHardwareEprom, false);
    }

    public GekkoNormalFwTFMSupport(File fwResourcesFolder, ISettingsAjuster pSettingsAjuster, IDataProvider pDataProvider, IPlatformProperties pGekkoProperties, boolean isEmu, IHardwareEpromManager pHardwareEprom, boolean pHighResolution) {
        // Builds a new GekkoFwTFMProperties and the platform tools, then passes pHighResolution on
        // unchanged.
        this(fwResourcesFolder, pSettingsAjuster, pDataProvider, pGekkoProperties, new GekkoFwTFMProperties(), createPlatformTools(isEmu, pGekkoProperties), pHardwareEprom, pHighResolution);
    }

	private GekkoNormalFwTFMSupport(File fwResourcesFolder, ISettingsAjuster pSettingsAjuster, IDataProvider pDataProvider, IPlatformProperties pGekkoProperties, IGekkoFwTFMProperties pFwProperties, IPlatformTools pPlatformTools, IHardwareEpromManager pHardwareEprom, boolean pHighResolution) {
        // This step exists so the tools object can be created from the properties and the platform
        // tools before the final constructor, which needs that object twice.
        this(fwResourcesFolder, pSettingsAjuster, pDataProvider, pGekkoProperties, pFwProperties, pPlatformTools, new GekkoFwTFMTools(pFwProperties, pPlatformTools), pHardwareEprom, pHighResolution);
    }

    private GekkoNormalFwTFMSupport(File fwResourcesFolder, ISettingsAjuster pSettingsAjuster, IDataProvider pDataProvider, IPlatformProperties pGekkoProperties, IGekkoFwTFMProperties pFwProperties, IPlatformTools pPlatformTools, IFwTFMTools pFwTfm, IHardwareEpromManager pHardwareEprom, boolean pHighResolution) {
        // pFwTfm goes to the superclass and to the settings generator, so both work with one tools
        // instance; groups.csv and settings.csv are read from the resources folder.
        super(fwResourcesFolder,
              pFwProperties,
              pFwTfm,
              new GekkoNormalFwTFMSettingsGenerator(pGekkoProperties, pFwProperties, new File(fwResourcesFolder, "groups.csv"), new File(fwResourcesFolder, "settings.csv"), pSettingsAjuster, pPlatformTools, pFwTfm, pDataProvider, pHardwareEprom, pHighResolution));
    }

}
