/*
 * Firmware categories, which Example tries one after another in this declared order.
 */
package fr.m2m.hal.fw;

public enum EnumFirmwareCategory
{
    STANDARD,
    TFM,
    TFM_HR,
    ATFM
}
