/*
 * TFM settings generator whose writer must be the multiplexed one. That writer folds each
 * reception channel modulo the reception maximum and records the real channel as a pg_mux_ch bit.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

/**
 * TFM settings generator of a platform whose reception goes through a multiplexer: its writer
 * folds the reception channels and sets the multiplexer bits.
 */
public abstract class GenericFwTFMWithMuxSettingsGenerator<T extends GenericFwTFMWithMuxSettingsBufferWriter>
        extends GekkoGenericFwTFMSettingsGenerator<T> {

    /**
     * All arguments go unchanged to the TFM generator. The type bound alone makes getSetter return
     * the multiplexed writer. For example, with a reception maximum of 64 and PA_128, channel 70
     * activates slot 6 and sets bit 6 of pg_mux_ch_lsb1.
     */
    public GenericFwTFMWithMuxSettingsGenerator(IPlatformProperties pPlatformProperties,
            IGekkoFwTFMProperties pFwProperties, ISettingsAjuster pSettingsAjuster, IPlatformTools pPlatformTools,
            IFwTFMTools pFwTFMTools, IDataProvider pDataProvider,
            GekkoGenericFwTFMAcquisitionInformationGenerator pAcquisitionInformationGenerator, T pSetter,
            IHardwareEpromManager pHardwareEprom) {
        super(pPlatformProperties, pFwProperties, pSettingsAjuster, pPlatformTools, pFwTFMTools, pDataProvider,
                pAcquisitionInformationGenerator, pSetter, pHardwareEprom);
    }
}
