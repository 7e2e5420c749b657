/*
 * TFM salvo settings on top of the base salvo: envelope mode and filter, pixel and time-of-flight
 * grid sizes, TCG curves, time step, two numeric gains on the sum with a boost flag, output flags
 * and an emission decimator.
 */
package fr.m2m.hal.settings.data.interfaces.base;

import java.util.List;

public interface ISalvoTFM extends ISalvoBase
{
    ETfmEnvelopeMode getEnvelopeMode();

    float[] getEnvelopeFilterCoef();

    int getPixelXCount();

    int getPixelYCount();

    int getTofXCount();

    int getTofYCount();

    int getTCGFirstColumn();

    List<ITCGCurve> getTCGCurves();

    double getDt();

    /**
     * GekkoGenericFwTFMTools treats it as dB and adds it to the second gain before conversion.
     */
    double getFirstNumericGainOnSum();

    double getSecondNumericGainOnSum();

    boolean isBoostEnabled();

    boolean isEchoDynXEnabled();

    boolean isEchoDynZEnabled();

    boolean isPixelDataEnabled();

    /**
     * @return k: every k-th emission is kept.
     */
    int getEmissionDecimator();
}
