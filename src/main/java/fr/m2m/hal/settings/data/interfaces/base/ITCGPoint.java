/*
 * One TCG curve point, pairing a gain with a time.
 */
package fr.m2m.hal.settings.data.interfaces.base;

public interface ITCGPoint
{
    double getGain();

    double getTime();
}
