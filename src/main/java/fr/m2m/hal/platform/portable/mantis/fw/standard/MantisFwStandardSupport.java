/*
 * Assembles firmware support for the Mantis standard firmware. It loads firmware properties from
 * the target directory and builds platform tools from the platform's PA channel limits. It then
 * hands both, with Mantis tools and a Mantis settings generator that reads groups.csv and
 * settings.csv from the same directory, to the generic firmware support base. The public
 * constructor computes the properties and tools once and delegates to the private one, so the
 * tools and the generator share the same instances.
 */
package fr.m2m.hal.platform.portable.mantis.fw.standard;

import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.standard.tools.GekkoGenericFwStandardPlatformTools;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.mantis.fw.standard.properties.MantisFwStandardProperties;
import fr.m2m.hal.platform.portable.mantis.fw.standard.settings.MantisFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.mantis.fw.standard.tools.MantisFwStandardTools;

import java.io.File;

public class MantisFwStandardSupport extends FirmwareGenericSupport {
    /**
     * Channel limits come from the platform properties, and emulationMode is passed through
     * unchanged.
     */
    public static IPlatformTools createPlatformTools(boolean emulationMode, IPlatformProperties platformProperties) {
        return new GekkoGenericFwStandardPlatformTools(emulationMode, 
        		platformProperties.getCountOfPAChannelMax(), 
        		platformProperties.getCountOfPAChannelReceptionMax(), 
        		platformProperties.getCountOfPAChannelEmissionMax() );
    }

    public static IGekkoGenericFwStandardProperties createFwProperties(File targetDirectory) {
        MantisFwStandardProperties fwProperties = new MantisFwStandardProperties();
        // Both fw.properties and fw_auto_generated.properties are resolved inside targetDirectory;
        // how their values combine is decided by MantisFwStandardProperties.load.
        fwProperties.load(new File(targetDirectory, "fw.properties"), new File(targetDirectory, "fw_auto_generated.properties"));
        return fwProperties;
    }

    public MantisFwStandardSupport(
    		File targetDirectory,
    		ISettingsAjuster settingsAjuster,
    		IDataProvider dataProvider,
    		IPlatformProperties platformProperties, 
    		boolean emulationMode, 
    		IHardwareEpromManager hardwareEpromManager) {
        // Because nothing can run before this(...), the helpers are called inline as arguments;
        // each runs once, giving one properties object and one tools object.
        this(targetDirectory, 
        		settingsAjuster,
        		dataProvider,
        		platformProperties,
        		createFwProperties(targetDirectory), 
                createPlatformTools(emulationMode, platformProperties),
                hardwareEpromManager);
    }

    private MantisFwStandardSupport(
    		File targetDirectory, 
    		ISettingsAjuster settingsAjuster,
    		IDataProvider dataProvider,
    		IPlatformProperties platformProperties, 
    		IGekkoGenericFwStandardProperties fwProperties, 
    		IPlatformTools platformTools,
    		IHardwareEpromManager hardwareEpromManager) {
        // The same fwProperties and platformTools instances are given to both
        // MantisFwStandardTools and the settings generator, and the CSV files are resolved
        // relative to targetDirectory.
        super(targetDirectory,
                fwProperties,
                new MantisFwStandardTools(fwProperties, platformTools),
                new MantisFwStandardSettingsGenerator(
                        platformProperties, 
                        fwProperties, 
                        new File(targetDirectory, "groups.csv"),
                        new File(targetDirectory, "settings.csv"), 
                        settingsAjuster, 
                        platformTools,
                        dataProvider, 
                        hardwareEpromManager)
        );
    }

}
