/*
 * Settings generator for ATFM firmware on Gekko that fixes the buffer writer and the pulse-voltage
 * rule, and leaves all other generation to GekkoGenericFwATFMSettingsGenerator.
 */
package fr.m2m.hal.platform.portable.gekko.fw.atfm.settings;

import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.fw.GekkoNormalFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.atfm.settings.GekkoGenericFwATFMSettingsBufferWriter;
import fr.m2m.hal.platform.portable.generic.fw.atfm.settings.GekkoGenericFwATFMSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;

import java.io.File;

public class GekkoNormalSettingsGeneratorATFM extends GekkoGenericFwATFMSettingsGenerator<GekkoGenericFwATFMSettingsBufferWriter> {

    public GekkoNormalSettingsGeneratorATFM(IPlatformProperties pGekkoProperties, IGenericFwATFMProperties pFwProperties, File pGroupsDefinition, File pSettingsDefinition, IPlatformTools pPlatformTools, IDataProvider pDataProvider, IHardwareEpromManager pHardwareEprom) {
        // The buffer writer is built here from the groups and settings CSV files through the
        // parent's static createBufferMapperSupport, with the PA type set to PA_64; all other
        // arguments go to the parent unchanged.
        super(pGekkoProperties,
              pFwProperties,
              pPlatformTools,
              pDataProvider,
              new GekkoGenericFwATFMSettingsBufferWriter(GekkoGenericFwATFMSettingsGenerator.createBufferMapperSupport(pGroupsDefinition, pSettingsDefinition), Tools.EPAType.PA_64),
              pHardwareEprom);
    }

    /**
     * Pulse voltage comes from the shared Gekko helper, the same one the standard firmware
     * generator calls, so both firmwares set the voltage from the current settings in the same
     * way.
     */
    @Override
    public <T extends IChunkDigitizationPASetter> void initializePulseVoltage(T pSetter, IFullSettingsDataATFM pCurrentSettings) {
    	GekkoNormalFwGenericSettingsGeneratorTools.initializePulseVoltage(pSetter, pCurrentSettings);
    }

}
