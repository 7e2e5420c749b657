package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;

/**
 * TFM buffer writer behind a reception multiplexer: reception channels are folded modulo the
 * reception maximum, and the pg_mux_ch bit of the real channel is set, as the Mantis standard
 * writer does.
 */
public class GenericFwTFMWithMuxSettingsBufferWriter extends GekkoGenericFwTFMSettingsBufferWriter {

    private final int receptionMax;

    public GenericFwTFMWithMuxSettingsBufferWriter(IBufferMapperSupport pBufferMapperSupport,
            IGekkoFwTFMProperties pFwProperties, int pReceptionMax, int pChannelMax,
            IPlatformProperties pPlatformProperties) {
        super(pBufferMapperSupport, getPAType(pChannelMax));
        this.receptionMax = pReceptionMax;
    }

    /**
     * A folded slot stays active once any of its channels is; disabling clears only the mux bit.
     */
    @Override
    public void set_dynamicParam_sum_active_ch(int timeslotIdx, int channelIdx, boolean enabled) {
        if (enabled) {
            super.set_dynamicParam_sum_active_ch(timeslotIdx, channelIdx % this.receptionMax, true);
        }
        Tools.set_dynamicParam_bitField(this.bufferMapper, this.paType, "pg_mux_ch", timeslotIdx, channelIdx, enabled);
    }

    @Override
    public void set_dynamicParam_st_reception_delay_ch(int timeslotIdx, int channelIdx, double value, double frequency) {
        super.set_dynamicParam_st_reception_delay_ch(timeslotIdx, channelIdx % this.receptionMax, value, frequency);
    }
}
