/*
 * Builds the standard firmware's settings buffer from generic settings. The buffer writer is typed
 * as both the PA and conventional setter, so salvoes of either kind can be written. The subclass
 * hooks set pulse voltage and width, the salvoes follow, and the frame size from the acquisition
 * information generator closes the configuration.
 */
package fr.m2m.hal.platform.portable.generic.fw.standard.settings;

import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.GenericFwSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

/**
 * Settings generator of the standard firmware: PA and conventional (UT) salvoes.
 */
public abstract class GekkoGenericFwStandardSettingsGenerator<T extends GekkoGenericFwStandardSettingsBufferWriter>
        extends GenericFwSettingsGenerator<T> {

    /**
     * Gives the timeslot count and frame size that are passed to completeConfiguration.
     */
    private final GekkoGenericFwStandardAcquisitionInformationGenerator acquisitionInformationGenerator;

    public GekkoGenericFwStandardSettingsGenerator(IPlatformProperties pPlatformProperties,
            IGekkoGenericFwStandardProperties pFwProperties, ISettingsAjuster pSettingsAjuster,
            IPlatformTools pPlatformTools, IDataProvider pDataProvider,
            GekkoGenericFwStandardAcquisitionInformationGenerator pAcquisitionInformationGenerator, T pSetter,
            IHardwareEpromManager pHardwareEprom) {
        super(pFwProperties, pPlatformTools, pDataProvider, pSetter, pHardwareEprom);
        this.acquisitionInformationGenerator = pAcquisitionInformationGenerator;
    }

    /**
     * The setter type is bounded by both interfaces so that implementations can write PA and
     * conventional pulse voltages through one object.
     */
    public abstract <S extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseVoltage(
            S pSetter, IFullSettingsDataGeneric pCurrentSettings);

    public abstract <S extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseWidth(
            S pSetter, IFullSettingsDataGeneric pCurrentSettings);

    /**
     * Runs in a fixed order: the buffer is reset, then pulse voltage, pulse width, the salvoes,
     * and last completeConfiguration with the frame information from the same data.
     */
    @Override
    public void configure(IFullSettingsData pSettings) {
        // Throws ClassCastException for settings that are not IFullSettingsDataGeneric.
        IFullSettingsDataGeneric data = (IFullSettingsDataGeneric) pSettings;
        resetBuffer();
        initializePulseVoltage(getSetter(), data);
        initializePulseWidth(getSetter(), data);
        // Unlike the TFM generator, this passes the setter, not null, to configureSalvoes.
        configureSalvoes(data, getSetter());
        completeConfiguration(this.acquisitionInformationGenerator.getAcquisitionInformation(data));
    }
}
