/*
 * Test helper that copies the settings block last captured by StandInDevice into a buffer mapper
 * built from a category's groups.csv and settings.csv, so a test can inspect what was sent through
 * that layout.
 */
package fr.m2m.hal.platform.portable;

import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.BufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import standin.device.StandInDevice;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * The last settings block the device received, read through the shipped layout of a category.
 */
public final class SentSettings
{
    private SentSettings()
    {
    }

    public static IBufferMapperSupport read(final EnumFirmwareCategory category)
    {
        // The folder is relative to the working directory; a category named X gives platform/x.
        final File folder = new File("platform", category.name().toLowerCase());
        final IBufferMapperSupport mapper = new BufferMapperSupport(new File(folder, "groups.csv"),
                new File(folder, "settings.csv"));
        final ByteBuffer buffer = mapper.getBuffer();
        // clear sets position 0 and limit to capacity before the copy; put throws
        // BufferOverflowException if the block is larger than the buffer, and leaves the position
        // at the end of the block.
        buffer.clear();
        buffer.put(StandInDevice.lastSettings());
        return mapper;
    }
}
