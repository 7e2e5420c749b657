/*
 * Generates Salamander standard firmware settings by reusing the Gekko generic standard generator.
 * That generator gets a Gekko acquisition information generator and a buffer writer for PA_128,
 * whose layout comes from groups.csv and settings.csv. Only pulse voltage and pulse width are
 * replaced: both go to SalamanderFwGenericSettingsGeneratorTools instead of the inherited code.
 */
package fr.m2m.hal.platform.portable.salamander.fw.standard.settings;

import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsBufferWriter;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.salamander.fw.SalamanderFwGenericSettingsGeneratorTools;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;

/**
 * Standard settings generator for Salamander: 128 PA channels, and the PA tension halved on its
 * two outputs.
 */
public class SalamanderFwStandardSettingsGenerator extends GekkoGenericFwStandardSettingsGenerator<GekkoGenericFwStandardSettingsBufferWriter> {

    /**
     * The same platform and firmware properties and platform tools reach the base generator and
     * the acquisition information generator, so both derive their values from the same channel
     * limits.
     */
    public SalamanderFwStandardSettingsGenerator(IPlatformProperties pfProperties,
            IGekkoGenericFwStandardProperties fwProperties, File groupsFile, File settingsFile,
            ISettingsAjuster sAjuster, IPlatformTools platformTools, IDataProvider dataProvider,
            IHardwareEpromManager epromManager) {
        // createBufferMapperSupport is called inside the super arguments, where Java allows no
        // instance method calls, so it is static or inherited as static.
        super(pfProperties, fwProperties, sAjuster, platformTools, dataProvider,
                new GekkoGenericFwStandardAcquisitionInformationGenerator(pfProperties, fwProperties, platformTools),
                new GekkoGenericFwStandardSettingsBufferWriter(createBufferMapperSupport(groupsFile, settingsFile),
                        Tools.EPAType.PA_128),
                epromManager);
    }

    /**
     * The bound on T means the writer passed in accepts both phased-array and conventional
     * digitization chunks, so the helper can set either kind from the salvoes in data.
     */
    @Override
    public <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseVoltage(T bufferWriter, IFullSettingsDataGeneric data) {
        // Delegates entirely to the helper; nothing from the base implementation runs here.
        SalamanderFwGenericSettingsGeneratorTools.initializePulseVoltage(bufferWriter, data);
    }

    @Override
    public <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseWidth(T bufferWriter, IFullSettingsDataGeneric data) {
        // Same delegation as for the pulse voltage.
        SalamanderFwGenericSettingsGeneratorTools.initializePulseWidth(bufferWriter, data);
    }
}
