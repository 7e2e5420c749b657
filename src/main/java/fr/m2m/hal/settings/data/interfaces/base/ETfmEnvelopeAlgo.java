/*
 * Envelope algorithms for TFM; FIR is the only one declared.
 */
package fr.m2m.hal.settings.data.interfaces.base;

public enum ETfmEnvelopeAlgo
{
    FIR
}
