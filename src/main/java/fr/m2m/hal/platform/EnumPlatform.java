/*
 * Platform identities: each of the three platform names also has an _EMU constant.
 */
package fr.m2m.hal.platform;

public enum EnumPlatform
{
    GEKKO,
    GEKKO_EMU,
    MANTIS,
    MANTIS_EMU,
    SALAMANDER,
    SALAMANDER_EMU
}
