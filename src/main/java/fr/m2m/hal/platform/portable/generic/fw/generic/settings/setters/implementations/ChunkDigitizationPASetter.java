/*
 * Converts phased-array acquisition settings into integer codes written through the buffer mapper,
 * serving both the digitization and calibration setter interfaces from one object. Dynamic
 * settings are stored at the selected PA's index and static ones at index 0, with one-based
 * suffixes on per-channel names. Bit-field activations are delegated to Tools together with the PA
 * type given at construction. Time values are scaled by the sampling period argument and rounded
 * half up, and depth and voltage are validated before writing.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;

public class ChunkDigitizationPASetter implements IChunkDigitizationPASetter, IChunkCalibrationPASetter {
    /**
     * Inclusive bounds for each PA high-voltage code.
     */
    private static final int min_voltage_pa = 0;
    private static final int max_voltage_pa = 100;

    /**
     * Passed unchanged to each Tools bit-field call; this class reads it nowhere else.
     */
    public final Tools.EPAType paType;
    public final IBufferMapper bufferMapper;

    private enum Freq_echantillonnage {
        F100MHZ,
        F50MHZ,
        F33MHZ,
        F25MHZ,
        F20MHZ,
        F16MHZ,
        F14MHZ,
        F12MHZ,
        F11MHZ,
        F10MHZ,
        F9MHZ,
        F8MHZ,
        F7MHZ
    }

    public ChunkDigitizationPASetter(IBufferMapper bufferMapper, Tools.EPAType paType) {
        this.bufferMapper = bufferMapper;
        this.paType = paType;
    }

    @Override
    public void set_dynamicParam_pg_activ_ch(int selectedPa, int paSubChannel, boolean isActive) {
        Tools.set_dynamicParam_bitField(this.bufferMapper, this.paType, "pg_activ_ch", selectedPa, paSubChannel, isActive);
    }

    @Override
    public void set_dynamicParam_loisRetardEmission_pa(int selectedPa, int paSubChannel, double retardUs) {
        // Channel 0 writes pg_start_pulse_ch1; the delay is multiplied by 1000 before rounding
        // with step 2.5.
        this.bufferMapper.setUnsignedValue("pg_start_pulse_ch" + (paSubChannel + 1), selectedPa, this.bufferMapper.round(retardUs * 1_000, 2.5));
    }

    @Override
    public void set_dynamicParam_pg_pulse_width_pa(int selectedPa, double pulseWidthNs) {
        this.bufferMapper.setUnsignedValue("pg_pulse_width_pa", selectedPa, this.bufferMapper.round(pulseWidthNs, 2.5));
    }

    @Override
    public void set_dynamicParam_st_reception_start_focus(int selectedPa, double rxBlankingTimeUs, double expectedSamplingPeriodUs) {
        // Unlike the pipe delays, this multiplies the time by the period argument directly: 2.0
        // and 50 give 100.5, cast to 100.
        int value = (int) (rxBlankingTimeUs * expectedSamplingPeriodUs + 0.5);
        this.bufferMapper.setUnsignedValue("st_reception_start_focus", selectedPa, value);
    }

    @Override
    public void set_dynamicParam_st_reception_delay_ch(int selectedPa, int ri, double rxDelayUs, double expectedSamplingPeriodUs) {
        int value = (int) (rxDelayUs * expectedSamplingPeriodUs + 0.5);
        // Same formula as the focus start, stored under st_reception_delay_ch with suffix ri + 1.
        this.bufferMapper.setUnsignedValue("st_reception_delay_ch" + (ri + 1), selectedPa, value);
    }

    @Override
    public void set_dynamicParam_sum_active_ch(int selectedPa, int paSubChannel, boolean activated) {
        // The parameter name is sum_activ_ch, spelled differently from this method's name.
        Tools.set_dynamicParam_bitField(this.bufferMapper, this.paType, "sum_activ_ch", selectedPa, paSubChannel, activated);
    }

    @Override
    public void set_dynamicParam_sq_digit_delay(int selectedPa, double delayUs, double expectedSamplingPeriodUs) {
        // Same formula as conv_pipe_delay: 1 / period * 100, truncated, becomes the divisor, and
        // +0.5 rounds half up for non-negative results.
        int pipe = (int) (delayUs * 100 / ((int) ((1 / expectedSamplingPeriodUs) * 100)) + 0.5);
        this.bufferMapper.setUnsignedValue("sq_digit_delay", selectedPa, pipe);
    }

    @Override
    public void set_dynamicParam_pa_pipe_delay(int selectedPa, double pipeDelay, double expectedSamplingPeriodUs) {
        int pipe = (int) (pipeDelay * 100 / ((int) ((1 / expectedSamplingPeriodUs) * 100)) + 0.5);
        this.bufferMapper.setUnsignedValue("pa_pipe_delay", selectedPa, pipe);
    }

    @Override
    public void set_dynamicParam_sq_digit_depth(int selectedPa, int digitDepth) {
        // Odd depths throw. Java's remainder keeps the sign, so -3 throws too, while negative even
        // values pass.
        if (digitDepth % 2 != 0) {
            throw new HALInvalidValueException("Le nombre d'échantillon doit être modulo 2 !");
        }

        this.bufferMapper.setUnsignedValue("sq_digit_depth", selectedPa, digitDepth);
    }

    @Override
    public void set_dynamicParam_sq_prf_value(int selectedPa, double samplingPeriodUs) {
        // The period is inverted into a rate before rounding with step 0.01.
        double frequencyMHz = 1 / samplingPeriodUs;

        this.bufferMapper.setUnsignedValue("sq_prf_value", selectedPa, this.bufferMapper.round(frequencyMHz, 0.01));
    }

    @Override
    public void set_dynamicParam_sum_aperture(int selectedPa, int apertureEffective) {
        // Positive apertures are stored minus one, so 16 becomes 15; zero and negatives pass
        // unchanged.
        int v = apertureEffective > 0 ? apertureEffective - 1 : apertureEffective;
        this.bufferMapper.setUnsignedValue("sum_aperture", selectedPa, v);
    }

    @Override
    public void set_staticParam_sq_time_slot_number(int timeSlotNumber) {
        this.bufferMapper.setUnsignedValue("sq_time_slot_number", 0, timeSlotNumber);
    }

    @Override
    public void set_staticParam_hv_pulse_voltage_pa(int paDemandeParIsequence, int paVoltageV) {
        if (paVoltageV < min_voltage_pa || paVoltageV > max_voltage_pa) {

            // The one-based suffix appears in both the error and the parameter name, so PA 0
            // targets hv_pulse_voltage_pa1.
            throw new HALInvalidValueException("hv_pulse_voltage_pa" + (paDemandeParIsequence + 1), paVoltageV);
        }

        this.bufferMapper.setUnsignedValue("hv_pulse_voltage_pa" + (paDemandeParIsequence + 1), 0, paVoltageV);
    }

    @Override
    public void set_staticParam_gl_sampling_pa(double realPeriodUs) {
        this.bufferMapper.setUnsignedValue("gl_sampling_pa", 0, getSamplingCoeff(realPeriodUs));
    }

    @Override
    public void set_staticParam_iir_e(boolean iirEnabled) {
        this.bufferMapper.setUnsignedValue("iir_e", 0, iirEnabled ? 1 : 0);
    }

    @Override
    public void set_staticParam_pa_gain_value(int idx, short value) {
        // The short widens with sign extension, so -1 reaches the mapper as int -1.
        // count_staticParam_pa_gain_values reports how many indices the mapper holds under this
        // name.
        this.bufferMapper.setUnsignedValue("pa_gain_value", idx, value);
    }

    @Override
    public int count_staticParam_pa_gain_values() {
        return this.bufferMapper.countParam("pa_gain_value");
    }


    /**
     * Identical to the converter setter's version: the rounded 100 / period minus one, clamped to
     * the 13-constant enum's range 0..12.
     */
    private int getSamplingCoeff(double realPeriodUs) {
        // En MHz.
        int echantillonnage = this.bufferMapper.round(100 / realPeriodUs, 1.0) - 1;
        if (echantillonnage < 0) {
            echantillonnage = 0;
        } else if (echantillonnage >= Freq_echantillonnage.values().length) {
            echantillonnage = Freq_echantillonnage.values().length - 1;
        }
        return echantillonnage;
    }


}
