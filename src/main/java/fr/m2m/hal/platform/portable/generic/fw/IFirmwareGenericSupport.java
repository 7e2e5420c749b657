package fr.m2m.hal.platform.portable.generic.fw;

import fr.m2m.hal.fw.tools.IFwTools;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

/**
 * A firmware category loaded on a platform.
 */
public interface IFirmwareGenericSupport
{
    IFwTools getFwTools();

    /**
     * Builds the settings buffer of the given settings and sends it to the device.
     */
    void configure(IFullSettingsData settings);
}
