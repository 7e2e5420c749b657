package fr.m2m.hal.settings.data.interfaces.base;

import java.util.Set;

public interface ITransducerBase
{
    boolean isPhasedArray();

    Set<Integer> getActiveChannels();

    /**
     * @return the device channel wired to the given transducer channel.
     */
    int getChannelMapping(int channel);
}
