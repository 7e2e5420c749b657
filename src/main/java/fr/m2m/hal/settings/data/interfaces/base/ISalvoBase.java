/*
 * A salvo: emission and reception transducers plus timeslots read by count and index.
 */
package fr.m2m.hal.settings.data.interfaces.base;

public interface ISalvoBase
{
    ITransducerEmission getTransducerEmission();

    ITransducerBase getTransducerReception();

    int getTimeslotCount();

    ITimeslotBase getTimeslot(int index);
}
