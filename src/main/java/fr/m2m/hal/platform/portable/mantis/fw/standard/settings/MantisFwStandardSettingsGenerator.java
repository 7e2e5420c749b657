/*
 * Generates Mantis standard firmware settings on top of the Gekko generic generator, using the
 * Mantis buffer writer and routing pulse voltage and width through the Mantis helpers. configure
 * first resets the writer's per-timeslot mux state and checks that each salvo pairs transducers of
 * the same kind. It also compares the mapped emission and reception channels of conventional
 * salvos, and wraps the data in a Mantis overwriter on a mismatch. It then runs the generic
 * configuration, writes the rx override and conventional switch flags, and verifies that PA
 * reception channels in each timeslot never share a mux entry.
 */
package fr.m2m.hal.platform.portable.mantis.fw.standard.settings;

import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.mantis.fw.MantisFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.mantis.fw.standard.settings.overwritter.MantisFwStandardDataGenericOverwritter;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotBase;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.tools.SettingsGeneratorDataTools;

import java.io.File;

public class MantisFwStandardSettingsGenerator
        extends GekkoGenericFwStandardSettingsGenerator<MantisFwStandardSettingsBufferWriter> {

    public MantisFwStandardSettingsGenerator(
            IPlatformProperties platformProperties,
            IGekkoGenericFwStandardProperties fwProperties,
            File groupsFile,
            File settingsFile,
            ISettingsAjuster settingsAjuster,
            IPlatformTools platformTools,
            IDataProvider dataProvider,
            IHardwareEpromManager hardwareEpromManager) {
        super(
                platformProperties,
                fwProperties,
                settingsAjuster,
                platformTools,
                dataProvider,
                new GekkoGenericFwStandardAcquisitionInformationGenerator(platformProperties, fwProperties, platformTools),
                new MantisFwStandardSettingsBufferWriter(createBufferMapperSupport(groupsFile, settingsFile)),
                hardwareEpromManager
        );
    }

    @Override
    public <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseVoltage(T setter, IFullSettingsDataGeneric data) {
        MantisFwGenericSettingsGeneratorTools.initializePulseVoltage(setter, data);
    }

    @Override
    public <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseWidth(T setter, IFullSettingsDataGeneric data) {
        MantisFwGenericSettingsGeneratorTools.initializePulseWidth(setter, data);
    }

    @Override
    public void configure(IFullSettingsData iData) {
        IFullSettingsDataGeneric data = (IFullSettingsDataGeneric) iData;
        // The writer's mux arrays are sized from this data's total timeslot count before
        // super.configure runs.
        getSetter().resetMuxConstraint(SettingsGeneratorDataTools.totalTimeslotCount(data));
        boolean emissionAndReceptionChannelMismatch = false;
        boolean UT = false;
        if (data.getSalvoes() != null) {
            for (ISalvoBase salvo : data.getSalvoes()) {
                if (salvo.getTransducerEmission().isPhasedArray() != salvo.getTransducerReception().isPhasedArray()) {
                    throw new HALSettingsGeneratorDataInvalidException("A salvo can not use one PA and one Conv transducer !");
                } else if (!salvo.getTransducerEmission().isPhasedArray()) {
                    if(!UT) UT=true;
                    // Only the first active channel of each conventional transducer is compared;
                    // an empty active set makes next() throw NoSuchElementException.
                    int activeChannelEmission = salvo.getTransducerEmission().getActiveChannels().iterator().next();
                    int activeChannelReception = salvo.getTransducerReception().getActiveChannels().iterator().next();
                    // The last conventional salvo decides the mismatch state
                    emissionAndReceptionChannelMismatch = salvo.getTransducerEmission().getChannelMapping(activeChannelEmission) != salvo.getTransducerReception().getChannelMapping(activeChannelReception);
                }
            }
            if(UT && emissionAndReceptionChannelMismatch) {
                // The wrap happens only when at least one conventional salvo exists and the last
                // one mismatched; from here on, super.configure and the rest of this method read
                // the wrapped data.
                data = new MantisFwStandardDataGenericOverwritter(data);
            }
        }

        super.configure(data);

        getSetter().set_staticParam_pg_rx_override(data.isAlwaysRxModeEnabled());
        if(UT) {
            // A mismatch of true makes the writer store false for conv_er_switch, because that
            // setter inverts its argument.
            getSetter().set_staticParam_conv_er_switch(emissionAndReceptionChannelMismatch);
        }
        if (data.getSalvoes() != null) {
            for (int salvoIdx = 0; salvoIdx < data.getSalvoes().size(); salvoIdx++) {
                ISalvoBase salvo = data.getSalvoes().get(salvoIdx);
                for (int timeslotIdx = 0; timeslotIdx < salvo.getTimeslotCount(); timeslotIdx++) {
                    ITimeslotBase timeslot = salvo.getTimeslot(timeslotIdx);
                    // Only PA salvos are checked; the emission kind is used, and the first loop
                    // has already rejected salvos whose emission and reception kinds differ.
                    if(salvo.getTransducerEmission().isPhasedArray()) {
                        int mapping = 0;
                        for (int channelIdx : timeslot.getReceptionActiveChannels()) {
                            // Channels are folded by their mapped number modulo 16, so mapped
                            // channels 3 and 19 both give bit 3, and enabling both in one timeslot
                            // throws.
                            int index = 1 << (salvo.getTransducerReception().getChannelMapping(channelIdx) % 16);
                            if ((mapping & index) != 0) {
                                throw new HALSettingsGeneratorDataInvalidException("Bad MUX sum active channel configuration (Try to enable two real channels connected on the same mux entry) !");
                            }
                            mapping |= index;
                        }
                    }
                }
            }
        }
    }
}
