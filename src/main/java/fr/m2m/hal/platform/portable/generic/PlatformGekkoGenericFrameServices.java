/*
 * Opens capture data files and rewrites them frame by frame. mergeDataFiles appends the selected
 * frames of several source files into one destination. It renumbers each frame id with a running
 * offset and records each source's id range in a MergeResult. generateNewDataFiles filters frames
 * out of a single file through a temporary file. Both methods reuse one read buffer across frames
 * and force each written channel to disk.
 */
package fr.m2m.hal.platform.portable.generic;

import fr.m2m.capture.Pair;
import fr.m2m.hal.IHAL;
import fr.m2m.hal.IPlatformFrameServices;
import fr.m2m.hal.access.CaptureFrameAccess;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.access.frame.standard.FrameCharacterizer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Generic implementation of the {@link IPlatformFrameServices} for the Gekko
 * platforms.
 * 
 * 
 */
public class PlatformGekkoGenericFrameServices implements
        IPlatformFrameServices {

    public IFrameAccess openDataFile(final File file) throws IOException {
        return new CaptureFrameAccess(file);
    }

    /**
     * Maps each source file to the first and last frame id it received in the merged file. Looking
     * up a file that was never added makes the map return null, so the getters throw
     * NullPointerException. isMergeOk always reports success.
     */
    private static class MergeResult implements IHAL.IMergeResult {
        private final Map<File, Pair<Integer, Integer>> frameIdMap = new HashMap<>();

        public void addSrcDataFile(final File srcDataFile,
                final int firstFrameId, final int lastFrameId)
                throws IOException {
            this.frameIdMap.put(srcDataFile,
                    Pair.of(firstFrameId, lastFrameId));
        }

        public int getFirstFrameId(final File srcDataFile) {
            return this.frameIdMap.get(srcDataFile).getFirst();
        }

        public int getLastFrameId(final File srcDataFile) {
            return this.frameIdMap.get(srcDataFile).getSecond();
        }

        public boolean isMergeOk() {
            return true;
        }
    }

    public IHAL.IMergeResult mergeDataFiles(final File dstDataFile,
            final Iterable<IHAL.IMergeInput> dataFileList) throws IOException {
    	final MergeResult mergeResult = new MergeResult();
        ByteBuffer buffer = null;

        // Any existing destination is removed first, so a merge never appends to an earlier
        // result.
        Files.deleteIfExists(dstDataFile.toPath());
        try (final FileChannel dstFileChannel = FileChannel.open(
        		dstDataFile.toPath(), StandardOpenOption.CREATE,
                StandardOpenOption.WRITE, StandardOpenOption.SYNC)) {
            // Running offset added to every frame id read from the current source, so ids from
            // different sources cannot collide in the merged file.
            int frameIdStart = 0;
            for (final IHAL.IMergeInput mergeInput : dataFileList) {
                final File srcDataFile = mergeInput.getFile();
                final Set<Integer> framesList = mergeInput.getFrameList();
                try (final CaptureFrameAccess frameAccess = new CaptureFrameAccess(
                        srcDataFile)) {
                    // Starts at 0, so a source with no selected frames still reserves one id and
                    // shifts the next offset by one.
                    int lastFrameId = 0;
                    for (int j = 0, max = frameAccess
                            .getAvailableFrameCount(); j < max; j++) {
                        final int frameId = frameAccess.getAvailableFrameId(j);
                        if (framesList.contains(frameId)) {
                            lastFrameId = Math.max(lastFrameId, frameId);
                            final int frameSize = (int) frameAccess
                                    .getFrameInfo().getFrameSize(frameId);
                            // The buffer is reallocated only when a larger frame arrives and is
                            // otherwise cleared and reused, including across source files.
                            if ((buffer == null)
                                    || (buffer.capacity() < frameSize)) {
                                buffer = frameAccess.allocateBuffer(frameSize);
                            } else {
                                buffer.clear();
                            }
                            frameAccess.readFrame(frameId, buffer);
                            // renumber the frame so that ids stay unique in the merged file
                            final int positionFrameIdFromHeader = FrameCharacterizer
                                    .positionFrameIdFromHeader(frameAccess
                                            .getFrameVersion());
                            // The absolute putInt overwrites the id in the frame header without
                            // moving the buffer position. For example, with an offset of 5, source
                            // frame 2 is written as frame 7.
                            buffer.putInt(positionFrameIdFromHeader,
                                    frameIdStart + frameId);
                            dstFileChannel.write(buffer);
                        }
                    }
                    // The recorded range runs from the offset up to the offset plus the highest
                    // selected id. For example, selected frames 0 to 4 of the first file give the
                    // range 0 to 4.
                    mergeResult.addSrcDataFile(srcDataFile, frameIdStart,
                            frameIdStart + lastFrameId);
                    // The next source starts just past this one's highest id. After a first file
                    // with frames 0 to 4, the next offset is 5.
                    frameIdStart += lastFrameId + 1;
                }
                // Forces data and metadata to disk once after each source file rather than after
                // each frame.
                dstFileChannel.force(true);
            }
        }
        return mergeResult;
    }

    /**
     * Copies, in file order, the frames whose ids are not in the given set into a temporary file.
     * That file then replaces the data file. Null arguments return false without touching anything.
     */
    public boolean generateNewDataFiles(final File dataFile,
            final Set<Integer> framesToRemove) throws IOException {
        if ((framesToRemove == null) || (dataFile == null)) {
            return false;
        }

        // The temporary file name is fixed, so it is placed next to the data file and any leftover
        // from an earlier run is deleted just below.
        final Path tmpPath = dataFile.getParentFile().toPath()
                .resolve("data_tmp.bin");
        ByteBuffer buffer = null;
        Files.deleteIfExists(tmpPath);
        try (final FileChannel tmpFileChannel = FileChannel.open(tmpPath,
                StandardOpenOption.CREATE, StandardOpenOption.WRITE,
                StandardOpenOption.SYNC)) {
            try (final CaptureFrameAccess frameAccess = new CaptureFrameAccess(
            		dataFile)) {
                for (int j = 0, max = frameAccess
                        .getAvailableFrameCount(); j < max; j++) {
                    final int frameId = frameAccess.getAvailableFrameId(j);
                    if (!framesToRemove.contains(frameId)) {
                        final int frameSize = (int) frameAccess.getFrameInfo()
                                .getFrameSize(frameId);
                        if ((buffer == null)
                                || (buffer.capacity() < frameSize)) {
                            // Uses a heap buffer set to native byte order, where mergeDataFiles
                            // asks the frame access for its buffer instead.
                            buffer = ByteBuffer.allocate(frameSize);
                            buffer.order(ByteOrder.nativeOrder());
                        } else {
                            buffer.clear();
                        }
                        frameAccess.readFrame(frameId, buffer);
                        tmpFileChannel.write(buffer);
                    }
                }
            }
            tmpFileChannel.force(true);
        }
        // replace the original file by the rewritten one
        // The original is replaced only after the temporary channel has been forced and closed; a
        // failed move throws and leaves the original in place.
        Files.move(tmpPath, dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return true;
    }

}
