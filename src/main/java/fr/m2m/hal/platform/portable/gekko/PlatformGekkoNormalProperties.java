/*
 * Holds the Gekko-specific platform properties: the platform identifier chosen from the emulation
 * flag, which converter channel pairs have crosstalk, and the temperature cut for each sensor
 * hardware revision.
 */
package fr.m2m.hal.platform.portable.gekko;

import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.generic.PlatformGekkoGenericProperties;

public class PlatformGekkoNormalProperties extends PlatformGekkoGenericProperties
{

    /********************************************************************************
     * CONSTRUCTOR
     ********************************************************************************/

    public PlatformGekkoNormalProperties(final boolean _useEmulation, final EnumMuxUS _muxUS)
    {
        super(_useEmulation, _muxUS);
    }

    /**
     * The check is symmetric and covers exactly the pairs {1,2} and {3,4}. For example, (2,1) is
     * true but (2,3) and (1,1) are false.
     */
    public boolean hasConvCrossTalk(final int channelIndex1, final int channelIndex2)
    {
        //
        // Channels 1 and 2 are paired, as are channels 3 and 4
        //

        return (channelIndex1 == 1 && channelIndex2 == 2) || (channelIndex1 == 2 && channelIndex2 == 1)
                || (channelIndex1 == 3 && channelIndex2 == 4) || (channelIndex1 == 4 && channelIndex2 == 3);
    }

    @Override
    public EnumPlatform getPlatform()
    {
        return (this.useEmulation() ? EnumPlatform.GEKKO_EMU : EnumPlatform.GEKKO);
    }

    @Override
    public double convertTemperatureCutSensorRevision(final int hardwareRevision)
    {
        // Only hardware revision 0 is supported and yields 60.0. Any other revision throws
        // HALUnsupportedOperationException.
        switch (hardwareRevision)
        {
            case 0:
            {
                return 60.0;
            }
            default:
            {
                throw new HALUnsupportedOperationException();
            }
        }
    }
}
