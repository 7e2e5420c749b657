/*
 * Represents the Salamander portable platform. It accepts only three multiplexer layouts and,
 * outside emulation, brings the controller's K7 up during construction. It selects the firmware
 * support object and the acquisition-information source for each of its four firmware categories.
 * Opening a session retries on FPGA errors, cycling the power-save mode before each new attempt.
 * Acquisition information comes from objects cached for the most recently requested firmware
 * category, and that cache is dropped whenever the requested category changes.
 */
package fr.m2m.hal.platform.portable.salamander;

import fr.cea.impact.core.LogSettings;
import fr.cea.impact.util.VersionTools;
import fr.hcm.client.IHCMSystem;
import fr.hcm.client.services.powerManagement.EnumPowerSaveMode;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.identification.HwIdentification;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.PlatformGekkoGeneric;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.salamander.controller.SalamanderHardwareEpromManager;
import fr.m2m.hal.platform.portable.salamander.fw.atfm.SalamanderFwATFMSupport;
import fr.m2m.hal.platform.portable.salamander.fw.standard.SalamanderFirmwareStandardSupport;
import fr.m2m.hal.platform.portable.salamander.fw.tfm.SalamanderFwTFMSupport;
import fr.m2m.hal.platform.portable.salamander.fw.tfmhr.SalamanderFwTFMHRSupport;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class PlatformSalamander extends PlatformGekkoGeneric {
   /**
    * The four fields below form the acquisition-information cache; the last three are valid only
    * for the category stored here and are cleared together when it changes.
    */
   private EnumFirmwareCategory firmwareCategoryForAcquisitionInfo;
   private IAcquisitionInformationGenerator acquisitionInformationGenerator;
   private IHALFirmwareProperties fwPropertiesForAcquisitionInfo;
   private IPlatformTools toolsForAcquisitionInfo;

   public PlatformSalamander(final File platformRoot, final File calibrationFolder, final EnumMuxUS mux, final boolean emulationMode,
         final IHCMSystem hcmSystem) {
      // Java requires the super call first, so the base platform and its properties are built
      // before the mux check can reject the layout.
      super(platformRoot, calibrationFolder, "PlatformSalamander",
            mux, emulationMode, new PlatformSalamanderProperties(mux, emulationMode), hcmSystem, getFwCategoriesAvailable());
      // Only MUX_32x128, MUX_64x64 and MUX_64x128 are accepted; any other layout throws before
      // initialization runs.
      if (mux != EnumMuxUS.MUX_32x128 && mux != EnumMuxUS.MUX_64x64 && mux != EnumMuxUS.MUX_64x128) {
         throw new HALInternalException("Invalid MUX US type !");
      }
      initialization();
   }

   /**
    * The minimum software version is chosen by CPU revision: revisions 0 to 3 return null because
    * they have no minimum, 4 and 5 each have their own version, and any other value, including
    * revisions above 5, falls to the default.
    */
   public VersionTools.VersionId getSwVersionIdMin() {
      switch (HwIdentification.get().getCPURevision()) {
         case 0:
         case 1:
         case 2:
         case 3:
            return null; // No expected version
         case 4:
            return VersionTools.getSoftwareVersionId("4.0.2 b5");
         case 5:
            return VersionTools.getSoftwareVersionId("4.0.3 b2");
         default:
            return VersionTools.getSoftwareVersionId("4.0.4 b3");
      }
   }

   public EnumPlatform getPlatform() {
      return isEmulationMode() ? EnumPlatform.SALAMANDER_EMU : EnumPlatform.SALAMANDER;
   }

   /**
    * These four categories are passed to the base constructor; Arrays.asList returns a fixed-size
    * list.
    */
   private static List<EnumFirmwareCategory> getFwCategoriesAvailable() {
      return Arrays.asList(EnumFirmwareCategory.STANDARD, EnumFirmwareCategory.TFM, EnumFirmwareCategory.TFM_HR,
            EnumFirmwareCategory.ATFM);
   }

   /**
    * The public entry point starts the retry counter at zero.
    */
   @Override
   public boolean openSession(final int muxId, final int manipId, final boolean pjrInitRequest) {
      return openSession(muxId, manipId, pjrInitRequest, 0);
   }

   private void dispatchSessionErrorCode(final String errorCodeStr) {
   }

   /**
    * Retries call this method again recursively with nbRetry increased by one. A failure at
    * nbRetry 0 through 19 triggers another attempt, and a failure at nbRetry 20 returns false, so
    * there are at most 21 attempts in total.
    */
   private boolean openSession(final int muxId, final int manipId, final boolean pjrInitRequest, final int nbRetry) {

      final IDataProvider.EDPCSessionError errorCode = getDataProvider().openSession(muxId, manipId, pjrInitRequest);
      dispatchSessionErrorCode(errorCode.name());

      switch (errorCode) {

         case DPC_Session_GenericError:
         case DPC_Session_FPGAError:
         case DPC_Session_FPGA_DDRError:

            if (nbRetry >= 20) { // Stop to retry
               return false;
            }
            if (errorCode == IDataProvider.EDPCSessionError.DPC_Session_FPGA_DDRError) {
               LogSettings.printLn("FPGA-DDR initialization failed (see IMPACT-8546). Try again...");
            } else {
               LogSettings.printLn("FPGA initialization failed (see IMPACT-8546). Try again...");
            }

            // Before each retry the power-save mode goes to PSM_NoUS and then back to PSM_None, so
            // the next attempt starts in PSM_None, the same mode initialization sets before its
            // first attempt.
            setPowerSaveMode(EnumPowerSaveMode.PSM_NoUS);
            setPowerSaveMode(EnumPowerSaveMode.PSM_None);

            return openSession(muxId, manipId, pjrInitRequest,
                  nbRetry + 1 // Increment the nbRetry
                  );

         case DPC_Session_NoError:
            // The success message is logged only when at least one retry was needed.
            if (nbRetry > 0) {
               LogSettings.printLn("[FPGA Reinit] FPGA initialization success after " + nbRetry + " additional try(ies)");
            }
            return true;

         // Any other error code is not retried and throws instead.
         default:
            throw new HALInternalException("Unsupported DPC Session Error Code !");
      }
   }

   /**
    * Runs these steps in strict order: power on, open a session with -1 ids, reset K7, wait one
    * second, configure K7, poll until K7 is ready, close the session, and set PSM_NoUS. Any failed
    * step throws HALInternalException. In emulation mode nothing is done.
    */
   private void initialization() {
      if (isEmulationMode()) {
         return;
      }

      setPowerSaveMode(EnumPowerSaveMode.PSM_None);

      // Start a session on controller for initialization
      if (!this.openSession(-1, -1, false)) {
         throw new HALInternalException("Fail to initialize K7 (openSession failed)!");
      }

      // Reset
      if (!this.getDataProvider().K7Reset()) {
         throw new HALInternalException("Fail to reset K7!");
      }
      try {
         Thread.sleep(1000);
      } catch (final InterruptedException e) {
         throw new RuntimeException(e);
      }

      // Configure
      if (!this.getDataProvider().K7Configure()) {
         throw new HALInternalException("Fail to configure K7!");
      }
      // Readiness is polled every 100 ms, and the loop breaks once more than 5000 ms have passed
      // since configuration.
      final long time = System.currentTimeMillis();
      while (!this.getDataProvider().isK7Ready()) {
         if (System.currentTimeMillis() - time > 5000) {
            break;
         }
         try {
            Thread.sleep(100);
         } catch (final InterruptedException e) {
            throw new RuntimeException(e);
         }
      }
      // The check after the loop decides between success and timeout, so a K7 that becomes ready
      // on the last poll is still accepted.
      if (!this.getDataProvider().isK7Ready()) {
         throw new HALInternalException("Fail to configure K7 (timeout) !");
      }

      this.getDataProvider().closeSession();

      // After initialization the platform stays in PSM_NoUS until a later session changes the
      // power-save mode.
      setPowerSaveMode(EnumPowerSaveMode.PSM_NoUS);
   }

   @Override
   public IHardwareEpromManager createHardwareEpromManager(final IDataProvider dataProvider) {
      // The EEPROM manager is built with the platform's default PA calibration gain CSV file.
      return new SalamanderHardwareEpromManager(dataProvider, getDefaultCalibrationGainPACsvFile());
   }

   @Override
   public IFirmwareGenericSupport createGekkoFWSupport(final EnumFirmwareCategory fwCategory, final boolean emulationMode, final File fwDir,
         final ISettingsAjuster settingsAjuster, final IDataProvider dataProvider) {
      // For STANDARD, TFM and TFM_HR, this platform instance is passed as the settings adjuster;
      // the ATFM support takes no adjuster. All four receive the platform's own hardware EPROM
      // manager.
      switch (fwCategory) {
         case STANDARD:
            return new SalamanderFirmwareStandardSupport(fwDir, this, dataProvider, getProperties(), emulationMode,
                  getHardwareEpromManager());
         case TFM:
            return new SalamanderFwTFMSupport(fwDir, this, dataProvider, getProperties(), emulationMode,
                  getHardwareEpromManager());
         case TFM_HR:
            return new SalamanderFwTFMHRSupport(fwDir, this, dataProvider, getProperties(), emulationMode,
                  getHardwareEpromManager());
         case ATFM:
            return new SalamanderFwATFMSupport(fwDir, dataProvider, getProperties(), emulationMode,
                  getHardwareEpromManager());
         default:
            throw new HALInvalidValueException("Firmware category", fwCategory.toString());
      }
   }

   @Override
   public IAcquisitionInformation getAcquisitionInformation(final EnumFirmwareCategory fwCategory, final IFullSettingsData data) {
      // On the first call the stored category is null, so any non-null category resets the cache.
      // For example, a TFM call followed by a TFM_HR call rebuilds the generator with
      // high-resolution enabled, while repeated TFM calls reuse the existing generator.
      if (fwCategory != this.firmwareCategoryForAcquisitionInfo) { // reset generator
         this.firmwareCategoryForAcquisitionInfo = fwCategory;
         acquisitionInformationGenerator = null;
         fwPropertiesForAcquisitionInfo = null;
         toolsForAcquisitionInfo = null;
      }

      switch (firmwareCategoryForAcquisitionInfo) {
         case STANDARD:
            if (acquisitionInformationGenerator == null) {
               // Firmware properties are loaded from the category's directory under platformRoot,
               // and the platform tools are built with emulation off whatever the platform's mode.
               final File fwDir = new File(platformRoot, createFWDirName(fwCategory));
               acquisitionInformationGenerator =
                     new GekkoGenericFwStandardAcquisitionInformationGenerator(getProperties(),
                           SalamanderFirmwareStandardSupport.createFwProperties(fwDir),
                           SalamanderFirmwareStandardSupport.createPlatformTools(false, getProperties()));
            }

            return acquisitionInformationGenerator.getAcquisitionInformation(data);
         case TFM:
         case TFM_HR:
            if (acquisitionInformationGenerator == null) {
               final File fwDir = new File(platformRoot, createFWDirName(fwCategory));
               acquisitionInformationGenerator =
                     new GekkoGenericFwTFMAcquisitionInformationGenerator(getProperties(),
                           SalamanderFwTFMSupport.createFwProperties(fwDir),
                           SalamanderFwTFMSupport.createPlatformTools(false, getProperties()),
                           fwCategory == EnumFirmwareCategory.TFM_HR);
            }

            // TFM data must be an IFullSettingsDataGeneric for this cast to succeed; the settings
            // are first rewritten through createSettingsWithEmissionDecimator, and the generator
            // reads the rewritten copy.
            final IFullSettingsDataGeneric newData = GekkoGenericFwTFMSettingsGenerator.createSettingsWithEmissionDecimator(
                  (IFullSettingsDataGeneric) data);
            return acquisitionInformationGenerator.getAcquisitionInformation(newData);
         case ATFM:
            // ATFM caches only its tools and properties, lazily and separately, and calls the
            // static ATFM acquisition method on every request instead of keeping a generator.
            if (toolsForAcquisitionInfo == null) {
               toolsForAcquisitionInfo = SalamanderFwATFMSupport.createPlatformTools(false, getProperties());
            }
            if (fwPropertiesForAcquisitionInfo == null) {
               final File fwDir = new File(platformRoot, createFWDirName(fwCategory));
               fwPropertiesForAcquisitionInfo = SalamanderFwATFMSupport.createFwProperties(fwDir);
            }
            return SalamanderFwATFMSupport.getAcquisitionInformation(getProperties(),
                  fwPropertiesForAcquisitionInfo,
                  toolsForAcquisitionInfo,
                  data);

         default:
            throw new HALInternalException("Unknown firmware category");
      }
   }

   @Override
   public FrameBuilderSignalType getFrameBuilderSignalType() {
      final EnumFirmwareCategory fwcat = getFirmwareCategory();

      // Only ATFM firmware uses the Compatibility frame-builder signal type; every other category
      // uses the base platform's choice.
      switch (fwcat) {
         case ATFM:
            return PlatformGekkoGeneric.FrameBuilderSignalType.Compatibility;
         case STANDARD:
         case TFM:
         case TFM_HR:
         default:
            return super.getFrameBuilderSignalType();
      }
   }
}
