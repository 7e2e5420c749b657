/*
 * An emission transducer adds pulse tension and pulse width to the base transducer.
 */
package fr.m2m.hal.settings.data.interfaces.base;

public interface ITransducerEmission extends ITransducerBase
{
    double getPulseTension();

    double getPulseWidth();
}
