package standin.hcm;

import fr.hcm.client.IHCMSystem;
import fr.hcm.client.services.powerManagement.EnumPowerSaveMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside hardware control system: prints each power save mode it is given and
 * keeps them in order.
 */
public class StandInHCMSystem implements IHCMSystem
{
    private final List<EnumPowerSaveMode> powerSaveModes = new ArrayList<>();

    @Override
    public void setPowerSaveMode(final EnumPowerSaveMode mode)
    {
        System.out.println("[HCM] power save mode: " + mode);
        this.powerSaveModes.add(mode);
    }

    public List<EnumPowerSaveMode> getPowerSaveModes()
    {
        return this.powerSaveModes;
    }
}
