/*
 * Mantis standard firmware tools: the constructor forwards the firmware properties and platform
 * tools to GekkoGenericFwTools, and nothing is overridden.
 */
package fr.m2m.hal.platform.portable.mantis.fw.standard.tools;

import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.tools.GekkoGenericFwTools;

public class MantisFwStandardTools extends GekkoGenericFwTools
{
    public MantisFwStandardTools(final IGekkoGenericFwStandardProperties fwProperties, final IPlatformTools platformTools)
    {
        super(fwProperties, platformTools);
    }
}
