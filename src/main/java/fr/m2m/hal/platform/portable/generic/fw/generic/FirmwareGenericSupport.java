/*
 * Ties a firmware category's tools to its settings generator once the category's properties are
 * loaded. The properties are read in the constructor, so they are ready before any call to the
 * tools or the generator. configure writes the buffer and then sends it to the device.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic;

import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.fw.tools.IFwTools;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.GenericFwSettingsGenerator;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

import java.io.File;

/**
 * A firmware category: its properties, loaded from the firmware folder, its tools and its settings
 * generator.
 */
public class FirmwareGenericSupport implements IFirmwareGenericSupport
{
    private static final String FW_PROPERTIES_FILENAME = "fw.properties";
    private static final String FW_AUTO_GENERATED_PROPERTIES_FILENAME = "fw_auto_generated.properties";

    private final IFwTools fwTools;
    private final GenericFwSettingsGenerator<?> settingsGenerator;

    public FirmwareGenericSupport(final File fwResourcesFolder, final IHALFirmwareProperties fwProperties,
            final IFwTools fwTools, final GenericFwSettingsGenerator<?> settingsGenerator)
    {
        // Both property files are resolved inside the firmware resources folder and handed to the
        // same load call.
        fwProperties.load(new File(fwResourcesFolder, FW_PROPERTIES_FILENAME),
                new File(fwResourcesFolder, FW_AUTO_GENERATED_PROPERTIES_FILENAME));
        this.fwTools = fwTools;
        this.settingsGenerator = settingsGenerator;
    }

    @Override
    public IFwTools getFwTools()
    {
        return this.fwTools;
    }

    @Override
    public void configure(final IFullSettingsData settings)
    {
        // The buffer must be fully written before it is sent; a send failure surfaces as the
        // generator's exception.
        this.settingsGenerator.configure(settings);
        this.settingsGenerator.sendSettings();
    }
}
