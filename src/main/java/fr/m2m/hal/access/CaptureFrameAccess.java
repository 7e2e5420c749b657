/*
 * Indexes a data file of back-to-back frames once, in the constructor, then serves whole frames by
 * id. The constructor reads a 12-byte header at each frame start and records the id in a
 * file-ordered list. It also maps the id to the frame's offset and size, then jumps ahead by that
 * size. readFrame and getFrameInfo look frames up in that map, and the channel stays open until
 * close.
 */
package fr.m2m.hal.access;

import fr.m2m.hal.access.frame.standard.FrameCharacterizer;
import fr.m2m.hal.exceptions.HALInvalidValueException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Frame access to a data file: frames back to back, each starting with its header. The
 * constructor scans the headers; the version of the first frame is the version of the file.
 */
public class CaptureFrameAccess implements IFrameAccess
{
    private static final class Frame
    {
        /**
         * Byte offset of the frame's first header byte, and its size in bytes from the header,
         * header included.
         */
        private final long position;
        private final int size;

        private Frame(final long position, final int size)
        {
            this.position = position;
            this.size = size;
        }
    }

    private final FileChannel channel;
    /**
     * Keeps file order and duplicates, while the map keeps only the last frame read for an id.
     */
    private final List<Integer> frameIds = new ArrayList<>();
    private final Map<Integer, Frame> frames = new HashMap<>();
    private int frameVersion;

    public CaptureFrameAccess(final File file) throws IOException
    {
        this.channel = FileChannel.open(file.toPath(), StandardOpenOption.READ);
        final ByteBuffer header = allocateBuffer(FrameCharacterizer.HEADER_SIZE);
        // Three 16-byte frames are found at offsets 0, 16 and 32, and the loop stops when position
        // reaches 48.
        for (long position = 0, end = this.channel.size(); position < end;)
        {
            header.clear();
            // Positional read, so the channel's own position does not move.
            this.channel.read(header, position);
            final int size = header.getInt(0);
            final int version = header.getInt(Integer.BYTES);
            // Only the first frame sets the file version; later versions serve solely to place the
            // id.
            if (this.frameIds.isEmpty())
            {
                this.frameVersion = version;
            }
            final int frameId = header.getInt(FrameCharacterizer.positionFrameIdFromHeader(version));
            this.frameIds.add(frameId);
            this.frames.put(frameId, new Frame(position, size));
            position += size;
        }
    }

    private Frame getFrame(final int frameId)
    {
        final Frame frame = this.frames.get(frameId);
        if (frame == null)
        {
            // Thrown for an id the scan never saw, from readFrame and from the IFrameInfo lambda
            // alike.
            throw new HALInvalidValueException("frameId", frameId);
        }
        return frame;
    }

    public int getAvailableFrameCount()
    {
        return this.frameIds.size();
    }

    public int getAvailableFrameId(final int index)
    {
        return this.frameIds.get(index);
    }

    public int getFrameVersion()
    {
        return this.frameVersion;
    }

    public IFrameInfo getFrameInfo()
    {
        // Each call of the returned lambda looks the id up again.
        return frameId -> getFrame(frameId).size;
    }

    public ByteBuffer allocateBuffer(final int size)
    {
        return ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
    }

    public void readFrame(final int frameId, final ByteBuffer buffer) throws IOException
    {
        final Frame frame = getFrame(frameId);
        buffer.clear();
        // The buffer's capacity must reach the frame size, or limit throws
        // IllegalArgumentException; flip then leaves the bytes read between 0 and the new limit.
        buffer.limit(frame.size);
        this.channel.read(buffer, frame.position);
        buffer.flip();
    }

    public void close() throws IOException
    {
        this.channel.close();
    }
}
