/*
 * Assembles Salamander TFM firmware support: TFM platform tools built from the platform's PA
 * channel limits, SalamanderFwTFMTools, and a SalamanderFwTFMSettingsGenerator that reads
 * groups.csv and settings.csv from the firmware folder. The public constructors chain downwards.
 * The six-argument one sets hr to false. The seven-argument one creates the properties and the
 * platform tools. The private one hands those same instances to both the tools and the generator.
 */
package fr.m2m.hal.platform.portable.salamander.fw.tfm;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.properties.GekkoFwTFMProperties;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.GekkoGenericFwTFMPlatformTools;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.salamander.fw.tfm.settings.SalamanderFwTFMSettingsGenerator;
import fr.m2m.hal.platform.portable.salamander.fw.tfm.tools.SalamanderFwTFMTools;

import java.io.File;

/**
 * TFM support for Salamander, built as the Gekko one; the HR flag selects the wider samples of the
 * TFM HR firmware.
 */
public class SalamanderFwTFMSupport extends FirmwareGenericSupport
{
	/**
	 * Same channel limits as the standard support, but fed into TFM platform tools.
	 */
	public static IPlatformTools createPlatformTools(boolean emulationMode, IPlatformProperties pfProperties)
	{
		return new GekkoGenericFwTFMPlatformTools(emulationMode, pfProperties.getCountOfPAChannelMax(),
				pfProperties.getCountOfPAChannelReceptionMax(), pfProperties.getCountOfPAChannelEmissionMax());
	}

	/**
	 * The declared type is IHALFirmwareProperties, although the object built is a
	 * GekkoFwTFMProperties loaded from fw.properties and then fw_auto_generated.properties.
	 */
	public static IHALFirmwareProperties createFwProperties(File fwDir)
	{
		GekkoFwTFMProperties properties = new GekkoFwTFMProperties();
		properties.load(new File(fwDir, "fw.properties"), new File(fwDir, "fw_auto_generated.properties"));
		return properties;
	}

	public SalamanderFwTFMSupport(File fwDir, ISettingsAjuster sAjuster, IDataProvider dataProvider,
			IPlatformProperties pfProperties, boolean emulationMode, IHardwareEpromManager epromManager)
	{
		// Without an explicit flag, the support is built with hr set to false.
		this(fwDir, sAjuster, dataProvider, pfProperties, emulationMode, epromManager, false);
	}

	public SalamanderFwTFMSupport(File fwDir, ISettingsAjuster sAjuster, IDataProvider dataProvider,
			IPlatformProperties pfProperties, boolean emulationMode, IHardwareEpromManager epromManager, boolean hr)
	{
		// Creates a new properties object and new platform tools once, so the private constructor
		// can share them.
		this(fwDir, sAjuster, dataProvider, pfProperties, new GekkoFwTFMProperties(),
				createPlatformTools(emulationMode, pfProperties), epromManager, hr);
	}

	private SalamanderFwTFMSupport(File fwDir, ISettingsAjuster sAjuster, IDataProvider dataProvider,
			IPlatformProperties pfProperties, IGekkoFwTFMProperties fwProperties, IPlatformTools platformTools,
			IHardwareEpromManager epromManager, boolean hr)
	{
		// hr reaches only the settings generator; the tools are built without it.
		super(fwDir, fwProperties, new SalamanderFwTFMTools(fwProperties, platformTools),
				new SalamanderFwTFMSettingsGenerator(fwProperties, new File(fwDir, "groups.csv"),
						new File(fwDir, "settings.csv"), sAjuster, platformTools, dataProvider, pfProperties,
						epromManager, hr));
	}
}
