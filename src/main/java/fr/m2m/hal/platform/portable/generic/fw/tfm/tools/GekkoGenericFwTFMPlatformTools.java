/*
 * Platform tools for the TFM firmware: the constructor passes the emulation flag and the three PA
 * channel limits to AGenericPlatformTools unchanged.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.tools;

import fr.m2m.hal.platform.portable.generic.AGenericPlatformTools;

public class GekkoGenericFwTFMPlatformTools extends AGenericPlatformTools
{
    public GekkoGenericFwTFMPlatformTools(final boolean isEmu, final int countOfPAChannelMax,
            final int countOfPAChannelReceptionMax, final int countOfPAChannelEmissionMax)
    {
        super(isEmu, countOfPAChannelMax, countOfPAChannelReceptionMax, countOfPAChannelEmissionMax);
    }
}
