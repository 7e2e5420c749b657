/*
 * TFM view of the firmware tools: turns two numeric sum gains and a boost flag into digital gains,
 * which expose a linear post-processing factor.
 */
package fr.m2m.hal.fw.tools.tfm;

import fr.m2m.hal.fw.tools.IFwTools;

public interface IFwTFMTools extends IFwTools
{
    ITFMDigitalGains computeTFMDigitalGains(double firstNumericGainOnSum, double secondNumericGainOnSum,
            boolean boostEnabled);

    public interface ITFMDigitalGains
    {
        /**
         * @return the linear factor applied after processing.
         */
        double getPostProcessingGain();
    }
}
