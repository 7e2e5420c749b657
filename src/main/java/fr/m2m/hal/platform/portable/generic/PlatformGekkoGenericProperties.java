/*
 * Answers the platform's channel limits from the ultrasound multiplexer. The PA, emission and MUX
 * reception maxima all equal its element count; only the reception maximum uses its reception
 * channel count.
 */
package fr.m2m.hal.platform.portable.generic;

import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.IPlatformProperties;

/**
 * Channel counts of a platform, taken from its ultrasound multiplexer.
 */
public abstract class PlatformGekkoGenericProperties implements IPlatformProperties
{
    private final boolean useEmulation;
    private final EnumMuxUS muxUS;

    public PlatformGekkoGenericProperties(final boolean _useEmulation, final EnumMuxUS _muxUS)
    {
        this.useEmulation = _useEmulation;
        this.muxUS = _muxUS;
    }

    /**
     * The emulation flag is only stored and reported here; no channel count depends on it.
     */
    public boolean useEmulation()
    {
        return this.useEmulation;
    }

    @Override
    public int getCountOfPAChannelMax()
    {
        return this.muxUS.getElementCount();
    }

    @Override
    public int getCountOfPAChannelReceptionMax()
    {
        return this.muxUS.getReceptionChannelCount();
    }

    @Override
    public int getCountOfPAChannelEmissionMax()
    {
        return this.muxUS.getElementCount();
    }

    @Override
    public int getCountOfMUXPAChannelReceptionMax()
    {
        return this.muxUS.getElementCount();
    }
}
