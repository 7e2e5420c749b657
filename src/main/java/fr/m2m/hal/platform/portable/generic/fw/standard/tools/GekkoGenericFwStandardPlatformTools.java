/*
 * Platform tools of the standard firmware: the emulation flag and the three PA channel maxima go
 * unchanged to AGenericPlatformTools.
 */
package fr.m2m.hal.platform.portable.generic.fw.standard.tools;

import fr.m2m.hal.platform.portable.generic.AGenericPlatformTools;

public class GekkoGenericFwStandardPlatformTools extends AGenericPlatformTools
{
    public GekkoGenericFwStandardPlatformTools(final boolean isEmu, final int countOfPAChannelMax,
            final int countOfPAChannelReceptionMax, final int countOfPAChannelEmissionMax)
    {
        super(isEmu, countOfPAChannelMax, countOfPAChannelReceptionMax, countOfPAChannelEmissionMax);
    }
}
