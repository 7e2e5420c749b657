/*
 * Settings generator for standard firmware on Gekko that supplies an acquisition information
 * generator and a PA_64 buffer writer to its generic parent. It also sends pulse voltage and pulse
 * width to the shared Gekko helper.
 */
package fr.m2m.hal.platform.portable.gekko.fw.standard.settings;

import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.fw.GekkoNormalFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;

public class GekkoNormalFwStandardSettingsGenerator extends GekkoGenericFwStandardSettingsGenerator<GekkoNormalFwStandardSettingsBufferWriter> {

	public GekkoNormalFwStandardSettingsGenerator(IPlatformProperties pGekkoProperties,
			IGekkoGenericFwStandardProperties pFwProperties, File pGroupsDefinition,
			File pSettingsDefinition, ISettingsAjuster pSettingsAjuster, IPlatformTools pPlatformTools,
			IDataProvider pDataProvider, IHardwareEpromManager pHardwareEprom) {
		// The acquisition information generator gets the same platform properties, firmware
		// properties and platform tools as the parent, so both read one configuration.
		super(pGekkoProperties,
			  pFwProperties,
			  pSettingsAjuster,
			  pPlatformTools,
			  pDataProvider,
			  new GekkoGenericFwStandardAcquisitionInformationGenerator(pGekkoProperties, pFwProperties, pPlatformTools),
			  new GekkoNormalFwStandardSettingsBufferWriter(GekkoNormalFwStandardSettingsGenerator.createBufferMapperSupport(pGroupsDefinition, pSettingsDefinition)),
			  pHardwareEprom);
	}



	/**
	 * Both overrides require a setter that implements both the PA and the conversion setter
	 * interfaces, and they pass it with the current settings to the helper that the ATFM generator
	 * also uses.
	 */
	@Override
	public <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseVoltage(T pSetter, IFullSettingsDataGeneric pCurrentSettings) {
		GekkoNormalFwGenericSettingsGeneratorTools.initializePulseVoltage(pSetter, pCurrentSettings);
	}

    /**
     * Pulse width is delegated the same way as pulse voltage, to the helper's
     * initializePulseWidth.
     */
    @Override
	public <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseWidth(T pSetter, IFullSettingsDataGeneric pCurrentSettings) {
		GekkoNormalFwGenericSettingsGeneratorTools .initializePulseWidth(pSetter, pCurrentSettings);
	}

}
