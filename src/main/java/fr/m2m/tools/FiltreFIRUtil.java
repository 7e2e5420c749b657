package fr.m2m.tools;

public class FiltreFIRUtil
{
    /** Half width of the default reception band, relative to the central frequency. */
    private static final double RECEPTION_HALF_BAND_RATIO = 0.5;
    /** Half width of the default transmission band, wider than the reception one. */
    private static final double TRANSMISSION_HALF_BAND_RATIO = 0.8;

    private FiltreFIRUtil()
    {
    }

    /**
     * @return {min, max} in MHz around the central frequency.
     */
    public static double[] computeDefaultFIRFreqMinMax(final double centralFrequencyInMHz,
            final boolean isTransmissionFIR)
    {
        final double ratio = isTransmissionFIR ? TRANSMISSION_HALF_BAND_RATIO : RECEPTION_HALF_BAND_RATIO;
        return new double[] { centralFrequencyInMHz * (1 - ratio), centralFrequencyInMHz * (1 + ratio) };
    }
}
