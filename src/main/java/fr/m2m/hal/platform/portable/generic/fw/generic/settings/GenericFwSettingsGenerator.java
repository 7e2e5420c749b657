/*
 * Holds what every firmware's generator shares: the setter with its buffer mapper, the firmware
 * properties, the platform tools, the data provider and the EEPROM manager. A subclass's configure
 * resets the buffer, writes static and per-timeslot parameters through the setter (possibly
 * through configureSalvoes), then writes the PA gains, either directly or through
 * completeConfiguration with its frame-size check. sendSettings then ships the whole buffer. All
 * writes go to the setter's single buffer, so one configuration and its send must finish before
 * another configuration starts.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.BufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotBase;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerBase;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.tools.SettingsGeneratorDataTools;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Set;
import java.util.TreeSet;

/**
 * Turns settings into the settings buffer of a firmware through its setter, and sends the buffer
 * to the device. Every frequency handed to the setters is the sampling frequency in MHz.
 */
public abstract class GenericFwSettingsGenerator<T extends ChunkDigitizationPASetter>
{
    private final IHALFirmwareProperties fwProperties;
    private final IPlatformTools platformTools;
    private final IDataProvider dataProvider;
    /**
     * Owns the buffer mapper that resetBuffer and sendSettings go through.
     */
    private final T setter;
    private final IHardwareEpromManager hardwareEpromManager;

    protected GenericFwSettingsGenerator(final IHALFirmwareProperties fwProperties, final IPlatformTools platformTools,
            final IDataProvider dataProvider, final T setter, final IHardwareEpromManager hardwareEpromManager)
    {
        this.fwProperties = fwProperties;
        this.platformTools = platformTools;
        this.dataProvider = dataProvider;
        this.setter = setter;
        this.hardwareEpromManager = hardwareEpromManager;
    }

    /**
     * Builds the mapping from the groups and settings definition files; it needs no generator
     * instance.
     */
    public static IBufferMapperSupport createBufferMapperSupport(final File groupsDefinition,
            final File settingsDefinition)
    {
        return new BufferMapperSupport(groupsDefinition, settingsDefinition);
    }

    public abstract void configure(IFullSettingsData settings);

    /**
     * Returns the one setter whose bufferMapper sendSettings reads.
     */
    public T getSetter()
    {
        return this.setter;
    }

    protected IHALFirmwareProperties getFwProperties()
    {
        return this.fwProperties;
    }

    protected IPlatformTools getPlatformTools()
    {
        return this.platformTools;
    }

    /**
     * Writes every parameter's default back, before a configuration.
     */
    protected void resetBuffer()
    {
        this.setter.bufferMapper.reset();
    }

    /**
     * Sends the settings buffer to the device as the hardware part of the settings.
     */
    public void sendSettings()
    {
        final ByteBuffer buffer = this.setter.bufferMapper.getBuffer();
        // The whole buffer, sized by its capacity, is sent in one call; a false answer becomes
        // HALInternalException.
        if (!this.dataProvider.updateSettings(null, 0, buffer.capacity(), buffer, 0, 0))
        {
            throw new HALInternalException("Fail to send the settings !");
        }
    }

    /**
     * Writes the time slot count, the sampling codes and every timeslot of every salvo, numbered
     * across salvoes. A conventional (UT) salvo needs a conv setter; without one it is refused.
     */
    protected void configureSalvoes(final IFullSettingsDataGeneric data, final IChunkDigitizationConvSetter convSetter)
    {
        final double frequency = data.getSamplingFrequency();
        // The time slot number counts the timeslots of all salvoes together.
        this.setter.set_staticParam_sq_time_slot_number(SettingsGeneratorDataTools.totalTimeslotCount(data));
        this.setter.set_staticParam_gl_sampling_pa(frequency);
        // Without salvoes, only the time slot number and the PA sampling code are written.
        if (data.getSalvoes() == null)
        {
            return;
        }
        // First pass: conventional salvoes are checked and their sampling code is written before
        // any timeslot, so a missing conv setter is refused before any dynamic parameter is
        // written.
        for (final ISalvoBase salvo : data.getSalvoes())
        {
            if (!salvo.getTransducerEmission().isPhasedArray())
            {
                if (convSetter == null)
                {
                    throw new HALSettingsGeneratorDataInvalidException("Only PA salvoes are supported by this firmware");
                }
                convSetter.set_staticParam_gl_sampling_cv(firstMappedChannel(salvo.getTransducerEmission()), frequency);
            }
        }

        // Timeslots are numbered across salvoes. With salvoes of 2 and 3 timeslots, the second
        // salvo writes indexes 2, 3 and 4.
        int timeslotIndex = 0;
        for (final ISalvoBase salvo : data.getSalvoes())
        {
            final ITransducerEmission emission = salvo.getTransducerEmission();
            final ITransducerBase reception = salvo.getTransducerReception();
            for (int i = 0; i < salvo.getTimeslotCount(); i++, timeslotIndex++)
            {
                final ITimeslotBase timeslot = salvo.getTimeslot(i);
                if (emission.isPhasedArray())
                {
                    this.configurePATimeslot(timeslotIndex, emission, reception, timeslot, frequency);
                }
                else
                {
                    // The conv setter is non-null here, because the first pass already refused
                    // conventional salvoes without one. Only the first active emission channel
                    // drives the converter.
                    final int converter = firstMappedChannel(emission);
                    final int emissionChannel = emission.getActiveChannels().iterator().next();
                    convSetter.set_dynamicParam_pg_conv_activ_ch(timeslotIndex, converter, true);
                    convSetter.set_dynamicParam_loisRetardEmission_cv(timeslotIndex, converter,
                            timeslot.getEmissionDelay(emissionChannel));
                    convSetter.set_dynamicParam_conv_pipe_delay(timeslotIndex, this.fwProperties.getPAPipeDelay(), frequency);
                    // The control bit is set when the emission converter differs from the first
                    // mapped reception channel.
                    convSetter.set_dynamicParam_conv_control_bits(timeslotIndex, converter != firstMappedChannel(reception));
                }
                // The reception start focus and the digitization delay both take the timeslot's
                // digitization delay.
                this.setter.set_dynamicParam_st_reception_start_focus(timeslotIndex, timeslot.getDigitizationDelay(), frequency);
                this.setter.set_dynamicParam_sq_digit_delay(timeslotIndex, timeslot.getDigitizationDelay(), frequency);
                this.setter.set_dynamicParam_sq_digit_depth(timeslotIndex,
                        this.platformTools.computeDigitSampleCount(frequency, timeslot.getDigitizationLength()));
                this.setter.set_dynamicParam_pa_pipe_delay(timeslotIndex, this.fwProperties.getPAPipeDelay(), frequency);
                // sq_prf_value gets 1 / frequency; at 50 MHz that is 0.02.
                this.setter.set_dynamicParam_sq_prf_value(timeslotIndex, 1 / frequency);
            }
        }
    }

    /**
     * Writes one PA timeslot in this order: emission channels and delays, then the aperture check,
     * then reception channels, delays and aperture size.
     */
    private void configurePATimeslot(final int timeslotIndex, final ITransducerEmission emission,
            final ITransducerBase reception, final ITimeslotBase timeslot, final double frequency)
    {
        // The channels are mapped into TreeSets, so duplicate hardware channels collapse and the
        // sets are ordered.
        final Set<Integer> emissionChannels = mappedChannels(emission, timeslot.getEmissionActiveChannels());
        final Set<Integer> receptionChannels = mappedChannels(reception, timeslot.getReceptionActiveChannels());
        for (final Integer channel : timeslot.getEmissionActiveChannels())
        {
            final int mapping = emission.getChannelMapping(channel);
            this.setter.set_dynamicParam_pg_activ_ch(timeslotIndex, mapping, true);
            this.setter.set_dynamicParam_loisRetardEmission_pa(timeslotIndex, mapping, timeslot.getEmissionDelay(channel));
        }
        // The emission channels are already in the buffer when a bad aperture throws, so the
        // buffer is then partly written.
        if (!this.platformTools.checkAperture(emissionChannels, receptionChannels))
        {
            throw new HALSettingsGeneratorDataInvalidException("Invalid aperture in timeslot " + timeslotIndex);
        }
        for (final Integer channel : timeslot.getReceptionActiveChannels())
        {
            final int mapping = reception.getChannelMapping(channel);
            this.setter.set_dynamicParam_sum_active_ch(timeslotIndex, mapping, true);
            this.setter.set_dynamicParam_st_reception_delay_ch(timeslotIndex, mapping, timeslot.getReceptionDelay(channel),
                    frequency);
        }
        // The aperture counts distinct hardware channels; logical channels 3 and 4 both mapped to
        // 7 give an aperture of 1.
        this.setter.set_dynamicParam_sum_aperture(timeslotIndex, receptionChannels.size());
    }

    /**
     * Writes the PA gains of the EEPROM, then refuses a frame larger than the firmware accepts.
     */
    protected void completeConfiguration(final IAcquisitionInformation acquisitionInformation)
    {
        // Gains are written before the size check, so a refused frame still leaves them in the
        // buffer.
        this.linearizePaGains();
        // A frame exactly at the maximum is accepted.
        if (acquisitionInformation.getFrameSize() > this.fwProperties.getFrameSizeMax())
        {
            throw new HALSettingsGeneratorDataInvalidException("Frame size " + acquisitionInformation.getFrameSize()
                    + " is above the maximum " + this.fwProperties.getFrameSizeMax());
        }
    }

    /**
     * Writes the PA gain table of the EEPROM.
     */
    protected void linearizePaGains()
    {
        this.hardwareEpromManager.linearizePaAnalogicGain(this.setter);
    }

    private static int firstMappedChannel(final ITransducerBase transducer)
    {
        // Takes the first channel in the active set's iteration order; an empty set throws
        // NoSuchElementException.
        return transducer.getChannelMapping(transducer.getActiveChannels().iterator().next());
    }

    private static Set<Integer> mappedChannels(final ITransducerBase transducer, final Set<Integer> channels)
    {
        // Order and uniqueness come from the TreeSet, whatever the type of the input set.
        final Set<Integer> result = new TreeSet<>();
        for (final Integer channel : channels)
        {
            result.add(transducer.getChannelMapping(channel));
        }
        return result;
    }
}
