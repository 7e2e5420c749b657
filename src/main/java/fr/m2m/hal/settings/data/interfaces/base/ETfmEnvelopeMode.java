/*
 * Whether TFM output is enveloped, as returned by ISalvoTFM.getEnvelopeMode.
 */
package fr.m2m.hal.settings.data.interfaces.base;

public enum ETfmEnvelopeMode
{
    NO_ENVELOPE,
    ENVELOPE
}
