/*
 * Plain data classes implement the library's settings interfaces with public fields and defaults,
 * so the example can build and adjust settings directly. A Settings holds a list of salvoes plus
 * two transducers of its own. Each Salvo creates its timeslots from its two transducers, and every
 * timeslot stores the transducers' channel sets by reference rather than copying them. channels()
 * builds those sets. Transducer and Timeslot derive mapping and delays from a channel number, and
 * Curve and Point make up the TCG curves a salvo carries.
 */
package fr.m2m.hal.example;

import fr.m2m.hal.settings.data.interfaces.base.ETfmEnvelopeMode;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITCGCurve;
import fr.m2m.hal.settings.data.interfaces.base.ITCGPoint;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotBase;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The settings interfaces as a caller of the library implements them: plain fields, no checks.
 */
public final class ExampleSettings
{
    private ExampleSettings()
    {
    }

    /**
     * Returns the inclusive range first..last in ascending order; channels(0, 15) has 16 entries,
     * and first greater than last gives an empty set.
     */
    public static Set<Integer> channels(final int first, final int last)
    {
        final Set<Integer> result = new TreeSet<>();
        for (int channel = first; channel <= last; channel++)
        {
            result.add(channel);
        }
        return result;
    }

    /** Device channel = transducer channel + mappingOffset. */
    public static class Transducer implements ITransducerEmission
    {
        public boolean phasedArray;
        public Set<Integer> activeChannels;
        /**
         * Left at 0 by the constructor, which makes the mapping the identity; with 64, channel 3
         * maps to 67.
         */
        public int mappingOffset;
        public double pulseTension = 40;
        public double pulseWidth = 100;

        public Transducer(final boolean phasedArray, final int first, final int last)
        {
            this.phasedArray = phasedArray;
            // A new sorted set each time, later shared by reference with every timeslot a Salvo
            // builds from this transducer.
            this.activeChannels = channels(first, last);
        }

        public boolean isPhasedArray() { return this.phasedArray; }
        public Set<Integer> getActiveChannels() { return this.activeChannels; }
        /**
         * No check that channel is active: any int is shifted.
         */
        public int getChannelMapping(final int channel) { return channel + this.mappingOffset; }
        public double getPulseTension() { return this.pulseTension; }
        public double getPulseWidth() { return this.pulseWidth; }
    }

    /** The delay of a channel is its number times the step. */
    public static class Timeslot implements ITimeslotBase
    {
        public Set<Integer> emissionChannels;
        public Set<Integer> receptionChannels;
        /**
         * With these steps channel 5 gets emission delay 0.05 and reception delay 0.10, and
         * channel 0 always gets 0.
         */
        public double emissionDelayStep = 0.01;
        public double receptionDelayStep = 0.02;
        /**
         * Same defaults as the digitization fields of Settings, 2 and 10.
         */
        public double digitizationDelay = 2;
        public double digitizationLength = 10;

        public Timeslot(final Set<Integer> emissionChannels, final Set<Integer> receptionChannels)
        {
            // Sets are kept as given, so later changes to them show through here and in every
            // timeslot sharing them.
            this.emissionChannels = emissionChannels;
            this.receptionChannels = receptionChannels;
        }

        public Set<Integer> getEmissionActiveChannels() { return this.emissionChannels; }
        public Set<Integer> getReceptionActiveChannels() { return this.receptionChannels; }
        public double getEmissionDelay(final int channel) { return channel * this.emissionDelayStep; }
        public double getReceptionDelay(final int channel) { return channel * this.receptionDelayStep; }
        public double getDigitizationDelay() { return this.digitizationDelay; }
        public double getDigitizationLength() { return this.digitizationLength; }
    }

    public static class Point implements ITCGPoint
    {
        public final double gain;
        public final double time;

        /**
         * Argument order is gain, then time: Example's Point(6, 1.0) is gain 6 at time 1.0.
         */
        public Point(final double gain, final double time)
        {
            this.gain = gain;
            this.time = time;
        }

        public double getGain() { return this.gain; }
        public double getTime() { return this.time; }
    }

    public static class Curve implements ITCGCurve
    {
        /**
         * Returned directly by getPoints, so points are added by changing this list; it starts
         * empty.
         */
        public final List<ITCGPoint> points = new ArrayList<>();
        /**
         * 0 unless set.
         */
        public double gainOffset;

        public List<ITCGPoint> getPoints() { return this.points; }
        public double getGainOffset() { return this.gainOffset; }
    }

    /** A salvo whose timeslots each emit and receive on all the transducers' channels. */
    public static class Salvo implements ISalvoTFM
    {
        public Transducer emission;
        public Transducer reception;
        public final List<Timeslot> timeslots = new ArrayList<>();
        public ETfmEnvelopeMode envelopeMode = ETfmEnvelopeMode.ENVELOPE;
        /**
         * Three taps summing to 1.
         */
        public float[] envelopeFilterCoef = { 0.25f, 0.5f, 0.25f };
        /**
         * The default 4 by 2 grid gives 8 pixels, the count Example sizes its TFM buffers from;
         * the tof grid of 8 by 3 gives 24.
         */
        public int pixelXCount = 4;
        public int pixelYCount = 2;
        public int tofXCount = 8;
        public int tofYCount = 3;
        public int tcgFirstColumn;
        public final List<ITCGCurve> tcgCurves = new ArrayList<>();
        public double dt = 0.01;
        /**
         * Both sum gains default to 0; Example sets the first to 6 before building a TFM context.
         */
        public double firstNumericGainOnSum;
        public double secondNumericGainOnSum;
        public boolean boostEnabled;
        public boolean echoDynXEnabled;
        public boolean echoDynZEnabled;
        public boolean pixelDataEnabled;
        /**
         * Defaults to 1; the PA salvo in Example uses 2.
         */
        public int emissionDecimator = 1;

        public Salvo(final Transducer emission, final Transducer reception, final int timeslotCount)
        {
            this.emission = emission;
            this.reception = reception;
            // One timeslot per count; a count of 0 leaves the list empty, and getTimeslot then
            // throws for any index.
            for (int i = 0; i < timeslotCount; i++)
            {
                this.timeslots.add(new Timeslot(emission.activeChannels, reception.activeChannels));
            }
        }

        public ITransducerEmission getTransducerEmission() { return this.emission; }
        /**
         * Returns the concrete Transducer, a narrower type than the ITransducerEmission of the
         * emission getter.
         */
        public Transducer getTransducerReception() { return this.reception; }
        public int getTimeslotCount() { return this.timeslots.size(); }
        /**
         * index must be below getTimeslotCount, else ArrayList throws IndexOutOfBoundsException.
         */
        public ITimeslotBase getTimeslot(final int index) { return this.timeslots.get(index); }
        public ETfmEnvelopeMode getEnvelopeMode() { return this.envelopeMode; }
        public float[] getEnvelopeFilterCoef() { return this.envelopeFilterCoef; }
        public int getPixelXCount() { return this.pixelXCount; }
        public int getPixelYCount() { return this.pixelYCount; }
        public int getTofXCount() { return this.tofXCount; }
        public int getTofYCount() { return this.tofYCount; }
        public int getTCGFirstColumn() { return this.tcgFirstColumn; }
        public List<ITCGCurve> getTCGCurves() { return this.tcgCurves; }
        public double getDt() { return this.dt; }
        public double getFirstNumericGainOnSum() { return this.firstNumericGainOnSum; }
        public double getSecondNumericGainOnSum() { return this.secondNumericGainOnSum; }
        public boolean isBoostEnabled() { return this.boostEnabled; }
        public boolean isEchoDynXEnabled() { return this.echoDynXEnabled; }
        public boolean isEchoDynZEnabled() { return this.echoDynZEnabled; }
        public boolean isPixelDataEnabled() { return this.pixelDataEnabled; }
        public int getEmissionDecimator() { return this.emissionDecimator; }
    }

    /** Both kinds of settings in one: the salvoes for STANDARD and TFM, the transducers for ATFM. */
    public static class Settings implements IFullSettingsDataGeneric, IFullSettingsDataATFM
    {
        /**
         * Defaults to 50; salvoes starts empty and is filled by the caller.
         */
        public double samplingFrequency = 50;
        public final List<ISalvoBase> salvoes = new ArrayList<>();
        public boolean alwaysRxModeEnabled;
        /**
         * Null until set; Example sets both for every category.
         */
        public Transducer emission;
        public Transducer reception;
        public double digitizationDelay = 2;
        public double digitizationLength = 10;

        public double getSamplingFrequency() { return this.samplingFrequency; }
        public List<ISalvoBase> getSalvoes() { return this.salvoes; }
        public boolean isAlwaysRxModeEnabled() { return this.alwaysRxModeEnabled; }
        public Transducer getTransducerEmission() { return this.emission; }
        public Transducer getTransducerReception() { return this.reception; }
        public double getDigitizationDelay() { return this.digitizationDelay; }
        public double getDigitizationLength() { return this.digitizationLength; }
    }
}
