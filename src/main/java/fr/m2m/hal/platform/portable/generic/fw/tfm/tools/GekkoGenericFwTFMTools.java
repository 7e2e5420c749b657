package fr.m2m.hal.platform.portable.generic.fw.tfm.tools;

import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.platform.IPlatformTools;

/**
 * Tools of a TFM firmware.
 */
public class GekkoGenericFwTFMTools implements IFwTFMTools
{
    /** The boost doubles the post processing gain. */
    private static final double BOOST_FACTOR = 2;

    public GekkoGenericFwTFMTools(final IHALFirmwareProperties fwProperties, final IPlatformTools platformTools)
    {
        super();
    }

    @Override
    public IFwTFMTools asFwTFMTools()
    {
        return this;
    }

    /**
     * The two numeric gains on the sum are in dB; their sum becomes one linear factor.
     */
    @Override
    public ITFMDigitalGains computeTFMDigitalGains(final double firstNumericGainOnSum,
            final double secondNumericGainOnSum, final boolean boostEnabled)
    {
        final double gain = Math.pow(10, (firstNumericGainOnSum + secondNumericGainOnSum) / 20)
                * (boostEnabled ? BOOST_FACTOR : 1);
        return new ITFMDigitalGains()
        {
            @Override
            public double getPostProcessingGain()
            {
                return gain;
            }
        };
    }
}
