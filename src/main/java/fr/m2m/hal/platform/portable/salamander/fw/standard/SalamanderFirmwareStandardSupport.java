/*
 * Assembles Salamander standard firmware support from Gekko parts. It creates platform tools from
 * the platform's PA channel limits and a single properties object. It hands both to
 * GekkoFwStandardTools and to a SalamanderFwStandardSettingsGenerator. The generator reads
 * groups.csv and settings.csv from the firmware folder. A separate static helper builds properties
 * loaded from the fw.properties files of that folder.
 */
package fr.m2m.hal.platform.portable.salamander.fw.standard;

import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.fw.standard.properties.GekkoFwStandardProperties;
import fr.m2m.hal.platform.portable.gekko.fw.standard.tools.GekkoFwStandardTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.standard.tools.GekkoGenericFwStandardPlatformTools;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.salamander.fw.standard.settings.SalamanderFwStandardSettingsGenerator;

import java.io.File;

/**
 * Standard firmware support for Salamander, built as the Gekko one.
 */
public class SalamanderFirmwareStandardSupport extends FirmwareGenericSupport {

    /**
     * The three channel limits come straight from the platform properties; as the tests show, the
     * standard platform tools throw HALInternalException when 64 channels are paired with a limit
     * of 24.
     */
    public static IPlatformTools createPlatformTools(boolean emulationMode, IPlatformProperties pfProperties) {
        return new GekkoGenericFwStandardPlatformTools(emulationMode, pfProperties.getCountOfPAChannelMax(),
                pfProperties.getCountOfPAChannelReceptionMax(), pfProperties.getCountOfPAChannelEmissionMax());
    }

    public static IGekkoGenericFwStandardProperties createFwProperties(File fwDir) {
        GekkoFwStandardProperties properties = new GekkoFwStandardProperties();
        // Both files are resolved against fwDir and passed to load in this order.
        properties.load(new File(fwDir, "fw.properties"), new File(fwDir, "fw_auto_generated.properties"));
        return properties;
    }

    public SalamanderFirmwareStandardSupport(File fwDir, ISettingsAjuster sAjuster, IDataProvider dataProvider,
            IPlatformProperties pfProperties, boolean emulationMode, IHardwareEpromManager epromManager) {
        // A new properties object and new platform tools are created here and passed to the
        // private constructor, so that each is built once.
        this(fwDir, sAjuster, dataProvider, pfProperties, new GekkoFwStandardProperties(),
                createPlatformTools(emulationMode, pfProperties), epromManager);
    }

    /**
     * Receiving the properties and platform tools as arguments lets the tools and the generator
     * below share the very same instances.
     */
    private SalamanderFirmwareStandardSupport(File fwDir, ISettingsAjuster sAjuster, IDataProvider dataProvider,
            IPlatformProperties pfProperties, IGekkoGenericFwStandardProperties fwProperties,
            IPlatformTools platformTools, IHardwareEpromManager epromManager) {
        // groups.csv and settings.csv give the layout of the settings buffer that the generator
        // writes; SentSettings reads a sent block back through the same pair of files.
        super(fwDir, fwProperties, new GekkoFwStandardTools(fwProperties, platformTools),
                new SalamanderFwStandardSettingsGenerator(pfProperties, fwProperties, new File(fwDir, "groups.csv"),
                        new File(fwDir, "settings.csv"), sAjuster, platformTools, dataProvider, epromManager));
    }
}
