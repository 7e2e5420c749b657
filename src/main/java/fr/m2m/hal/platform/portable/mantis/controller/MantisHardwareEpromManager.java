/*
 * Builds the EEPROM manager for a platform with a single conventional gain table, reading both
 * that table and the PA gain table through the given data provider, with the PA table also given a
 * default calibration file.
 */
package fr.m2m.hal.platform.portable.mantis.controller;

import fr.m2m.hal.platform.portable.generic.controller.HardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.eeprom.EepromBlockShortNL;
import fr.m2m.hal.platform.portable.generic.eeprom.EepromBlockShortRaw;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

public class MantisHardwareEpromManager extends HardwareEpromManager {

    private static final int TABLE_COUNT = 1;

    public MantisHardwareEpromManager(IDataProvider dataProvider, File defaultPACalibrationFile) {
        super(TABLE_COUNT);
        // Index 0 is the only slot, matching the TABLE_COUNT of 1 passed to the superclass
        // constructor.
        gainConvTables[0] = new EepromBlockShortNL(dataProvider, 1, 768, 256);
        gainPaTables = new EepromBlockShortRaw(dataProvider, 1, 1024, 1024, defaultPACalibrationFile);
    }
}
