/*
 * Builds the ATFM settings buffer and predicts the frame it yields from the same settings.
 * configure resets the buffer, lets the subclass write the pulse voltage, writes one dynamic entry
 * per active emission channel and finally writes the PA gains; sending is left to the caller.
 * getAcquisitionInformation and configure both derive the sample count through computeSampleCount,
 * so the predicted frame size matches the digitization depth that is written.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm.settings;

import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.access.frame.standard.FrameCharacterizer;
import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.AcquisitionInformation;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.GenericFwSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerBase;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;

/**
 * Settings generator of the ATFM firmware: one dynamic entry per emission channel, each receiving
 * on every reception channel.
 */
public abstract class GekkoGenericFwATFMSettingsGenerator<T extends GekkoGenericFwATFMSettingsBufferWriter>
        extends GenericFwSettingsGenerator<T>
{
    /** The ATFM delays run on the 100 MHz clock. */
    private static final double DELAY_CLOCK_FREQUENCY = 100.0;
    /**
     * Frame-size units per sample. With a header H, 4 emissions, 8 receptions and 1000 samples,
     * the frame is H + 4 * 8 * 1000 * 2 = H + 64000.
     */
    private static final int SAMPLE_SIZE = 2;

    public GekkoGenericFwATFMSettingsGenerator(final IPlatformProperties pPlatformProperties,
            final IGenericFwATFMProperties pFwProperties, final IPlatformTools pPlatformTools,
            final IDataProvider pDataProvider, final T pSetter, final IHardwareEpromManager pHardwareEprom)
    {
        super(pFwProperties, pPlatformTools, pDataProvider, pSetter, pHardwareEprom);
    }

    public abstract <S extends IChunkDigitizationPASetter> void initializePulseVoltage(S pSetter,
            IFullSettingsDataATFM pCurrentSettings);

    /**
     * Samples of one reception, at the sampling frequency the firmware snaps to.
     */
    private static int computeSampleCount(final IPlatformTools pPlatformTools, final IFullSettingsDataATFM pData)
    {
        // The requested frequency is first replaced by the value findBestValueFor picks, so the
        // sample count follows the rate the firmware actually uses.
        final double samplingFrequency = ATFMChunkDigitizationPASetter.EnumSamplingFrequency
                .findBestValueFor(pData.getSamplingFrequency()).getSamplingFrequency();
        return pPlatformTools.computeDigitSampleCount(samplingFrequency, pData.getDigitizationLength());
    }

    /**
     * One timeslot per emission channel; the frame holds emissions x receptions x samples.
     */
    public static IAcquisitionInformation getAcquisitionInformation(final IPlatformProperties pPlatformProperties,
            final IHALFirmwareProperties pFwProperties, final IPlatformTools pPlatformTools,
            final IFullSettingsData pCurrentSettings)
    {
        // Settings that are not ATFM settings throw ClassCastException here.
        final IFullSettingsDataATFM data = (IFullSettingsDataATFM) pCurrentSettings;
        final int emissionCount = data.getTransducerEmission().getActiveChannels().size();
        final int receptionCount = data.getTransducerReception().getActiveChannels().size();
        // The timeslot count is the emission count, matching the one entry per emission channel
        // that configure writes.
        return new AcquisitionInformation(emissionCount, FrameCharacterizer.HEADER_SIZE
                + emissionCount * receptionCount * computeSampleCount(pPlatformTools, data) * SAMPLE_SIZE);
    }

    @Override
    public void configure(final IFullSettingsData pSettings)
    {
        final IFullSettingsDataATFM data = (IFullSettingsDataATFM) pSettings;
        final T setter = this.getSetter();
        // The reset comes first so that no value from an earlier configuration survives in the
        // shared buffer.
        this.resetBuffer();
        this.initializePulseVoltage(setter, data);
        setter.set_staticParam_gl_sampling_pa(data.getSamplingFrequency());

        final ITransducerEmission emission = data.getTransducerEmission();
        final ITransducerBase reception = data.getTransducerReception();
        final int sampleCount = computeSampleCount(this.getPlatformTools(), data);
        // entry counts the written entries; after the loop it equals the number of active emission
        // channels, and zero when there are none.
        int entry = 0;
        for (final Integer emissionChannel : emission.getActiveChannels())
        {
            // Logical channels are turned into hardware channels through the transducer mapping
            // before being written.
            setter.set_dynamicParam_pg_activ_ch(entry, emission.getChannelMapping(emissionChannel), true);
            setter.set_dynamicParam_pg_pulse_width_pa(entry, emission.getPulseWidth());
            for (final Integer receptionChannel : reception.getActiveChannels())
            {
                setter.set_dynamicParam_sum_active_ch(entry, reception.getChannelMapping(receptionChannel), true);
            }
            // Both delays are given against the 100 MHz delay clock, not against the sampling
            // frequency.
            setter.set_dynamicParam_sq_digit_delay(entry, data.getDigitizationDelay(), DELAY_CLOCK_FREQUENCY);
            setter.set_dynamicParam_pa_pipe_delay(entry, this.getFwProperties().getPAPipeDelay(), DELAY_CLOCK_FREQUENCY);
            setter.set_dynamicParam_sq_digit_depth(entry, sampleCount);
            entry++;
        }
        // Written after the loop, because the entry count is only known then.
        setter.set_staticParam_sq_time_slot_number(entry);
        // The gains come last, into the same buffer, after all entries are set.
        this.linearizePaGains();
    }
}
