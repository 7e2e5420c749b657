/*
 * Frame services on data files: open one for reading, merge selected frames of several into one,
 * rewrite one without given frames.
 */
package fr.m2m.hal;

import fr.m2m.hal.access.IFrameAccess;

import java.io.File;
import java.io.IOException;
import java.util.Set;

public interface IPlatformFrameServices
{
    IFrameAccess openDataFile(File file) throws IOException;

    IHAL.IMergeResult mergeDataFiles(File dstDataFile, Iterable<IHAL.IMergeInput> dataFileList) throws IOException;

    boolean generateNewDataFiles(File dataFile, Set<Integer> framesToRemove) throws IOException;
}
