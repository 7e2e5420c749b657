/*
 * Static helpers that check pulse voltages across all salvos and write them into digitization
 * setters, in a combined PA-and-conventional form and a PA-only form. Both public voltage methods
 * go through one private scan. That scan collects a single PA voltage and a single conventional
 * voltage, throws on any mismatch, and writes only the kinds it actually found. Pulse width
 * handling passes straight to the Gekko normal firmware tools.
 */
package fr.m2m.hal.platform.portable.mantis.fw;

import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.platform.portable.gekko.fw.GekkoNormalFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

public class MantisFwGenericSettingsGeneratorTools {

    private MantisFwGenericSettingsGeneratorTools() {
    }

    /**
     * One object serves as both the PA and the conventional setter, so it is passed twice to the
     * private scan.
     */
    public static <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseVoltage(T setter, IFullSettingsDataGeneric data) {
        initializePulseVoltage(data, setter, setter);
    }

    /**
     * The conventional setter is null here, so a conventional tension is checked but not written.
     */
    public static <T extends IChunkDigitizationPASetter> void initializePulseVoltagePAOnly(T setter, IFullSettingsDataGeneric data) {
        initializePulseVoltage(data, setter, null);
    }

    /**
     * Scans salvos and select high voltage values.
     * PA transducers must have the same pulse tensions in different salvos.
     * All conv transducers must have the same pulse tension.
     *
     * @param setter    Setter for high voltage values.
     * @param convSetter Setter for conv high voltage values. Null when only PA is supported.
     */
    private static void initializePulseVoltage(IFullSettingsDataGeneric data, IChunkDigitizationPASetter setter, IChunkDigitizationConvSetter convSetter) {
        // -1 means no salvo of that kind has been seen yet; if it is still -1 after the scan,
        // nothing is written for that kind.
        double pa_hv = -1;
        double conv_hv = -1;
        // A null salvo list skips the scan, so neither voltage is written.
        if (data.getSalvoes() != null) {
            for (ISalvoBase salvo : data.getSalvoes()) {
                ITransducerEmission emission = salvo.getTransducerEmission();
                if (emission.isPhasedArray()) {
                    if (pa_hv == -1) pa_hv = emission.getPulseTension();
                    else {
                        // Double.compare is exact, so tensions of 40.0 and 40.0000001 are rejected
                        // even though both would round to 40 below.
                        if (Double.compare(pa_hv, emission.getPulseTension()) != 0)
                            throw new HALSettingsGeneratorDataInvalidException("PA Transducers can not have different pulse tension");
                    }
                } else {
                    if (conv_hv == -1) conv_hv = emission.getPulseTension();
                    else {
                        if (Double.compare(conv_hv, emission.getPulseTension()) != 0)
                            throw new HALSettingsGeneratorDataInvalidException("All UT Transducers must have the same pulse tension");
                    }
                }
            }
        }
        if (pa_hv != -1) {
            // The same rounded voltage goes to PA indices 0 and 1; for example 59.5 is written as
            // 60.
            setter.set_staticParam_hv_pulse_voltage_pa(0, (int) Math.round(pa_hv));
            setter.set_staticParam_hv_pulse_voltage_pa(1, (int) Math.round(pa_hv));
        }
        if (convSetter != null && conv_hv != -1) {
            convSetter.set_staticParam_hv_pulse_voltage_conv((int) Math.round(conv_hv));
        }
    }

    /**
     * Pulse widths have no Mantis-specific rule and go unchanged to the Gekko tools.
     */
    public static <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseWidth(T setter, IFullSettingsDataGeneric data) {
        GekkoNormalFwGenericSettingsGeneratorTools.initializePulseWidth(setter, data);
    }

    public static <T extends IChunkDigitizationPASetter> void initializePulseWidthPAOnly(T setter, IFullSettingsDataGeneric data) {
        GekkoNormalFwGenericSettingsGeneratorTools.initializePulseWidthPAOnly(setter, data);
    }

}
