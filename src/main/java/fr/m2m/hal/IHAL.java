/*
 * Types of a merge: per source file its frame ids as input, and per source file its frame id range
 * as result.
 */
package fr.m2m.hal;

import java.io.File;
import java.util.Set;

public interface IHAL
{
    public interface IMergeInput
    {
        File getFile();

        Set<Integer> getFrameList();
    }

    public interface IMergeResult
    {
        int getFirstFrameId(File srcDataFile);

        int getLastFrameId(File srcDataFile);

        boolean isMergeOk();
    }
}
