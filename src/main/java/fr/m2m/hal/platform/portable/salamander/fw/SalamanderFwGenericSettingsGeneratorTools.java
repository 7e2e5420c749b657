/*
 * Derives high-voltage pulse settings from settings data and writes them through the chunk
 * setters. PA and conventional (UT) emissions are handled separately: each group must share one
 * pulse tension. The PA value is halved and written to two indices, while the conventional value
 * is written whole. Pulse-width setup is delegated unchanged to the Gekko helpers.
 */
package fr.m2m.hal.platform.portable.salamander.fw;

import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.platform.portable.gekko.fw.GekkoNormalFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.util.List;

public class SalamanderFwGenericSettingsGeneratorTools {
	/**
	 * Holds only static helpers, so no instance is ever created.
	 */
	private SalamanderFwGenericSettingsGeneratorTools() {

	}

	/**
	 * The same writer serves as both the PA and the conventional setter, so both tensions can be
	 * written.
	 */
	public static <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseVoltage(T bufferWriter, IFullSettingsDataGeneric data) {
		initializePulseVoltage(data, bufferWriter, bufferWriter);
	}

	/**
	 * Passing null as the conventional setter means conventional tensions are still checked for
	 * agreement but never written.
	 */
	public static <T extends IChunkDigitizationPASetter> void initializePulseVoltagePAOnly(T bufferWriter, IFullSettingsDataGeneric data) {
		initializePulseVoltage(data, bufferWriter, null);
	}

	/**
	 * ATFM data carries a single transducer emission, so no agreement check is needed; for
	 * example, a tension of 101 gives Math.round(50.5) = 51 at both PA indices.
	 */
	public static <T extends IChunkDigitizationPASetter> void initializePulseVoltagePAOnly(T bufferWriter, IFullSettingsDataATFM data) {
		double transducerEmissionPulseTension = data.getTransducerEmission().getPulseTension();

		bufferWriter.set_staticParam_hv_pulse_voltage_pa(0, (int)Math.round(transducerEmissionPulseTension / 2));
		bufferWriter.set_staticParam_hv_pulse_voltage_pa(1, (int)Math.round(transducerEmissionPulseTension / 2));
	}

	private static void initializePulseVoltage(IFullSettingsDataGeneric data, IChunkDigitizationPASetter bufferWriterPA,
											   IChunkDigitizationConvSetter bufferWriterConv) {
		// -1 marks "no tension seen yet" for each group; if it is still -1 after the loop, nothing
		// is written for that group.
		double paPulseTension = -1;
		double convPulseTension = -1;

		// With null salvoes both tensions stay -1, so neither setter is called.
		if(data.getSalvoes() != null) {
			for(ISalvoBase salvo : data.getSalvoes()) {
				ITransducerEmission transducerEmission = salvo.getTransducerEmission();
				if(transducerEmission.isPhasedArray()) {
					if(paPulseTension == -1) {
						paPulseTension = transducerEmission.getPulseTension();
					} else if(Double.compare(paPulseTension, transducerEmission.getPulseTension()) != 0){
						throw new HALSettingsGeneratorDataInvalidException("PA Transducers can not have different pulse tension");
					}
				} else {
					if(convPulseTension == -1) {
						convPulseTension = transducerEmission.getPulseTension();
					} else if(Double.compare(convPulseTension, transducerEmission.getPulseTension()) != 0) {
						throw new HALSettingsGeneratorDataInvalidException("All UT Transducers must have the same pulse tension");
					}
				}
			}
		}

		if(paPulseTension != -1) {
			// The PA tension is split in half across indices 0 and 1; for example, 100 gives 50 at
			// each.
			bufferWriterPA.set_staticParam_hv_pulse_voltage_pa(0, (int)Math.round(paPulseTension / 2));
			bufferWriterPA.set_staticParam_hv_pulse_voltage_pa(1, (int)Math.round(paPulseTension / 2));
		}

		// Unlike PA, the conventional tension is rounded but not halved.
		if(convPulseTension != -1 && bufferWriterConv != null) {
			bufferWriterConv.set_staticParam_hv_pulse_voltage_conv((int) Math.round(convPulseTension));
		}
	}

	/**
	 * Both pulse-width helpers forward to the Gekko implementation without change.
	 */
	public static <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseWidth(T bufferWriter, IFullSettingsDataGeneric data) {
		GekkoNormalFwGenericSettingsGeneratorTools.initializePulseWidth(bufferWriter, data);
	}

	public static <T extends IChunkDigitizationPASetter> void initializePulseWidthPAOnly(T bufferWriter, IFullSettingsDataGeneric data) {
		GekkoNormalFwGenericSettingsGeneratorTools.initializePulseWidthPAOnly(bufferWriter, data);
	}
}
