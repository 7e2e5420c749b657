/*
 * Provides static helpers that turn full settings data into pulse voltage and pulse width calls on
 * the digitization setters. Phased-array voltages are collected per group of 16 mapped channels
 * across four groups, while all conventional transducers share a single voltage; conflicting
 * values throw. Pulse widths are written per timeslot, with salvoes numbered consecutively in list
 * order. The PAOnly variants pass a null converter setter so conventional salvoes write nothing,
 * and the ATFM overload writes its single tension to all four PA groups.
 */
package fr.m2m.hal.platform.portable.gekko.fw;

import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

public class GekkoNormalFwGenericSettingsGeneratorTools
{

    /********************************************************************************
     * CONSTRUCTOR
     ********************************************************************************/

    private GekkoNormalFwGenericSettingsGeneratorTools()
    {
        // The private constructor prevents instantiation, since the class only exposes static
        // helpers.
        super();
    }

    /********************************************************************************
     * METHODS
     ********************************************************************************/

    public static <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseVoltage(
            final T _setter, final IFullSettingsDataGeneric _data)
    {
        // The intersection type lets a single object serve as both the PA setter and the converter
        // setter.
        initializePulseVoltage(_data, _setter, _setter);
    }

    public static <T extends IChunkDigitizationPASetter> void initializePulseVoltagePAOnly(final T _setter,
            final IFullSettingsDataGeneric _data)
    {
        initializePulseVoltage(_data, _setter, null);
    }

    public static <T extends IChunkDigitizationPASetter> void initializePulseVoltage(final T _setter,
            final IFullSettingsDataATFM _data)
    {
        // ATFM settings carry one transducer emission. Its tension is rounded with Math.round, so
        // 99.5 becomes 100, and written to PA groups 0 to 3.
        final double pulseTension = _data.getTransducerEmission().getPulseTension();

        for (int i = 0; i < 4; i++)
        {
            _setter.set_staticParam_hv_pulse_voltage_pa(i, (int) Math.round(pulseTension));
        }
    }

    private static void initializePulseVoltage(final IFullSettingsDataGeneric _data,
            final IChunkDigitizationPASetter _paSetter, final IChunkDigitizationConvSetter _convSetter)
    {
        // -1 marks a value not yet set; one PA value per group of 16 channels
        final double[] paPulseTensionValues = { -1, -1, -1, -1 };
        double convPulseTensionValue = -1;

        // collect PA and UT values
        if (_data.getSalvoes() != null)
        {
            // When getSalvoes() is null the loop is skipped, every value stays -1, and no setter
            // is called.
            for (final ISalvoBase salvo : _data.getSalvoes())
            {
                final ITransducerEmission transducerEmission = salvo.getTransducerEmission();

                if (transducerEmission.isPhasedArray())
                {

                    // The range is taken over mapped channel indexes, not over the raw active
                    // channel indexes.
                    int minChannelIndex = Integer.MAX_VALUE;
                    int maxChannelIndex = Integer.MIN_VALUE;

                    for (final Integer channelIndex : transducerEmission.getActiveChannels())
                    {
                        final int channelMapping = transducerEmission.getChannelMapping(channelIndex);

                        if (channelMapping < minChannelIndex)
                        {
                            minChannelIndex = channelMapping;
                        }
                        if (channelMapping > maxChannelIndex)
                        {
                            maxChannelIndex = channelMapping;
                        }
                    }

                    // For example, mapped channels 14 and 33 give groups 0 to 2, so group 1 also
                    // receives the tension even if no channel maps into it. With no active
                    // channels the start group exceeds the end group and nothing is recorded. A
                    // mapping of 64 or more gives a group of 4 or more and throws
                    // ArrayIndexOutOfBoundsException.
                    final int startChannelGroupIndex = minChannelIndex / 16;
                    final int endChannelGroupIndex = maxChannelIndex / 16;

                    for (int channelGroupIndex = startChannelGroupIndex; channelGroupIndex <= endChannelGroupIndex; channelGroupIndex++)
                    {
                        if (paPulseTensionValues[channelGroupIndex] == -1)
                        {
                            paPulseTensionValues[channelGroupIndex] = transducerEmission.getPulseTension();
                        }
                        else
                        {
                            // The comparison is exact, so 100.0 and 100.4 conflict even though
                            // both round to 100.
                            if (Double.compare(paPulseTensionValues[channelGroupIndex],
                                    transducerEmission.getPulseTension()) != 0)
                            {
                                //
                                // PA Transducers on the same channel group must have the same tension
                                //
                                throw new HALSettingsGeneratorDataInvalidException(
                                        "PA Transducers with different pulse tension connected on the same channel group");
                            }
                        }
                    }
                }
                else
                {

                    // Every non-phased-array salvo feeds this one value, whatever channel it uses.
                    if (convPulseTensionValue == -1)
                    {
                        convPulseTensionValue = transducerEmission.getPulseTension();
                    }
                    else
                    {
                        if (Double.compare(convPulseTensionValue, transducerEmission.getPulseTension()) != 0)
                        {
                            //
                            // UT Transducers must have the same tension
                            //
                            throw new HALSettingsGeneratorDataInvalidException(
                                    "All UT Transducers must have the same pulse tension");
                        }
                    }
                }
            }
        }

        for (int i = 0; i < paPulseTensionValues.length; i++)
        {
            final double pulseTension = paPulseTensionValues[i];
            // Groups that no phased-array salvo touched are skipped, so their setter value is left
            // unchanged.
            if (pulseTension != -1)
            {
                _paSetter.set_staticParam_hv_pulse_voltage_pa(i, (int) Math.round(pulseTension));
            }
        }

        // The converter voltage is written only when a converter setter was given and at least one
        // conventional salvo was seen.
        if (_convSetter != null && convPulseTensionValue != -1)
        {
            _convSetter.set_staticParam_hv_pulse_voltage_conv((int) Math.round(convPulseTensionValue));

        }
    }

    public static <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseWidth(
            final T _setter, final IFullSettingsDataGeneric _data)
    {
        initializePulseWidth(_data, _setter, _setter);
    }

    public static <T extends IChunkDigitizationPASetter> void initializePulseWidthPAOnly(final T _setter,
            final IFullSettingsDataGeneric _data)
    {
        initializePulseWidth(_data, _setter, null);
    }

    private static void initializePulseWidth(final IFullSettingsDataGeneric _data,
            final IChunkDigitizationPASetter _paSetter, final IChunkDigitizationConvSetter _convSetter)
    {
        // Timeslots are numbered across salvoes. For example, a salvo with 3 timeslots followed by
        // one with 2 uses indexes 0 to 2 and then 3 to 4. Unlike the voltage helper, this loop
        // does not guard against a null salvo list.
        int timeslotOffset = 0;
        for (final ISalvoBase salvo : _data.getSalvoes())
        {
            final ITransducerEmission transducerEmission = salvo.getTransducerEmission();
            final int salvoTimeslotCount = salvo.getTimeslotCount();

            if (transducerEmission.isPhasedArray())
            {
                for (int i = 0; i < salvoTimeslotCount; i++)
                {
                    final int timeslotIndex = i + timeslotOffset;

                    _paSetter.set_dynamicParam_pg_pulse_width_pa(timeslotIndex, transducerEmission.getPulseWidth());
                }
            }
            else if (_convSetter != null)
            {
                for (int i = 0; i < salvoTimeslotCount; i++)
                {
                    final int timeslotIndex = i + timeslotOffset;

                    // The converter channel is the mapping of the first active channel returned by
                    // the iterator. An empty active channel set throws NoSuchElementException
                    // here, but only when the salvo has timeslots.
                    _convSetter.set_dynamicParam_pg_pulse_width_conv(timeslotIndex,
                            (transducerEmission.getChannelMapping(
                                    transducerEmission.getActiveChannels().iterator().next())),
                            transducerEmission.getPulseWidth());
                }
            }
            // The offset advances even for conventional salvoes skipped because no converter
            // setter was given, so later PA timeslot indexes keep their positions.
            timeslotOffset += salvoTimeslotCount;
        }
    }
}
