/*
 * Builds TFM settings for the normal Gekko firmware by handing the generic TFM settings generator
 * a ready-made acquisition information generator and a buffer writer built from the groups and
 * settings definition files. Afterwards, the inherited generation code drives the work. The only
 * behaviour this class changes is how pulse voltage and pulse width are written into the buffer
 * writer. Both go to static helpers in GekkoNormalFwGenericSettingsGeneratorTools rather than to
 * the parent's logic.
 */
package fr.m2m.hal.platform.portable.gekko.fw.tfm.settings;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.fw.GekkoNormalFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;

/**
 * TFM settings generator for the normal Gekko firmware
 * (using an {@link IDataProvider}).
 * 
 */
public class GekkoNormalFwTFMSettingsGenerator extends
        GekkoGenericFwTFMSettingsGenerator<GekkoNormalFwTFMSettingsBufferWriter> {

    /**
     * Constructor.
     */
    public GekkoNormalFwTFMSettingsGenerator(
            final IPlatformProperties platformProperties,
            final IGekkoFwTFMProperties fwProperties,
            final File groupsDefinition,
            final File settingsDefinition,
            final ISettingsAjuster settingsAjuster,
            final IPlatformTools platformTools,
            final IFwTFMTools fwTFMTools,
            final IDataProvider dataProvider,
            final IHardwareEpromManager epromManager,
            final boolean highResolution) {

        // The buffer writer is built over a mapper support made from both files, and only the
        // acquisition information generator receives the high-resolution flag; the base class
        // gets ready-made collaborators.
        super(platformProperties, fwProperties, settingsAjuster,
                platformTools, fwTFMTools, dataProvider,
                new GekkoGenericFwTFMAcquisitionInformationGenerator(
                        platformProperties, fwProperties, platformTools, highResolution),
                new GekkoNormalFwTFMSettingsBufferWriter(
                        createBufferMapperSupport(groupsDefinition, settingsDefinition),
                        fwProperties, platformProperties), epromManager);
    }

    /**
     * Replaces the parent's pulse voltage initialization. Any writer type that implements
     * IChunkDigitizationPASetter is accepted, so the buffer writer built in the constructor can be
     * passed along with the full settings data.
     */
    @Override
    public <T extends IChunkDigitizationPASetter> void initializePulseVoltage(
            final T bufferWriter, final IFullSettingsDataGeneric data) {
        // All the work is done by the shared static helper, so a change to pulse voltage handling
        // for this firmware belongs in GekkoNormalFwGenericSettingsGeneratorTools and affects
        // every caller of that helper.
        GekkoNormalFwGenericSettingsGeneratorTools
                .initializePulseVoltagePAOnly(bufferWriter, data);
    }

    /**
     * Mirrors initializePulseVoltage for pulse width and takes the same writer and settings data.
     */
    @Override
    public <T extends IChunkDigitizationPASetter> void initializePulseWidth(
            final T bufferWriter, final IFullSettingsDataGeneric data) {
        // Delegates to the matching helper in GekkoNormalFwGenericSettingsGeneratorTools, so both
        // pulse parameters are handled in one place.
        GekkoNormalFwGenericSettingsGeneratorTools.initializePulseWidthPAOnly(
                bufferWriter, data);
    }
}
