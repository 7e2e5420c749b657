/*
 * TFM buffer writer: it inherits the PA setters and adds six per-timeslot pixel quantity
 * parameters. These cover X and Z for stages a1 and a2, plus each stage's total pixel count. The
 * TFM generator fills them for every timeslot index after the salvoes are written.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkDigitizationPASetter;

/**
 * TFM-firmware buffer writer: the PA setters and the pixel quantities of the two TFM stages
 * (a1 and a2).
 */
public class GekkoGenericFwTFMSettingsBufferWriter extends ChunkDigitizationPASetter {

    public GekkoGenericFwTFMSettingsBufferWriter(IBufferMapperSupport pBufferMapperSupport, Tools.EPAType pPAType) {
        super(pBufferMapperSupport, pPAType);
    }

    /**
     * PA_64 for a 64-channel platform, PA_128 above.
     */
    protected static Tools.EPAType getPAType(int countOfPAChannelMax) {
        // For example 64 gives PA_64 while 65 or 128 gives PA_128; zero or negative counts also
        // give PA_64.
        return countOfPAChannelMax <= 64 ? Tools.EPAType.PA_64 : Tools.EPAType.PA_128;
    }

    /**
     * The inherited mapper addresses the value by selectedPa as its instance index. An unknown
     * name or an out-of-range index throws HALInvalidValueException.
     */
    public void set_dynamicParam_ftp_pixel_qty_x_a1(int selectedPa, int value) {
        this.bufferMapper.setUnsignedValue("ftp_pixel_qty_x_a1", selectedPa, value);
    }

    public void set_dynamicParam_ftp_pixel_qty_z_a1(int selectedPa, int value) {
        this.bufferMapper.setUnsignedValue("ftp_pixel_qty_z_a1", selectedPa, value);
    }

    public void set_dynamicParam_ftp_pixel_qty_x_a2(int selectedPa, int value) {
        this.bufferMapper.setUnsignedValue("ftp_pixel_qty_x_a2", selectedPa, value);
    }

    public void set_dynamicParam_ftp_pixel_qty_z_a2(int selectedPa, int value) {
        this.bufferMapper.setUnsignedValue("ftp_pixel_qty_z_a2", selectedPa, value);
    }

    /**
     * The TFM generator passes x * z here and to the a2 total.
     */
    public void set_dynamicParam_ftp_pixel_qty_a1(int selectedPa, int value) {
        this.bufferMapper.setUnsignedValue("ftp_pixel_qty_a1", selectedPa, value);
    }

    public void set_dynamicParam_ftp_pixel_qty_a2(int selectedPa, int value) {
        this.bufferMapper.setUnsignedValue("ftp_pixel_qty_a2", selectedPa, value);
    }
}
