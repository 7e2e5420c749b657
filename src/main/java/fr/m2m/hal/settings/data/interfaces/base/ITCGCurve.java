/*
 * A TCG curve: its points plus one gain offset for the whole curve.
 */
package fr.m2m.hal.settings.data.interfaces.base;

import java.util.List;

public interface ITCGCurve
{
    List<ITCGPoint> getPoints();

    double getGainOffset();
}
