package fr.m2m.hal.fw.tools;

import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;

public interface IFwTools
{
    /**
     * @throws fr.m2m.hal.exceptions.HALUnsupportedOperationException where the firmware is not TFM.
     */
    IFwTFMTools asFwTFMTools();
}
