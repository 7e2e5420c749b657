/*
 * Builds the TFM firmware's settings buffer. First it wraps the settings so that each TFM salvo
 * keeps only every k-th timeslot, k being its emission decimator. It then resets the buffer and
 * writes the salvoes, followed by pulse voltage and width through PA-only hooks. Next it writes
 * each salvo's pixel dimensions over that salvo's run of timeslot indices. It ends with the frame
 * size computed from the same decimated settings.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.GenericFwSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.overwritter.FullSettingsDataGenericOverwritter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.overwritter.SalvoOverwritter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotBase;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

/**
 * Settings generator of the TFM firmware: PA salvoes only, with the emission decimator applied
 * first, and the TFM dimensions of each salvo.
 */
public abstract class GekkoGenericFwTFMSettingsGenerator<T extends GekkoGenericFwTFMSettingsBufferWriter>
        extends GenericFwSettingsGenerator<T> {

    /**
     * Gives the timeslot count and frame size of the decimated settings for completeConfiguration.
     */
    private final GekkoGenericFwTFMAcquisitionInformationGenerator acquisitionInformationGenerator;

    public GekkoGenericFwTFMSettingsGenerator(IPlatformProperties pPlatformProperties,
            IGekkoFwTFMProperties pFwProperties, ISettingsAjuster pSettingsAjuster, IPlatformTools pPlatformTools,
            IFwTFMTools pFwTFMTools, IDataProvider pDataProvider,
            GekkoGenericFwTFMAcquisitionInformationGenerator pAcquisitionInformationGenerator, T pSetter,
            IHardwareEpromManager pHardwareEprom) {
        super(pFwProperties, pPlatformTools, pDataProvider, pSetter, pHardwareEprom);
        this.acquisitionInformationGenerator = pAcquisitionInformationGenerator;
    }

    /**
     * Only the PA setter type is offered, since this writer has no conventional setters.
     */
    public abstract <S extends IChunkDigitizationPASetter> void initializePulseVoltage(S pSetter,
            IFullSettingsDataGeneric pCurrentSettings);

    public abstract <S extends IChunkDigitizationPASetter> void initializePulseWidth(S pSetter,
            IFullSettingsDataGeneric pCurrentSettings);

    /**
     * Writes the pixel counts of the salvo to both TFM stages of the timeslots lowIndex to
     * highIndex (inclusive).
     */
    public void setTFMDimensions(ISalvoTFM pSalvo, int lowIndex, int highIndex) {
        final int x = pSalvo.getPixelXCount();
        // The salvo's pixel Y count is written as the Z quantity of both stages.
        final int z = pSalvo.getPixelYCount();
        // If highIndex is below lowIndex, as for a salvo with no timeslots, nothing is written.
        for (int i = lowIndex; i <= highIndex; i++) {
            getSetter().set_dynamicParam_ftp_pixel_qty_x_a1(i, x);
            getSetter().set_dynamicParam_ftp_pixel_qty_z_a1(i, z);
            getSetter().set_dynamicParam_ftp_pixel_qty_x_a2(i, x);
            getSetter().set_dynamicParam_ftp_pixel_qty_z_a2(i, z);
            // Example: 64 by 128 pixels write 8192 as the total of each stage.
            getSetter().set_dynamicParam_ftp_pixel_qty_a1(i, x * z);
            getSetter().set_dynamicParam_ftp_pixel_qty_a2(i, x * z);
        }
    }

    /**
     * Settings where each TFM salvo keeps only every k-th emission (timeslot), k being its
     * emission decimator; a decimator of 1 or less keeps them all.
     */
    public static IFullSettingsDataGeneric createSettingsWithEmissionDecimator(IFullSettingsDataGeneric pSettings) {
        // Each call returns a new wrapper, but within one wrapper the salvo list is built once and
        // cached. Every later use in configure therefore sees the same decimated salvo objects.
        return new FullSettingsDataGenericOverwritter(pSettings) {
            @Override
            protected ISalvoBase overwrite(ISalvoBase salvo) {
                // Non-TFM salvoes and decimators of 1 or less are returned unwrapped.
                if (!(salvo instanceof ISalvoTFM) || ((ISalvoTFM) salvo).getEmissionDecimator() <= 1) {
                    return salvo;
                }
                final int decimator = ((ISalvoTFM) salvo).getEmissionDecimator();
                return new SalvoOverwritter(salvo) {
                    @Override
                    public int getTimeslotCount() {
                        // Rounds up: 10 timeslots with decimator 3 give (10 + 2) / 3 = 4 kept
                        // timeslots.
                        return (this.salvo.getTimeslotCount() + decimator - 1) / decimator;
                    }

                    @Override
                    public ITimeslotBase getTimeslot(int index) {
                        // Kept index 3 reads source timeslot 9, so the kept timeslots of that
                        // example are 0, 3, 6 and 9.
                        return this.salvo.getTimeslot(index * decimator);
                    }
                };
            }
        };
    }

    @Override
    public void configure(IFullSettingsData pSettings) {
        // Decimation is applied first, so the salvoes, the hooks, the dimensions and the frame
        // size all count the reduced timeslots.
        IFullSettingsDataGeneric data = createSettingsWithEmissionDecimator((IFullSettingsDataGeneric) pSettings);
        resetBuffer();
        // The salvoes go first: they refuse a UT salvo before the PA-only hooks meet it.
        configureSalvoes(data, null);
        initializePulseVoltage(getSetter(), data);
        initializePulseWidth(getSetter(), data);
        // Running offset: salvoes of 4 and then 2 timeslots get indices 0..3 and 4..5.
        int lowIndex = 0;
        for (ISalvoBase salvo : data.getSalvoes()) {
            // Each salvo must be an ISalvoTFM here, otherwise the cast throws ClassCastException.
            setTFMDimensions((ISalvoTFM) salvo, lowIndex, lowIndex + salvo.getTimeslotCount() - 1);
            lowIndex += salvo.getTimeslotCount();
        }
        completeConfiguration(this.acquisitionInformationGenerator.getAcquisitionInformation(data));
    }
}
