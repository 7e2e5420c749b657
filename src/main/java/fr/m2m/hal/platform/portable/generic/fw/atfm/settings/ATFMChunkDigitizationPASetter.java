/*
 * Adapts the generic PA chunk digitization setter to the ATFM firmware. The two delay setters
 * accept only a 100 MHz sampling frequency before deferring to the parent. The digit depth is
 * written straight to the buffer. The static PA sampling setter snaps the requested frequency to
 * one of five supported rates, then writes the IIR filter coefficients and the rate code through
 * the shared bufferMapper.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm.settings;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkDigitizationPASetter;

public class ATFMChunkDigitizationPASetter extends ChunkDigitizationPASetter
{
    public ATFMChunkDigitizationPASetter(final IBufferMapper bufferMapper, final Tools.EPAType paType)
    {
        super(bufferMapper, paType);
    }

    @Override
    public void set_dynamicParam_sq_digit_delay(final int dynamicParamIndex, final double samplingDelay,
            final double samplingFrequency)
    {
        // The comparison is exact on doubles: 100.0 passes, while 99.9999 or 50.0 throw
        // HALInvalidValueException before anything is written.
        if(samplingFrequency != 100.0/*MHz*/)
        {
            throw new HALInvalidValueException("samplingFrequency", samplingFrequency);
        }
        super.set_dynamicParam_sq_digit_delay(dynamicParamIndex, samplingDelay, samplingFrequency);
    }

    @Override
    public void set_dynamicParam_pa_pipe_delay(final int dynamicParamIndex, final double samplingDelay,
            final double samplingFrequency)
    {
        // Same exact 100 MHz check as the digit delay setter.
        if(samplingFrequency != 100.0/*MHz*/)
        {
            throw new HALInvalidValueException("samplingFrequency", samplingFrequency);
        }
        super.set_dynamicParam_pa_pipe_delay(dynamicParamIndex, samplingDelay, samplingFrequency);
    }

    @Override
    public void set_dynamicParam_sq_digit_depth(final int dynamicParamIndex, final int digitDepth)
    {
        // Overrides the parent without calling it, storing the depth unchanged as an unsigned
        // value at the dynamic parameter index.
        this.bufferMapper.setUnsignedValue("sq_digit_depth", dynamicParamIndex, digitDepth);
    }

    /**
     * Each coefficient equals 100 MHz divided by the frequency, minus one. For example, 25 MHz
     * gives 100/25 - 1 = 3.
     */
    public static enum EnumSamplingFrequency {
        F100MHZ(100.0d, 0),
        F50MHZ(50.0d, 1),
        F25MHZ(25.0d, 3),
        F12_5MHZ(12.5d, 7),
        F6_25MHZ(6.25d, 15);

        private int samplingCoeff;
        private double samplingFrequency; // in MHz

        private EnumSamplingFrequency(final double samplingFrequency, final int samplingCoeff)
        {
            this.samplingFrequency = samplingFrequency;
            this.samplingCoeff = samplingCoeff;
        }

        public int getSamplingCoeff()
        {
            return this.samplingCoeff;
        }

        public double getSamplingFrequency()
        {
            return this.samplingFrequency;
        }

        /**
         * Does a linear search for the smallest absolute gap; because the test is strict <, a tie
         * keeps the earlier, higher frequency. For 30 MHz the gaps are 70, 20, 5, 17.5 and 23.75,
         * so F25MHZ wins.
         */
        public static EnumSamplingFrequency findBestValueFor(final double samplingFrequencyToFind)
        {
            EnumSamplingFrequency[] values = EnumSamplingFrequency.values();
            double smallestGap = Double.MAX_VALUE;
            int indexForSmallestGap = -1;

            for (int i = 0, nb = values.length; i < nb; ++i)
            {
                double tempGap = Math.abs(values[i].getSamplingFrequency() - samplingFrequencyToFind);
                if (tempGap < smallestGap)
                {
                    smallestGap = tempGap;
                    indexForSmallestGap = i;
                }
            }

            // A NaN input never compares smaller, so the index stays at -1 and this access throws
            // ArrayIndexOutOfBoundsException.
            EnumSamplingFrequency result = values[indexForSmallestGap];
            
            // The tolerance is 1% of the requested value. For 30 MHz the 5 MHz gap exceeds 0.3, so
            // a warning is logged, but the closest rate is still returned.
            if(smallestGap > (samplingFrequencyToFind*0.01)) // greater than 1%
            {
                StringBuilder sb = new StringBuilder();
                sb.append("WARNING: Gap between sampling frequency expected and setted is greater than 1% ! ");
                sb.append("(Expected: ").append(samplingFrequencyToFind).append("MHz")
                    .append(" ; Setted: ").append(result.getSamplingFrequency()).append("MHz")
                    .append(" ; Gap: ").append(smallestGap).append("MHz")
                    .append(")");
                
                LogSettings.printLn(sb.toString());
            }
            
            return result;
        }

    } // end enum: EnumSamplingFrequency

    @Override
    public void set_staticParam_gl_sampling_pa(final double samplingFrequency)
    {
        // nearest supported sampling frequency
        final EnumSamplingFrequency bestSamplingFrequencyEnum = EnumSamplingFrequency.findBestValueFor(samplingFrequency);

        // set IIR values !!!
        int iirNumCoeff, iirDenCoeff;
        // Each supported rate has its own numerator and denominator pair. The default branch is
        // not reached, since all five constants have cases.
        switch (bestSamplingFrequencyEnum)
        {
        case F100MHZ:
            iirNumCoeff = 31964;
            iirDenCoeff = 31160;
            break;
        case F50MHZ:
            iirNumCoeff = 31198;
            iirDenCoeff = 29628;
            break;
        case F25MHZ:
            iirNumCoeff = 29765;
            iirDenCoeff = 26763;
            break;
        case F12_5MHZ:
            iirNumCoeff = 27220;
            iirDenCoeff = 21672;
            break;
        case F6_25MHZ:
            iirNumCoeff = 22990;
            iirDenCoeff = 13212;
            break;
        default:
            throw new HALInvalidValueException("Sampling frequency", bestSamplingFrequencyEnum.toString());

        }

        // IIR is enabled and both coefficients are written before the rate code. For example, 50
        // MHz writes 31198 and 29628, then gl_sampling_pa = 1.
        this.set_staticParam_iir_e(true);
        this.set_staticParam_pa_iir_coeff_num(iirNumCoeff);
        this.set_staticParam_pa_iir_coeff_den(iirDenCoeff);

        this.bufferMapper.setUnsignedValue("gl_sampling_pa", 0, bestSamplingFrequencyEnum.getSamplingCoeff());
    }

    /**
     * Static parameters use buffer index 0.
     */
    private void set_staticParam_pa_iir_coeff_num(final int value)
    {
        this.bufferMapper.setUnsignedValue("pa_iir_coeff_num", 0, value);
    }

    private void set_staticParam_pa_iir_coeff_den(final int value)
    {
        this.bufferMapper.setUnsignedValue("pa_iir_coeff_den", 0, value);
    }
}
