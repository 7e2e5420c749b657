/*
 * Contract for reading gain calibration data and applying it to per-channel conventional analog
 * gains and to the PA gain values of a setter.
 */
package fr.m2m.hal.platform.portable.generic.controller;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;

public interface IHardwareEpromManager
{
	public double[] linearizeConvAnalogicGain(int hwId, double absAnalogGain, double[] linearizedAna);
	public void linearizePaAnalogicGain(IChunkCalibrationPASetter setter);
	
	public boolean read();
	public boolean hasBeenRead();
}
