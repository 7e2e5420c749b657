/*
 * Marker subtype of IHALFirmwareProperties that adds no members of its own.
 */
package fr.m2m.hal.fw.properties;

public interface IGekkoFwTFMProperties extends IHALFirmwareProperties
{
}
