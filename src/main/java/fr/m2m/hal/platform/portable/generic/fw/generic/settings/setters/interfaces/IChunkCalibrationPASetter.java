/*
 * Writes PA gain values by index and reports how many exist.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkCalibrationPASetter
{
    void set_staticParam_pa_gain_value(int idx, short value);

    int count_staticParam_pa_gain_values();
}
