/*
 * Declares the calls made to the acquisition device: streaming, coder values, the settings upload,
 * the session lifetime, acquisition control, timer and coder control, EPROM access and status
 * readings, plus a group of calls prefixed K7. Most operations report their outcome as a boolean
 * or an int. openSession instead returns an EDPCSessionError, so a caller can tell FPGA, DDR and
 * generic failures apart.
 */
package fr.m2m.hal.platform.portable.lowlevel;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Access to the acquisition device.
 */
public interface IDataProvider
{
    /**
     * Result of openSession; DPC_Session_NoError is the only value that does not name a failure.
     */
    public static enum EDPCSessionError
    {
        DPC_Session_NoError,
        DPC_Session_FPGAError,
        DPC_Session_GenericError,
        DPC_Session_FPGA_DDRError
    }

    boolean beginStream(ByteBuffer streamBuffer);
    boolean endStream();
    int updateStream(int nbProcesses);
    int checkStream();
    boolean monitorStream(FloatBuffer monBuf);

    boolean setCoderValues(ByteBuffer buf, int count);
    boolean getCoderValues(ByteBuffer buf);

    /**
     * The settings upload takes two buffers at once: the main one with a coder count, and a second
     * one read from hwOffset with a hardware count, followed by a software count.
     */
    boolean updateSettings(ByteBuffer buf, int coderCount, int hwCount, ByteBuffer hwBuf, int hwOffset, int swCount);

    EDPCSessionError openSession(int jvmPid, int slot, boolean clearExistingSession);
    boolean closeSession();

    boolean startAcquisition();
    boolean triggerAcquisition();
    boolean setAcquisitionPause(boolean pause);
    boolean setAcquisitionPauseResumeFromCoderEnable(boolean enable);
    boolean stopAcquisition();

    boolean startStopTimer(boolean start);
    boolean startStopCoder(boolean start);
    boolean resetCoder(int coderId);
    boolean incrementCoder(int coderId, int count);
    boolean decrementCoder(int coderId, int count);
    boolean resetStorageManager();

    /**
     * Both EPROM calls take the same EPROM number, buffer, offset and length, so a block written
     * with given offsets is read back with the same values.
     */
    boolean writeEprom(int hwEprom, ByteBuffer bb, int offset, int length);
    boolean readEprom(int hwEprom, ByteBuffer bb, int offset, int length);

    int timerAcquisition();
    int getTimestamp();
    int getFlashTimestamp(int hwDeprom);
    int getFlashVersion(int hwDeprom);
    int getTemperature();
    int getVccint();
    int getVccaux();
    int getVersion();

    boolean isAcquisitionStarted();
    boolean isAcquisitionPaused();
    boolean isSessionOpened();

    boolean K7Reset();
    boolean K7Configure();
    boolean K7Initialize();
    boolean isK7Ready();
    int getK7Version();
    int getK7Timestamp();
    int getK7Temperature();
    int getK7Vccint();
    int getK7Vccaux();
    int getK7Vccbram();
}
