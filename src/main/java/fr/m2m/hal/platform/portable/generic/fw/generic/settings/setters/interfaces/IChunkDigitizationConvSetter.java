/*
 * Writes conventional (UT) converter settings: the static pulse voltage and sampling, then dynamic
 * values per selected PA. The dynamic values cover activation, pulse width and emission delay per
 * converter ASIC, plus the pipe delay and control bits. The standard buffer writer forwards each
 * of these calls to a ChunkDigitizationConvSetter.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkDigitizationConvSetter
{
    void set_staticParam_hv_pulse_voltage_conv(int voltageCV);

    void set_staticParam_gl_sampling_cv(int xk, double expectedSamplingPeriodUs);

    void set_dynamicParam_pg_conv_activ_ch(int selectedPa, int converterAsic, boolean isActive);

    void set_dynamicParam_pg_pulse_width_conv(int selectedPa, int converterAsic, double pulseWidth);

    void set_dynamicParam_loisRetardEmission_cv(int selectedPa, int converterAsic, double retardUs);

    void set_dynamicParam_conv_pipe_delay(int selectedPa, double pipeDelayUs, double expectedSamplingPeriod);

    void set_dynamicParam_conv_control_bits(int selectedPa, boolean pdEnabled);
}
