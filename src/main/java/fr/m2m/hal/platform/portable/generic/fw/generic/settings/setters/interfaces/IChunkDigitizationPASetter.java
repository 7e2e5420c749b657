/*
 * Writes phased-array settings into a buffer. The static values cover the timeslot count, the
 * pulse voltage, sampling and the iir flag. The dynamic values are indexed by the selected PA and,
 * where given, a sub-channel: emission activation and delays, pulse width, reception start and
 * delays, sum activation and aperture, digitization delay, depth, PRF and pipe delay. Time
 * arguments are paired with the expected sampling period they are measured against.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkDigitizationPASetter
{
    void set_dynamicParam_pg_activ_ch(int selectedPa, int paSubChannel, boolean isActive);

    void set_dynamicParam_loisRetardEmission_pa(int selectedPa, int paSubChannel, double retardUs);

    void set_dynamicParam_pg_pulse_width_pa(int selectedPa, double pulseWidthNs);

    void set_dynamicParam_st_reception_start_focus(int selectedPa, double rxBlankingTimeUs, double expectedSamplingPeriodUs);

    /**
     * The multiplexed TFM writer replaces ri with ri modulo its reception maximum before this
     * write.
     */
    void set_dynamicParam_st_reception_delay_ch(int selectedPa, int ri, double rxDelayUs, double expectedSamplingPeriodUs);

    /**
     * The multiplexed TFM writer folds paSubChannel the same way, writes only when activating, and
     * always updates the pg_mux_ch bit of the unfolded channel.
     */
    void set_dynamicParam_sum_active_ch(int selectedPa, int paSubChannel, boolean activated);

    void set_dynamicParam_sq_digit_delay(int selectedPa, double delayUs, double expectedSamplingPeriodUs);

    void set_dynamicParam_pa_pipe_delay(int selectedPa, double pipeDelay, double expectedSamplingPeriodUs);

    void set_dynamicParam_sq_digit_depth(int selectedPa, int digitDepth);

    void set_dynamicParam_sq_prf_value(int selectedPa, double samplingPeriodUs);

    void set_dynamicParam_sum_aperture(int selectedPa, int apertureEffective);

    void set_staticParam_sq_time_slot_number(int timeSlotNumber);

    void set_staticParam_hv_pulse_voltage_pa(int paDemandeParIsequence, int paVoltageV);

    void set_staticParam_gl_sampling_pa(double realPeriodUs);

    void set_staticParam_iir_e(boolean iirEnabled);
}
