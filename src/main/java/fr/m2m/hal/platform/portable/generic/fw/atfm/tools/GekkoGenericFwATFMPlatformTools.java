/*
 * Platform tools of the ATFM firmware. The emulation flag and the three channel maxima go to
 * AGenericPlatformTools unchanged, with no behaviour added.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm.tools;

import fr.m2m.hal.platform.portable.generic.AGenericPlatformTools;

public class GekkoGenericFwATFMPlatformTools extends AGenericPlatformTools
{
    public GekkoGenericFwATFMPlatformTools(final boolean isEmu, final int countOfPAChannelMax,
            final int countOfPAChannelReceptionMax, final int countOfPAChannelEmissionMax)
    {
        super(isEmu, countOfPAChannelMax, countOfPAChannelReceptionMax, countOfPAChannelEmissionMax);
    }
}
