/*
 * ATFM buffer writer that keeps the mapper support it gives its parent, so the settings buffer
 * stays reachable through getBufferMapper. The PA type goes to the parent unchanged.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm.settings;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;

/**
 * ATFM-firmware buffer writer over a mapper support.
 */
public class GekkoGenericFwATFMSettingsBufferWriter extends ATFMChunkDigitizationPASetter
{
    private final IBufferMapperSupport bufferMapperSupport;

    public GekkoGenericFwATFMSettingsBufferWriter(final IBufferMapperSupport bufferMapperSupport, final Tools.EPAType paType)
    {
        super(bufferMapperSupport, paType);
        // This is the same object the parent received.
        this.bufferMapperSupport = bufferMapperSupport;
    }

    public IBufferMapperSupport getBufferMapper()
    {
        return this.bufferMapperSupport;
    }
}
