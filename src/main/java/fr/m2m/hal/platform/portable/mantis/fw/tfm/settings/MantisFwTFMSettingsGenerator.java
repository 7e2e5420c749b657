/*
 * Generates TFM settings for this platform on top of the generic multiplexed TFM generator. The
 * constructors supply an acquisition-information generator with high-resolution TFM switched off
 * and a buffer writer mapped from the group and settings CSV files. Pulse voltage and pulse width
 * setup is routed to PA-only helpers. TFM image dimensions are written for a range of indexes
 * through the inherited setter.
 */
package fr.m2m.hal.platform.portable.mantis.fw.tfm.settings;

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
import fr.m2m.hal.platform.portable.mantis.fw.MantisFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.mantis.fw.tfm.tools.MantisFwTFMTools;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;

public class MantisFwTFMSettingsGenerator extends GenericFwTFMWithMuxSettingsGenerator<GenericFwTFMWithMuxSettingsBufferWriter> {
   public MantisFwTFMSettingsGenerator(final IGekkoFwTFMProperties fwProperties,
         final File fileOfGroupParams, final File settingFile, final ISettingsAjuster settingsAjuster,
         final IPlatformTools platformTools, final IDataProvider dataProvider,
         final IPlatformProperties platformProperties,
         final IHardwareEpromManager hardwareEpromManager) {
      // The public constructor builds the MantisFwTFMTools here so that the private constructor
      // can hand it to super as the IFwTFMTools argument alongside the same properties and
      // platform tools.
      this(fwProperties, fileOfGroupParams, settingFile, settingsAjuster, platformTools,
            new MantisFwTFMTools(fwProperties, platformTools), dataProvider, platformProperties, hardwareEpromManager);
   }

   private MantisFwTFMSettingsGenerator(final IGekkoFwTFMProperties fwProperties,
         final File fileOfGroupParams, final File settingFile, final ISettingsAjuster settingsAjuster,
         final IPlatformTools platformTools, final IFwTFMTools fwTools, final IDataProvider dataProvider,
         final IPlatformProperties platformProperties, final IHardwareEpromManager eepromManager) {
      // The buffer writer receives the reception-channel maximum before the total-channel maximum;
      // this argument order has to match the GenericFwTFMWithMuxSettingsBufferWriter constructor.
      super(platformProperties,
            fwProperties, settingsAjuster, platformTools, fwTools, dataProvider,
            new GekkoGenericFwTFMAcquisitionInformationGenerator(
                  platformProperties, fwProperties, platformTools, false /* here, tfm HR not supported */),
            new GenericFwTFMWithMuxSettingsBufferWriter(
                  createBufferMapperSupport(fileOfGroupParams, settingFile), fwProperties,
                  platformProperties.getCountOfPAChannelReceptionMax(), platformProperties.getCountOfPAChannelMax(),
                  platformProperties), eepromManager);
   }

   @Override
   public <T extends IChunkDigitizationPASetter> void initializePulseVoltage(final T setter, final IFullSettingsDataGeneric data) {
      // Only the PA variant of the pulse-voltage setup is applied here, and the work is delegated
      // to the shared static helper.
      MantisFwGenericSettingsGeneratorTools.initializePulseVoltagePAOnly(setter, data);
   }

   @Override
   public <T extends IChunkDigitizationPASetter> void initializePulseWidth(final T setter, final IFullSettingsDataGeneric data) {
      // Pulse width is handled the same way as pulse voltage, through the PA-only static helper.
      MantisFwGenericSettingsGeneratorTools.initializePulseWidthPAOnly(setter, data);
   }

   /**
    * TOF counts become the a1 quantities and pixel counts become the a2 quantities, and each Y
    * count is written to the matching z setter. The index range is inclusive at both ends:
    * lowIndex 2 and highIndex 4 write indexes 2, 3 and 4, while lowIndex greater than highIndex
    * writes nothing.
    */
   @Override
   public void setTFMDimensions(final ISalvoTFM salvoTFM, final int lowIndex, final int highIndex) {
      // The four counts are read once before the loop, so every index in the range gets identical
      // values.
      final int a1x = salvoTFM.getTofXCount();
      final int a2x = salvoTFM.getPixelXCount();
      final int a1z = salvoTFM.getTofYCount();
      final int a2z = salvoTFM.getPixelYCount();

      for (int i = lowIndex; i <= highIndex; i++) {
         getSetter().set_dynamicParam_ftp_pixel_qty_x_a1(i, a1x);
         getSetter().set_dynamicParam_ftp_pixel_qty_z_a1(i, a1z);
         getSetter().set_dynamicParam_ftp_pixel_qty_x_a2(i, a2x);
         getSetter().set_dynamicParam_ftp_pixel_qty_z_a2(i, a2z);
         // The total quantity for each area is the product of its x and z counts; for example, TOF
         // counts 16 by 8 give an a1 total of 128, and pixel counts 200 by 100 give an a2 total of
         // 20000.
         getSetter().set_dynamicParam_ftp_pixel_qty_a1(i, a1x * a1z);
         getSetter().set_dynamicParam_ftp_pixel_qty_a2(i, a2x * a2z);
      }
   }
}
