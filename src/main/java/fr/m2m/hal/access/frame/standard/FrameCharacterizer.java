package fr.m2m.hal.access.frame.standard;

/**
 * Layout of a frame header: native-order ints giving the frame size in bytes (header included),
 * the frame version and the frame id.
 */
public final class FrameCharacterizer
{
    public static final int HEADER_SIZE = 3 * Integer.BYTES;

    private static final int POSITION_FRAME_ID = 2 * Integer.BYTES;

    private FrameCharacterizer()
    {
    }

    /**
     * Every frame version keeps the id at the same place.
     */
    public static int positionFrameIdFromHeader(final int frameVersion)
    {
        return POSITION_FRAME_ID;
    }
}
