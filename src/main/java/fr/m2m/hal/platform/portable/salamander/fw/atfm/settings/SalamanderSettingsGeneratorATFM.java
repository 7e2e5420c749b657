/*
 * Specialises the Gekko ATFM settings generator for Salamander with the Salamander buffer writer.
 * Pulse voltage is written for PA only. Each configure call first resizes the writer's per-salvo
 * mux masks to the current emission's active-channel count, then runs the generic configuration.
 */
package fr.m2m.hal.platform.portable.salamander.fw.atfm.settings;

import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.atfm.settings.GekkoGenericFwATFMSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.salamander.fw.SalamanderFwGenericSettingsGeneratorTools;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;

import java.io.File;

public class SalamanderSettingsGeneratorATFM extends GekkoGenericFwATFMSettingsGenerator<SalamanderFwATFMSettingsBufferWriter> {

	public SalamanderSettingsGeneratorATFM(IPlatformProperties pfProperties, IGenericFwATFMProperties fwProperties,
			File groupsFile, File settingsFile,
			IPlatformTools pfTools, IDataProvider drvDataProvider, IHardwareEpromManager eeprom) {
		super(pfProperties, fwProperties, pfTools, drvDataProvider,
				new SalamanderFwATFMSettingsBufferWriter(createBufferMapperSupport(groupsFile, settingsFile)),
				eeprom);
	}

	/**
	 * Uses only the PA pulse-voltage path; no conventional pulse voltage is written.
	 */
	@Override
	public <T extends IChunkDigitizationPASetter> void initializePulseVoltage(T bufferWriter, IFullSettingsDataATFM data) {
		SalamanderFwGenericSettingsGeneratorTools.initializePulseVoltagePAOnly(bufferWriter, data);
	}

	@Override
	public void configure(IFullSettingsData settings) {
		IFullSettingsDataATFM data = (IFullSettingsDataATFM)settings;
		// The salvo count is taken as the number of active channels of the transducer emission.
		int countOfSalvoes = data.getTransducerEmission().getActiveChannels().size();
		// Done before super.configure so that each configuration starts from empty masks sized to
		// this data.
		getSetter().resetMuxConstraint(countOfSalvoes);

		super.configure(data);
	}
}
