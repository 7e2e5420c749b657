/*
 * Provides the TFM HR variant of the normal Gekko firmware support as a thin subclass of
 * GekkoNormalFwTFMSupport. It forwards every constructor argument unchanged and fixes the parent's
 * final boolean parameter to true.
 */
package fr.m2m.hal.platform.portable.gekko.fw.tfmhr;

import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.GekkoNormalFwTFMSupport;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

/**
 * TFM HR support for the normal Gekko firmware.
 * 
 */
public class GekkoNormalFwTFMHRSupport extends GekkoNormalFwTFMSupport {

    /**
     * Constructor.
     */
    public GekkoNormalFwTFMHRSupport(
            final File firmwareDir,
            final ISettingsAjuster settingsAjuster,
            final IDataProvider dataProvider,
            final IPlatformProperties platformProperties,
            final boolean isEmu,
            final IHardwareEpromManager epromManager) {
        // The trailing literal true is the only difference from the parent constructor. Callers of
        // this class cannot set it, so they should use the parent class directly to get the other
        // value.
        super(firmwareDir, settingsAjuster, dataProvider, platformProperties,
                isEmu, epromManager, true);
    }
}
