package fr.hcm.client.services.powerManagement;

/**
 * Stand-in for the outside power save modes: none, or the ultrasound part powered down.
 */
public enum EnumPowerSaveMode
{
    PSM_None,
    PSM_NoUS
}
