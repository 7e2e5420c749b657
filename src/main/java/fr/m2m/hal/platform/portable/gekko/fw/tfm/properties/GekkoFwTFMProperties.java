package fr.m2m.hal.platform.portable.gekko.fw.tfm.properties;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.platform.portable.gekko.fw.standard.properties.GekkoFwStandardProperties;

/**
 * TFM firmware properties: the standard files, with the TFM frame version.
 */
public class GekkoFwTFMProperties extends GekkoFwStandardProperties implements IGekkoFwTFMProperties
{
    private static final long serialVersionUID = 1L;

    private static final int FRAME_VERSION = 0xB;

    @Override
    public int getFrameVersion()
    {
        return FRAME_VERSION;
    }
}
