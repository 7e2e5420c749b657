package fr.m2m.hal.platform.portable.gekko.fw.tfm.settings;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMSettingsBufferWriter;

/**
 * TFM buffer writer of the Gekko firmware, its PA type taken from the platform's channel count.
 */
public class GekkoNormalFwTFMSettingsBufferWriter extends GekkoGenericFwTFMSettingsBufferWriter {

    public GekkoNormalFwTFMSettingsBufferWriter(IBufferMapperSupport pBufferMapperSupport,
            IGekkoFwTFMProperties pFwProperties, IPlatformProperties pPlatformProperties) {
        super(pBufferMapperSupport, getPAType(pPlatformProperties.getCountOfPAChannelMax()));
    }
}
