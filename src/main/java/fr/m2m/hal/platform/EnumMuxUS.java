package fr.m2m.hal.platform;

/**
 * Ultrasound multiplexers, named MUX_RxN: R channels are received at once, N elements are reached
 * through the multiplexer.
 */
public enum EnumMuxUS
{
    MUX_16x64(16, 64),
    MUX_32x128(32, 128),
    MUX_64x64(64, 64),
    MUX_64x128(64, 128);

    private final int receptionChannelCount;
    private final int elementCount;

    private EnumMuxUS(final int receptionChannelCount, final int elementCount)
    {
        this.receptionChannelCount = receptionChannelCount;
        this.elementCount = elementCount;
    }

    public int getReceptionChannelCount()
    {
        return this.receptionChannelCount;
    }

    public int getElementCount()
    {
        return this.elementCount;
    }
}
