package fr.m2m.hal.platform.portable.salamander;

import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.gekko.PlatformGekkoNormalProperties;

/**
 * Salamander properties. The temperature cut and the conventional cross-talk pairs follow the
 * Gekko board.
 */
public class PlatformSalamanderProperties extends PlatformGekkoNormalProperties
{
    public PlatformSalamanderProperties(final EnumMuxUS muxUS, final boolean useEmulation)
    {
        super(useEmulation, muxUS);
    }

    @Override
    public EnumPlatform getPlatform()
    {
        return this.useEmulation() ? EnumPlatform.SALAMANDER_EMU : EnumPlatform.SALAMANDER;
    }
}
