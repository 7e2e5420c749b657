/*
 * Mantis TFM firmware properties: identical to the Gekko TFM ones apart from the serialization id.
 */
package fr.m2m.hal.platform.portable.mantis.fw.tfm.properties;

import fr.m2m.hal.platform.portable.gekko.fw.tfm.properties.GekkoFwTFMProperties;

public class MantisFwTFMProperties extends GekkoFwTFMProperties
{
    private static final long serialVersionUID = 1L;
}
