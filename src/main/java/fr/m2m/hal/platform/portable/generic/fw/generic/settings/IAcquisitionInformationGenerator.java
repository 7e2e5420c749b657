/*
 * Turns full settings into acquisition information, giving the timeslot count and the frame size
 * with its header.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

public interface IAcquisitionInformationGenerator
{
    IAcquisitionInformation getAcquisitionInformation(IFullSettingsData settings);
}
