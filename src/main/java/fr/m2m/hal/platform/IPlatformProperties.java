package fr.m2m.hal.platform;

public interface IPlatformProperties
{
    /** Channel count of an AD/PA pair. */
    int getCountOfPAChannelMax();

    /** Channels received at once. */
    int getCountOfPAChannelReceptionMax();

    int getCountOfPAChannelEmissionMax();

    /** Elements reached through the reception multiplexer. */
    int getCountOfMUXPAChannelReceptionMax();

    EnumPlatform getPlatform();

    double convertTemperatureCutSensorRevision(int hardwareRevision);

    boolean hasConvCrossTalk(int channelIndex1, int channelIndex2);
}
