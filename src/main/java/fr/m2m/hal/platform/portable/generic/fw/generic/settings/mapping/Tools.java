/*
 * Sets or clears one channel's bit in a channel mask split over several 32-bit words, by reading
 * the word through the mapper, changing one bit and writing it back.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import fr.m2m.hal.exceptions.HALInvalidValueException;

/**
 * Channel bit fields spread over 32-bit words: name_lsb (channels 0..31), name_msb (32..63) and,
 * for PA_128, name_lsb1 (64..95) and name_msb1 (96..127).
 */
public class Tools {
    public enum EPAType {
        PA_64,
        PA_128
    }

    private static final String[] WORD_SUFFIXES = {"_lsb", "_msb", "_lsb1", "_msb1"};

    public static void set_dynamicParam_bitField(IBufferMapper mapper, EPAType type, String name, int index, int channel, boolean active) {
        // PA_64 accepts channels 0..63 and PA_128 accepts 0..127; channel 64 on PA_64 throws
        // before any read.
        final int channelMax = type == EPAType.PA_128 ? 128 : 64;
        if (channel < 0 || channel >= channelMax) {
            throw new HALInvalidValueException(name + ".channel", channel);
        }

        // Channel 40 gives word 40/32 = 1, so "_msb", and bit 1 << 8.
        final String wordName = name + WORD_SUFFIXES[channel / 32];
        final int bit = 1 << (channel % 32);
        // Bit 31 makes the word negative, so the signed get and set carry all 32 bits unchanged.
        int word = mapper.getSignedParam(wordName, index);
        if (active) {
            word |= bit;
        } else {
            word &= ~bit;
        }
        mapper.setSignedValue(wordName, index, word);
    }
}
