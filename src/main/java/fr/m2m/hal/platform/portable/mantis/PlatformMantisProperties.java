/*
 * Mantis-specific platform properties on top of the generic Gekko ones: emulation selects
 * MANTIS_EMU over MANTIS, no channel pair reports conversion crosstalk, and the electronics
 * revision picks the temperature cut value.
 */
package fr.m2m.hal.platform.portable.mantis;

import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.generic.PlatformGekkoGenericProperties;

public class PlatformMantisProperties extends PlatformGekkoGenericProperties
{
	public PlatformMantisProperties(final boolean useEmulation, final EnumMuxUS muxUS)
	{
		super(useEmulation, muxUS);
	}

	/**
	 * Returns false for every pair of channels.
	 */
	public boolean hasConvCrossTalk(final int channelIndex1, final int channelIndex2)
	{
		return false;
	}
	@Override
	public EnumPlatform getPlatform()
	{
		return useEmulation()?EnumPlatform.MANTIS_EMU:EnumPlatform.MANTIS;
	}

	@Override
	public double convertTemperatureCutSensorRevision(final int electronicsRevision)
	{
		// Revision 0 gives 75.0 and revision 1 gives 80.0; any other revision throws
		// HALUnsupportedOperationException instead of falling back to a default.
		switch(electronicsRevision)
		{
		case 0:
			return 75.0;

		case 1:
			return 80.0;

		default:
			throw new HALUnsupportedOperationException();
		}
	}
}
