/*
 * Immutable pair of a timeslot count and a frame size, as the settings generators predict them for
 * an acquisition.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import fr.m2m.hal.IAcquisitionInformation;

public class AcquisitionInformation implements IAcquisitionInformation
{
    private final int timeslotCount;
    private final int frameSize;

    public AcquisitionInformation(final int timeslotCount, final int frameSize)
    {
        this.timeslotCount = timeslotCount;
        this.frameSize = frameSize;
    }

    @Override
    public int getTimeslotCount()
    {
        return this.timeslotCount;
    }

    @Override
    public int getFrameSize()
    {
        return this.frameSize;
    }

    @Override
    public String toString()
    {
        // Example: 4 timeslots and a frame of 64000 give "timeslots=4, frameSize=64000".
        return "timeslots=" + this.timeslotCount + ", frameSize=" + this.frameSize;
    }
}
