/*
 * Firmware tools for a non-TFM firmware. Because it has no TFM tools, asFwTFMTools always throws
 * HALUnsupportedOperationException.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.tools;

import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.fw.tools.IFwTools;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.platform.IPlatformTools;

/**
 * Tools of a firmware that is not TFM.
 */
public class GekkoGenericFwTools implements IFwTools
{
    public GekkoGenericFwTools(final IHALFirmwareProperties fwProperties, final IPlatformTools platformTools)
    {
        super();
    }

    @Override
    public IFwTFMTools asFwTFMTools()
    {
        throw new HALUnsupportedOperationException();
    }
}
