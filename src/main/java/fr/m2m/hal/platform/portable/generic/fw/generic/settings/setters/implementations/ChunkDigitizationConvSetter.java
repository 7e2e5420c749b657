/*
 * Turns converter settings given as physical quantities into integer codes and writes them through
 * the buffer mapper by parameter name and index. Static settings go to index 0, dynamic ones to
 * the selected PA's index, and per-converter names take a one-based suffix. The voltage is
 * range-checked before writing, the activation mask is read, changed and written back, and the
 * control word goes to a1 only if that parameter was counted at construction.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;

public class ChunkDigitizationConvSetter implements IChunkDigitizationConvSetter {
    /**
     * Inclusive bounds for the converter high-voltage code.
     */
    private static final int min_voltage_cv = 0;
    private static final int max_voltage_cv = 200;

    /**
     * Only its constant count is used: 13 constants cap the sampling index at 12.
     */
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

    private final IBufferMapper bufferMapper;

    private final boolean a1ConvControlBitsExists;

    public ChunkDigitizationConvSetter(IBufferMapper bufferMapper) {
        this.bufferMapper = bufferMapper;

        // Checked once here, so the mapper must already know its parameters when this setter is
        // built.
        this.a1ConvControlBitsExists = bufferMapper.countParam("a1_conv_control_bits") > 0;
    }


    @Override
    public void set_staticParam_hv_pulse_voltage_conv(int voltageCV) {
        if (voltageCV < min_voltage_cv || voltageCV > max_voltage_cv) {
            throw new HALInvalidValueException("hv_pulse_voltage_conv", voltageCV);
        }

        this.bufferMapper.setUnsignedValue("hv_pulse_voltage_conv", 0, voltageCV);
    }

    @Override
    public void set_staticParam_gl_sampling_cv(int xk, double expectedSamplingPeriodUs) {
        this.bufferMapper.setUnsignedValue("gl_sampling_cv" + (xk + 1), 0, getSamplingCoeff(expectedSamplingPeriodUs));
    }

    @Override
    public void set_dynamicParam_pg_conv_activ_ch(int selectedPa, int converterAsic, boolean isActive) {
        int pg_conv_activ_ch = this.bufferMapper.getUnsignedParam("pg_conv_activ_ch", selectedPa);

        if (isActive) {
            // Read-modify-write of one bit: converterAsic 2 turns mask 0b0001 into 0b0101. Java
            // masks the shift count to 0..31.
            pg_conv_activ_ch |= 1 << converterAsic;
        } else {
            pg_conv_activ_ch &= ~(1 << converterAsic);
        }

        this.bufferMapper.setUnsignedValue("pg_conv_activ_ch", selectedPa, pg_conv_activ_ch);
    }

    @Override
    public void set_dynamicParam_pg_pulse_width_conv(int selectedPa, int converterAsic, double pulseWidth) {
        this.bufferMapper.setUnsignedValue("pg_pulse_width_conv" + (converterAsic + 1), selectedPa, this.bufferMapper.round(pulseWidth, 2.5));
    }

    @Override
    public void set_dynamicParam_loisRetardEmission_cv(int selectedPa, int converterAsic, double retardUs) {
        // The delay is multiplied by 1000 before rounding with step 2.5, while the pulse width
        // above is rounded as given.
        this.bufferMapper.setUnsignedValue("pg_start_pulse_conv" + (converterAsic + 1), selectedPa, this.bufferMapper.round(retardUs * 1_000, 2.5));
    }

    @Override
    public void set_dynamicParam_conv_pipe_delay(int selectedPa, double pipeDelayUs, double expectedSamplingPeriod) {
        // Divides by the rate times 100, truncated to int, then adds 0.5 so the cast rounds half
        // up: period 0.5 and delay 10 give 1000 / 200 + 0.5, stored as 5.
        int pipe = (int) (pipeDelayUs * 100 / ((int) ((1 / expectedSamplingPeriod) * 100)) + 0.5);
        this.bufferMapper.setUnsignedValue("conv_pipe_delay", selectedPa, pipe);
    }

    @Override
    public void set_dynamicParam_conv_control_bits(int selectedPa, boolean pdEnabled) {
        // The two words differ only in the bits of 0x4600; the same word goes to a0 and, if
        // present, a1.
        int value = pdEnabled ? 0x6661 : 0x2061;

        this.bufferMapper.setUnsignedValue("a0_conv_control_bits", selectedPa, value);

        if (this.a1ConvControlBitsExists) {
            this.bufferMapper.setUnsignedValue("a1_conv_control_bits", selectedPa, value);
        }
    }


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
