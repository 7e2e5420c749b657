package fr.m2m.hal.access;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Read access to the frames of a data file.
 */
public interface IFrameAccess extends Closeable
{
    public interface IFrameInfo
    {
        long getFrameSize(int frameId);
    }

    int getAvailableFrameCount();

    /**
     * Returns the id of the index-th frame in file order.
     */
    int getAvailableFrameId(int index);

    int getFrameVersion();

    IFrameInfo getFrameInfo();

    /**
     * Returns a direct buffer in native byte order.
     */
    ByteBuffer allocateBuffer(int size);

    /**
     * Reads the whole frame into the buffer, leaving it between position 0 and the frame size.
     */
    void readFrame(int frameId, ByteBuffer buffer) throws IOException;
}
