/*
 * Marker subtype of IHALFirmwareProperties, implemented by GekkoFwStandardProperties, adding no
 * members.
 */
package fr.m2m.hal.fw.properties;

public interface IGekkoGenericFwStandardProperties extends IHALFirmwareProperties
{
}
