package fr.m2m.hal.settings.data.interfaces.base;

import java.util.Set;

/**
 * Channels are transducer channels; times are in µs.
 */
public interface ITimeslotBase
{
    Set<Integer> getEmissionActiveChannels();

    Set<Integer> getReceptionActiveChannels();

    double getEmissionDelay(int channel);

    double getReceptionDelay(int channel);

    double getDigitizationDelay();

    double getDigitizationLength();
}
