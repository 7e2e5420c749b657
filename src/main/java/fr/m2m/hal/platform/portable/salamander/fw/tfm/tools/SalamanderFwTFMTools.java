/*
 * Salamander TFM tools: every behaviour comes from GekkoGenericFwTFMTools, with the properties and
 * platform tools passed through.
 */
package fr.m2m.hal.platform.portable.salamander.fw.tfm.tools;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.GekkoGenericFwTFMTools;

public class SalamanderFwTFMTools extends GekkoGenericFwTFMTools
{
    public SalamanderFwTFMTools(final IGekkoFwTFMProperties fwProperties, final IPlatformTools platformTools)
    {
        super(fwProperties, platformTools);
    }
}
