/*
 * Standard-firmware buffer writer for Gekko that fixes the PA type to PA_64 and otherwise behaves
 * as its generic parent.
 */
package fr.m2m.hal.platform.portable.gekko.fw.standard.settings;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsBufferWriter;

public class GekkoNormalFwStandardSettingsBufferWriter extends GekkoGenericFwStandardSettingsBufferWriter {
    
    public GekkoNormalFwStandardSettingsBufferWriter(IBufferMapperSupport pBufferMapperSupport) {
        super(pBufferMapperSupport, Tools.EPAType.PA_64);
    }
    
}
