package fr.m2m.hal.settings.data.interfaces.full;

public interface IFullSettingsData
{
    /**
     * @return the sampling frequency in MHz.
     */
    double getSamplingFrequency();
}
