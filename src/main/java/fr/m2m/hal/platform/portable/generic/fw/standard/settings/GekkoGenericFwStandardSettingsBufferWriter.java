/*
 * Buffer writer of the standard firmware: it inherits the PA setters and forwards every
 * conventional setter to a ChunkDigitizationConvSetter built over the same mapper. PA and
 * conventional values therefore end up in one settings buffer. The generator can then hand a
 * single object, typed as both setter interfaces, to its pulse voltage and pulse width hooks.
 */
package fr.m2m.hal.platform.portable.generic.fw.standard.settings;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;

/**
 * Standard-firmware buffer writer: the PA setters, and the conventional setters handed to a
 * conv setter over the same buffer.
 */
public class GekkoGenericFwStandardSettingsBufferWriter extends ChunkDigitizationPASetter implements IChunkDigitizationConvSetter {

    /**
     * Kept here as well as in the superclass so that callers can reach it through
     * getBufferMapperSupport.
     */
    private final IBufferMapperSupport bufferMapperSupport;
    /**
     * Owned by this writer and created once. It shares the mapper with the PA setters, so a reset
     * of that mapper affects both.
     */
    private final ChunkDigitizationConvSetter convSetter;

    public GekkoGenericFwStandardSettingsBufferWriter(IBufferMapperSupport pBufferMapperSupport, Tools.EPAType pPAType) {
        super(pBufferMapperSupport, pPAType);
        this.bufferMapperSupport = pBufferMapperSupport;
        this.convSetter = new ChunkDigitizationConvSetter(pBufferMapperSupport);
    }

    /**
     * Returns the same mapper that both the PA and conventional writes use.
     */
    public IBufferMapperSupport getBufferMapperSupport() {
        return this.bufferMapperSupport;
    }

    /**
     * Each of the following methods forwards its arguments unchanged to the conv setter. Changing
     * what a conventional parameter writes therefore means changing ChunkDigitizationConvSetter,
     * not these methods.
     */
    @Override
    public void set_staticParam_hv_pulse_voltage_conv(int voltageCV) {
        this.convSetter.set_staticParam_hv_pulse_voltage_conv(voltageCV);
    }

    @Override
    public void set_staticParam_gl_sampling_cv(int xk, double expectedSamplingPeriodUs) {
        this.convSetter.set_staticParam_gl_sampling_cv(xk, expectedSamplingPeriodUs);
    }

    @Override
    public void set_dynamicParam_pg_conv_activ_ch(int selectedPa, int converterAsic, boolean isActive) {
        this.convSetter.set_dynamicParam_pg_conv_activ_ch(selectedPa, converterAsic, isActive);
    }

    @Override
    public void set_dynamicParam_pg_pulse_width_conv(int selectedPa, int converterAsic, double pulseWidth) {
        this.convSetter.set_dynamicParam_pg_pulse_width_conv(selectedPa, converterAsic, pulseWidth);
    }

    @Override
    public void set_dynamicParam_loisRetardEmission_cv(int selectedPa, int converterAsic, double retardUs) {
        this.convSetter.set_dynamicParam_loisRetardEmission_cv(selectedPa, converterAsic, retardUs);
    }

    @Override
    public void set_dynamicParam_conv_pipe_delay(int selectedPa, double pipeDelayUs, double expectedSamplingPeriod) {
        this.convSetter.set_dynamicParam_conv_pipe_delay(selectedPa, pipeDelayUs, expectedSamplingPeriod);
    }

    @Override
    public void set_dynamicParam_conv_control_bits(int selectedPa, boolean pdEnabled) {
        this.convSetter.set_dynamicParam_conv_control_bits(selectedPa, pdEnabled);
    }
}
