/*
 * Builds firmware support for the TFM firmware category on this platform by giving the base
 * FirmwareGenericSupport a tools object and a settings generator that share one
 * firmware-properties instance and one platform-tools instance. The public constructor creates the
 * properties and derives platform tools from the platform's channel maxima, then chains to the
 * private constructor. The private constructor also points the settings generator at groups.csv
 * and settings.csv inside the firmware directory. The two static helpers let callers get platform
 * tools or loaded firmware properties without building the whole support object.
 */
package fr.m2m.hal.platform.portable.mantis.fw.tfm;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.GekkoGenericFwTFMPlatformTools;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.mantis.fw.tfm.properties.MantisFwTFMProperties;
import fr.m2m.hal.platform.portable.mantis.fw.tfm.settings.MantisFwTFMSettingsGenerator;
import fr.m2m.hal.platform.portable.mantis.fw.tfm.tools.MantisFwTFMTools;

import java.io.File;

public class MantisFwTFMSupport extends FirmwareGenericSupport {
   public MantisFwTFMSupport(final File fwDir, final ISettingsAjuster settingsAjuster, final IDataProvider dataProvider,
         final IPlatformProperties platformProperties,
         final boolean emulationMode, final IHardwareEpromManager eepromManager) {
      // The properties object is created here without the load call that createFwProperties makes,
      // and it is the same instance handed to both the tools and the settings generator below.
      this(fwDir, settingsAjuster, dataProvider, platformProperties, new MantisFwTFMProperties(),
            createPlatformTools(emulationMode, platformProperties), eepromManager);
   }

   private MantisFwTFMSupport(final File fwDir, final ISettingsAjuster settingsAjuster, final IDataProvider dataProvider,
         final IPlatformProperties platformProperties, final IGekkoFwTFMProperties fwProperties,
         final IPlatformTools platformTools, final IHardwareEpromManager hardwareEpromManager) {
      // Both MantisFwTFMTools and MantisFwTFMSettingsGenerator receive the same fwProperties and
      // platformTools references, so both read one shared configuration; the generator also builds
      // a second MantisFwTFMTools from those same two objects.
      super(fwDir, fwProperties,
            new MantisFwTFMTools(fwProperties, platformTools),
            new MantisFwTFMSettingsGenerator(fwProperties, new File(fwDir, "groups.csv"), new File(fwDir, "settings.csv"),
                  settingsAjuster, platformTools, dataProvider, platformProperties, hardwareEpromManager));
   }

   public static IPlatformTools createPlatformTools(final boolean emulationMode, final IPlatformProperties platformProperties) {
      // The three platform maxima are passed in the order total PA channels, reception channels,
      // emission channels, which must match the GekkoGenericFwTFMPlatformTools constructor.
      return new GekkoGenericFwTFMPlatformTools(emulationMode, platformProperties.getCountOfPAChannelMax(),
            platformProperties.getCountOfPAChannelReceptionMax(),
            platformProperties.getCountOfPAChannelEmissionMax());
   }

   public static IHALFirmwareProperties createFwProperties(final File fwDir) {
      final MantisFwTFMProperties fwProperties = new MantisFwTFMProperties();
      // Both files are resolved inside fwDir and passed to load in this order: the hand-written
      // fw.properties first, then fw_auto_generated.properties.
      fwProperties.load(new File(fwDir, "fw.properties"), new File(fwDir, "fw_auto_generated.properties"));
      return fwProperties;
   }
}
