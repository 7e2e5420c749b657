package fr.m2m.hal.settings.data.interfaces.full;

import fr.m2m.hal.settings.data.interfaces.base.ITransducerBase;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;

public interface IFullSettingsDataATFM extends IFullSettingsData
{
    ITransducerEmission getTransducerEmission();

    ITransducerBase getTransducerReception();

    /**
     * @return the digitization delay in µs.
     */
    double getDigitizationDelay();

    /**
     * @return the digitization length in µs.
     */
    double getDigitizationLength();
}
