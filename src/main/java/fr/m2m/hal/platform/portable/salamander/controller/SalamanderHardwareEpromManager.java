/*
 * Sets up the Salamander EEPROM layout: two gain-conversion blocks and one PA gain block. All
 * three read through the same data provider, and only the PA block also gets a default calibration
 * file.
 */
package fr.m2m.hal.platform.portable.salamander.controller;

import fr.m2m.hal.platform.portable.generic.controller.HardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.eeprom.EepromBlockShortNL;
import fr.m2m.hal.platform.portable.generic.eeprom.EepromBlockShortRaw;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

public class SalamanderHardwareEpromManager extends HardwareEpromManager {

	/**
	 * Passed to the superclass constructor; it matches the two gainConvTables entries filled in
	 * below.
	 */
	private static final int TABLE_COUNT = 2;
	public SalamanderHardwareEpromManager(IDataProvider dataProvider, File defaultPACalibrationFile) {
		super(TABLE_COUNT);
		// The second arguments place the blocks at 256*3 = 768, 256*5 = 1280 and, for the PA
		// block, 256*6 = 1536.
		this.gainConvTables[0] = new EepromBlockShortNL(dataProvider, 1, 256*3, 256);
		this.gainConvTables[1] = new EepromBlockShortNL(dataProvider, 1, 256*5, 256);
		this.gainPaTables = new EepromBlockShortRaw(dataProvider, 1, 256*6, 1024, defaultPACalibrationFile);
	}
}
