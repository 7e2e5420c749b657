/*
 * Frame sizing for TFM settings. It reuses the standard layout and only changes the size of one
 * sample.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardAcquisitionInformationGenerator;

/**
 * TFM frames are laid out as standard ones; the high resolution (HR) firmware stores wider samples.
 */
public class GekkoGenericFwTFMAcquisitionInformationGenerator extends GekkoGenericFwStandardAcquisitionInformationGenerator {

    /**
     * In the same unit as the standard sample size of 2.
     */
    private static final int HR_SAMPLE_SIZE = 4;

    private final boolean highResolution;

    public GekkoGenericFwTFMAcquisitionInformationGenerator(IPlatformProperties pPlatformProperties,
            IHALFirmwareProperties pFwProperties, IPlatformTools pPlatformTools, boolean pHighResolution) {
        super(pPlatformProperties, pFwProperties, pPlatformTools);
        this.highResolution = pHighResolution;
    }

    @Override
    protected int getSampleSize() {
        // With 100 samples per timeslot, a timeslot adds 400 in high resolution and 200 otherwise.
        return this.highResolution ? HR_SAMPLE_SIZE : super.getSampleSize();
    }
}
