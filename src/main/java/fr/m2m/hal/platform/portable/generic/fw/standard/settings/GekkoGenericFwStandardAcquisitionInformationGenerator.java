/*
 * Computes how many timeslots standard settings produce and how large each frame is, from the
 * sampling frequency and each timeslot's digitization length. The total is the frame header plus,
 * for each timeslot of each salvo in order, its sample count times the size of one sample. The
 * sample size comes from an overridable hook, and the TFM generator widens it there.
 */
package fr.m2m.hal.platform.portable.generic.fw.standard.settings;

import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.access.frame.standard.FrameCharacterizer;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.AcquisitionInformation;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IAcquisitionInformationGenerator;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

/**
 * Timeslot count and frame size of standard settings: the frame header, then the samples of each
 * timeslot.
 */
public class GekkoGenericFwStandardAcquisitionInformationGenerator implements IAcquisitionInformationGenerator {

    /**
     * Size of one sample, in the same unit as FrameCharacterizer.HEADER_SIZE.
     */
    private static final int SAMPLE_SIZE = 2;

    private final IPlatformTools platformTools;

    public GekkoGenericFwStandardAcquisitionInformationGenerator(IPlatformProperties pPlatformProperties,
            IHALFirmwareProperties pFwProperties, IPlatformTools pPlatformTools) {
        this.platformTools = pPlatformTools;
    }

    /**
     * Overridden by the TFM generator, which gives 4 in high resolution.
     */
    protected int getSampleSize() {
        return SAMPLE_SIZE;
    }

    @Override
    public IAcquisitionInformation getAcquisitionInformation(IFullSettingsData pSettings) {
        // Throws ClassCastException for settings that are not IFullSettingsDataGeneric.
        IFullSettingsDataGeneric data = (IFullSettingsDataGeneric) pSettings;
        int timeslotCount = 0;
        int frameSize = FrameCharacterizer.HEADER_SIZE;
        // With no salvoes the frame is just the header and the timeslot count is 0.
        if (data.getSalvoes() != null) {
            for (ISalvoBase salvo : data.getSalvoes()) {
                for (int i = 0; i < salvo.getTimeslotCount(); i++) {
                    // Example: two salvoes of 3 and 2 timeslots at 100 samples each give 5
                    // timeslots and a frame of HEADER_SIZE + 5 * 100 * 2.
                    frameSize += this.platformTools.computeDigitSampleCount(data.getSamplingFrequency(),
                            salvo.getTimeslot(i).getDigitizationLength()) * getSampleSize();
                    timeslotCount++;
                }
            }
        }
        return new AcquisitionInformation(timeslotCount, frameSize);
    }
}
