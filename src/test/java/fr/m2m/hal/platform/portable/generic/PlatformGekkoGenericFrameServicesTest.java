/*
 * Tests PlatformGekkoGenericFrameServices on small files written to a temporary folder. It covers
 * listing and reading frames, merging chosen frames from several files into one renumbered file,
 * and rewriting a file without some frames. write builds frames whose size and last payload byte
 * follow from their id and a tag. read turns a file back into one line of "id:size:payload" text,
 * so each assertion compares one string.
 */
package fr.m2m.hal.platform.portable.generic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.m2m.hal.IHAL;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.exceptions.HALInvalidValueException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlatformGekkoGenericFrameServicesTest
{
    /**
     * Stamped into every frame header by write and checked on every open by read.
     */
    private static final int VERSION = 7;

    private final PlatformGekkoGenericFrameServices services = new PlatformGekkoGenericFrameServices();

    @TempDir
    File dir;

    /** Frame id i gets a 12-byte header and i + 1 payload bytes of value tag + i. */
    private File write(final String name, final int tag, final int... ids) throws IOException
    {
        // Header ints use native byte order. 256 bytes is ample: the largest file here, frames 0
        // to 3, takes 13 + 14 + 15 + 16 = 58 bytes.
        final ByteBuffer bytes = ByteBuffer.allocate(256).order(ByteOrder.nativeOrder());
        for (final int id : ids)
        {
            // Header: total frame size, version, id. E.g. id 3 gives 12 + 3 + 1 = 16 bytes in all.
            bytes.putInt(12 + id + 1).putInt(VERSION).putInt(id);
            for (int i = 0; i <= id; i++)
            {
                bytes.put((byte) (tag + id));
            }
        }
        final File file = new File(this.dir, name);
        // Only the bytes up to position are written, not the whole 256-byte array.
        Files.write(file.toPath(), Arrays.copyOf(bytes.array(), bytes.position()));
        return file;
    }

    /** Lists the frames as "id:size:payload" after reading each one. */
    private String read(final File file) throws IOException
    {
        final StringBuilder text = new StringBuilder();
        // try-with-resources closes the access even when an assertion fails inside.
        try (IFrameAccess access = this.services.openDataFile(file))
        {
            assertEquals(VERSION, access.getFrameVersion());
            for (int j = 0; j < access.getAvailableFrameCount(); j++)
            {
                final int id = access.getAvailableFrameId(j);
                final int size = (int) access.getFrameInfo().getFrameSize(id);
                // The buffer has 8 spare bytes, yet after readFrame the position is 0 and the
                // limit is the frame size, so readFrame frames exactly one frame.
                final ByteBuffer frame = access.allocateBuffer(size + 8);
                access.readFrame(id, frame);
                assertEquals(0, frame.position());
                assertEquals(size, frame.limit());
                // Offset 8 is the third header int, the id, which must match the requested id even
                // after a merge.
                assertEquals(id, frame.getInt(8));
                // The last payload byte is tag + original id, which reveals where a merged frame
                // came from.
                text.append(' ').append(id).append(':').append(size).append(':')
                        .append(frame.get(size - 1));
            }
        }
        return text.toString().trim();
    }

    /**
     * Builds a merge input naming a file and the frame ids to take from it; each call to
     * getFrameList returns a new set.
     */
    private static IHAL.IMergeInput input(final File file, final Integer... ids)
    {
        return new IHAL.IMergeInput()
        {
            public File getFile()
            {
                return file;
            }

            public Set<Integer> getFrameList()
            {
                return new HashSet<>(Arrays.asList(ids));
            }
        };
    }

    @Test
    void openDataFileListsFramesInFileOrder() throws IOException
    {
        final File file = write("a.bin", 10, 3, 0, 5);
        // Frames are listed in file order 3, 0, 5, not sorted; e.g. frame 3 has size 12 + 4 = 16
        // and last byte 10 + 3 = 13.
        assertEquals("3:16:13 0:13:10 5:18:15", read(file));
        try (IFrameAccess access = this.services.openDataFile(file))
        {
            // Ids 4 and 1 are not in the file, so both the size lookup and the read throw
            // HALInvalidValueException.
            assertThrows(HALInvalidValueException.class, () -> access.getFrameInfo().getFrameSize(4));
            assertThrows(HALInvalidValueException.class,
                    () -> access.readFrame(1, access.allocateBuffer(32)));
        }
    }

    @Test
    void mergeDataFilesRenumbersChosenFrames() throws IOException
    {
        final File a = write("a.bin", 10, 0, 1, 2);
        final File b = write("b.bin", 20, 0, 1, 2);
        final File merged = new File(this.dir, "merged.bin");
        // The target starts as 200 zero bytes; the read below shows only merged frames, so this
        // content does not survive as frames.
        Files.write(merged.toPath(), new byte[200]);

        // Frames 0 and 2 are taken from a, and frame 1 from b.
        final IHAL.IMergeResult result = this.services.mergeDataFiles(merged,
                Arrays.asList(input(a, 0, 2), input(b, 1)));

        assertTrue(result.isMergeOk());
        // Each input gets an id range starting after the previous one: a spans 0 to 2, its highest
        // chosen id. b starts at 3, so its frame 1 becomes 3 + 1 = 4.
        assertEquals(0, result.getFirstFrameId(a));
        assertEquals(2, result.getLastFrameId(a));
        assertEquals(3, result.getFirstFrameId(b));
        assertEquals(4, result.getLastFrameId(b));
        // Frame 4 keeps the size 14 and the last byte 20 + 1 = 21 of b's frame 1; only its id
        // changes.
        assertEquals("0:13:10 2:15:12 4:14:21", read(merged));
    }

    @Test
    void generateNewDataFilesKeepsFramesNotRemoved() throws IOException
    {
        final File file = write("a.bin", 10, 0, 1, 2, 3);

        // Frames 1 and 3 are removed, and the file itself is rewritten.
        assertTrue(this.services.generateNewDataFiles(file, new HashSet<>(Arrays.asList(1, 3))));

        // The remaining frames keep their ids 0 and 2; they are not renumbered.
        assertEquals("0:13:10 2:15:12", read(file));
        // A null file or a null id set returns false instead of throwing.
        assertFalse(this.services.generateNewDataFiles(null, Collections.<Integer>emptySet()));
        assertFalse(this.services.generateNewDataFiles(file, null));
        // The failed calls leave the file as it was.
        assertEquals("0:13:10 2:15:12", read(file));
    }
}
