/*
 * Firmware tools of the Gekko TFM firmware. The constructor passes the TFM properties and platform
 * tools straight to GekkoGenericFwTFMTools and adds nothing else.
 */
package fr.m2m.hal.platform.portable.gekko.fw.tfm.tools;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.GekkoGenericFwTFMTools;

public class GekkoFwTFMTools extends GekkoGenericFwTFMTools
{
    public GekkoFwTFMTools(final IGekkoFwTFMProperties fwProperties, final IPlatformTools platformTools)
    {
        super(fwProperties, platformTools);
    }
}
