/*
 * Generic settings: the list of salvoes and the always-RX flag, on top of the sampling frequency.
 */
package fr.m2m.hal.settings.data.interfaces.full;

import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;

import java.util.List;

public interface IFullSettingsDataGeneric extends IFullSettingsData
{
    List<ISalvoBase> getSalvoes();

    boolean isAlwaysRxModeEnabled();
}
