/*
 * Sets up the Gekko EEPROM layout as two converter gain tables and one PA gain table, all read
 * through the same data provider.
 */
package fr.m2m.hal.platform.portable.gekko.controller;

import fr.m2m.hal.platform.portable.generic.controller.HardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.eeprom.EepromBlockShortNL;
import fr.m2m.hal.platform.portable.generic.eeprom.EepromBlockShortRaw;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

public class GekkoHardwareEpromManager extends HardwareEpromManager
{

    /********************************************************************************
     * FIELDS
     ********************************************************************************/

    private static final int TABLE_COUNT = 2;

    /********************************************************************************
     * CONSTRUCTOR
     ********************************************************************************/

    public GekkoHardwareEpromManager(final IDataProvider _dataProvider, final File _defaultPACalibrationFile)
    {
        // The base class is sized with TABLE_COUNT, so gainConvTables has exactly two slots.
        // Adding a converter table requires raising TABLE_COUNT, or the next index is out of
        // bounds.
        super(GekkoHardwareEpromManager.TABLE_COUNT);

        // Conv
        this.gainConvTables[0] = new EepromBlockShortNL(_dataProvider, 1, 768, 256);
        this.gainConvTables[1] = new EepromBlockShortNL(_dataProvider, 2, 768, 256);

        // PA
        this.gainPaTables = new EepromBlockShortRaw(_dataProvider, 1, 1024, 1024, _defaultPACalibrationFile);
    }
}
