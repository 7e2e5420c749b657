package fr.hcm.client;

import fr.hcm.client.services.powerManagement.EnumPowerSaveMode;

/**
 * Stand-in for the outside hardware control system interface: the one call the platforms make.
 */
public interface IHCMSystem
{
    void setPowerSaveMode(EnumPowerSaveMode mode);
}
