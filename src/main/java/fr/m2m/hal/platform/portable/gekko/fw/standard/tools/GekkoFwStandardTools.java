/*
 * Firmware tools of the Gekko standard firmware. The constructor hands the standard properties and
 * platform tools to GekkoGenericFwTools unchanged and adds nothing of its own.
 */
package fr.m2m.hal.platform.portable.gekko.fw.standard.tools;

import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.tools.GekkoGenericFwTools;

public class GekkoFwStandardTools extends GekkoGenericFwTools
{
    public GekkoFwStandardTools(final IGekkoGenericFwStandardProperties fwProperties, final IPlatformTools platformTools)
    {
        super(fwProperties, platformTools);
    }
}
