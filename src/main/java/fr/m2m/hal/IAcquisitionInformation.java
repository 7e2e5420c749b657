package fr.m2m.hal;

public interface IAcquisitionInformation
{
    int getTimeslotCount();

    /**
     * @return the frame size in bytes, header included.
     */
    int getFrameSize();
}
