/*
 * Mantis standard firmware properties: the Gekko standard properties reused as they are, plus a
 * serialization id.
 */
package fr.m2m.hal.platform.portable.mantis.fw.standard.properties;

import fr.m2m.hal.platform.portable.gekko.fw.standard.properties.GekkoFwStandardProperties;

public class MantisFwStandardProperties extends GekkoFwStandardProperties
{
    private static final long serialVersionUID = 1L;
}
