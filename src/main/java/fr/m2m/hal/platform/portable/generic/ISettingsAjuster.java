package fr.m2m.hal.platform.portable.generic;

/**
 * Interface used to ajust the gain of a channel.
 * 
 */
public interface ISettingsAjuster {
	/**
     * Analogic gain linearization.
     * 
     * @param channel
     *            the concerned channel.
     * @param centerFrequencyInMHz
     *            the recording/emission frequency in MHz. Used to find the
     *            desired analogic gain in the coefficient table.
     * @param logarithmicInputGain
     *            the logarithmic input gain
     * @return the gain of the given channel for a given frequency.
     */
    double[] linearizeConvAnalogicGain(final int channel,
            final double centerFrequencyInMHz,
            final double[] logarithmicInputGain);
}
