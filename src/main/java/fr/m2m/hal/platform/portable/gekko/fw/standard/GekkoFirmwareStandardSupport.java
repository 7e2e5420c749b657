/*
 * Assembles the standard firmware support for Gekko in the same way as the ATFM support, with one
 * addition: a settings adjuster that is forwarded to the settings generator. The public
 * constructor loads the firmware properties and builds the platform tools through the static
 * factories. It then chains to a private constructor that shares those two instances between
 * GekkoFwStandardTools and the settings generator. All files are read from the given resources
 * folder.
 */
package fr.m2m.hal.platform.portable.gekko.fw.standard;

import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.fw.standard.properties.GekkoFwStandardProperties;
import fr.m2m.hal.platform.portable.gekko.fw.standard.settings.GekkoNormalFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.gekko.fw.standard.tools.GekkoFwStandardTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.standard.tools.GekkoGenericFwStandardPlatformTools;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

public class GekkoFirmwareStandardSupport  extends FirmwareGenericSupport {
    
    /**
     * Standard-firmware platform tools, built from the emulation flag and the platform's maximum
     * total, reception and emission PA channel counts.
     */
    public static IPlatformTools createPlatformTools(boolean pIsEmu, IPlatformProperties pGekkoProperties) {
        return new GekkoGenericFwStandardPlatformTools(pIsEmu, pGekkoProperties.getCountOfPAChannelMax(), pGekkoProperties.getCountOfPAChannelReceptionMax(), pGekkoProperties.getCountOfPAChannelEmissionMax());
    }
    
    public static IGekkoGenericFwStandardProperties createFwProperties(File pResourcesFolder) {
    	GekkoFwStandardProperties properties = new GekkoFwStandardProperties();
    	properties.load(new File(pResourcesFolder, "fw.properties"), new File(pResourcesFolder, "fw_auto_generated.properties"));
        return properties;
    }
    
    public GekkoFirmwareStandardSupport(File pResourcesFolder, ISettingsAjuster pSettingsAjuster, IDataProvider pDataProvider, IPlatformProperties pGekkoProperties, boolean pIsEmu, IHardwareEpromManager pHardwareEprom) {
        // The factories are called in the argument list because nothing can run before the chained
        // constructor, and each one is called once.
        this(pResourcesFolder,
             pSettingsAjuster,
             pDataProvider,
             pGekkoProperties,
             createFwProperties(pResourcesFolder),
             createPlatformTools(pIsEmu, pGekkoProperties),
             pHardwareEprom);
    }

    private GekkoFirmwareStandardSupport(File pResourcesFolder, ISettingsAjuster pSettingsAjuster, IDataProvider pDataProvider, IPlatformProperties pGekkoProperties, IGekkoGenericFwStandardProperties pFwProperties, IPlatformTools pPlatformTools, IHardwareEpromManager pHardwareEprom) {
        // The settings generator reads groups.csv and settings.csv from the resources folder and
        // also receives the adjuster, the platform tools, the data provider and the EPROM manager.
        super(pResourcesFolder,
              pFwProperties,
              new GekkoFwStandardTools(pFwProperties, pPlatformTools),
              new GekkoNormalFwStandardSettingsGenerator(pGekkoProperties,
										                 pFwProperties,
										                 new File(pResourcesFolder, "groups.csv"),
										                 new File(pResourcesFolder, "settings.csv"),
										                 pSettingsAjuster,
										                 pPlatformTools,
										                 pDataProvider,
										                 pHardwareEprom));
    }
    
}
