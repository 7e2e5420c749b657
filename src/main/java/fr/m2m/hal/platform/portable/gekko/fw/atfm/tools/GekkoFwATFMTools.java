/*
 * Builds the generic firmware tools from ATFM firmware properties and platform tools, passing both
 * unchanged to GekkoGenericFwTools and adding nothing.
 */
package fr.m2m.hal.platform.portable.gekko.fw.atfm.tools;

import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.tools.GekkoGenericFwTools;

public class GekkoFwATFMTools extends GekkoGenericFwTools
{
    public GekkoFwATFMTools(final IGenericFwATFMProperties fwProperties, final IPlatformTools platformTools)
    {
        super(fwProperties, platformTools);
    }
}
