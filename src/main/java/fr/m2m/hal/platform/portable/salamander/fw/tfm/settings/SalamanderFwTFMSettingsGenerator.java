/*
 * Builds Salamander TFM firmware settings by configuring the generic multiplexed TFM settings
 * generator with Salamander TFM tools, a Gekko acquisition information generator and a multiplexed
 * settings buffer writer. The public constructor creates the tools object and hands it to the
 * private constructor, which wires every collaborator into the superclass. Pulse voltage and pulse
 * width setup are overridden to use the PA-only helpers from
 * SalamanderFwGenericSettingsGeneratorTools.
 */
package fr.m2m.hal.platform.portable.salamander.fw.tfm.settings;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GenericFwTFMWithMuxSettingsBufferWriter;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GenericFwTFMWithMuxSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.salamander.fw.SalamanderFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.salamander.fw.tfm.tools.SalamanderFwTFMTools;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;

public class SalamanderFwTFMSettingsGenerator extends GenericFwTFMWithMuxSettingsGenerator<GenericFwTFMWithMuxSettingsBufferWriter>
{

	public SalamanderFwTFMSettingsGenerator(IGekkoFwTFMProperties iFwTFMProperties, File pGroupsDefinition,
	                                        File pSettingsDefinition, ISettingsAjuster sAjuster,
	                                        IPlatformTools platformTools, IDataProvider dataProvider,
	                                        IPlatformProperties iPlatformProperties,
	                                        IHardwareEpromManager epromManager, boolean hfSubsamplingSupport)
	{
		// The tools object is created inline in the this(...) arguments, because Java allows no
		// statement before a constructor call; the private overload then passes it on to super.
		this(iFwTFMProperties, pGroupsDefinition, pSettingsDefinition, sAjuster,
		     platformTools, new SalamanderFwTFMTools(iFwTFMProperties, platformTools),
		     dataProvider, iPlatformProperties, epromManager, hfSubsamplingSupport);
	}

	private SalamanderFwTFMSettingsGenerator(IGekkoFwTFMProperties iFwTFMProperties, File pGroupsDefinition,
	                                        File pSettingsDefinition, ISettingsAjuster sAjuster,
	                                        IPlatformTools platformTools, IFwTFMTools fwTFMTools,
	                                        IDataProvider dataProvider,
	                                        IPlatformProperties iPlatformProperties,
	                                        IHardwareEpromManager epromManager, boolean hfSubsamplingSupport)
	{
		// The buffer writer's mapper comes from the groups and settings definition files, and its
		// channel limits are the platform's maximum MUX PA reception channel count and maximum PA
		// channel count; hfSubsamplingSupport reaches only the acquisition information generator.
		super(iPlatformProperties, iFwTFMProperties, sAjuster, platformTools,
			fwTFMTools, dataProvider,
			new GekkoGenericFwTFMAcquisitionInformationGenerator(iPlatformProperties, iFwTFMProperties, platformTools, hfSubsamplingSupport),
			new GenericFwTFMWithMuxSettingsBufferWriter(GenericFwTFMWithMuxSettingsGenerator.createBufferMapperSupport(pGroupsDefinition, pSettingsDefinition),
			iFwTFMProperties, iPlatformProperties.getCountOfMUXPAChannelReceptionMax(),
			iPlatformProperties.getCountOfPAChannelMax(), iPlatformProperties), epromManager);
	}

	/**
	 * Overrides the inherited pulse voltage setup so the setter gets only the PA-only
	 * initialization from the Salamander helper.
	 */
	@Override
	public <T extends IChunkDigitizationPASetter> void initializePulseVoltage(T chunkDigitizationSetter, IFullSettingsDataGeneric fullSettingsData)
	{
		SalamanderFwGenericSettingsGeneratorTools.initializePulseVoltagePAOnly(chunkDigitizationSetter, fullSettingsData);
	}

	/**
	 * Same replacement for pulse width: the setter is filled by the PA-only helper, not the
	 * inherited logic.
	 */
	@Override
	public <T extends IChunkDigitizationPASetter> void initializePulseWidth(T pChunkDigitizationPASetter, IFullSettingsDataGeneric fullSettingsData)
	{
		SalamanderFwGenericSettingsGeneratorTools.initializePulseWidthPAOnly(pChunkDigitizationPASetter, fullSettingsData);
	}
}
