/*
 * Marker subtype of IHALFirmwareProperties; GekkoFwATFMTools takes it as its properties argument.
 */
package fr.m2m.hal.fw.properties;

public interface IGenericFwATFMProperties extends IHALFirmwareProperties
{
}
