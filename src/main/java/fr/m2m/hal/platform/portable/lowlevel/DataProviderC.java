/*
 * Binds the Java side of the hardware interface to the native library "Dispatcher". Almost every
 * method is a JNI native declaration, covering sessions, acquisition, display and data streams,
 * recording, firmware and flash identification, K7 entries, sensors, coders and EPROM access. Only
 * the two @Override methods have Java bodies, and they adapt the IDataProvider signatures to the
 * wider native ones. Integer constants give the status, EPROM, coder-flag and session codes used
 * with that native code.
 */
package fr.m2m.hal.platform.portable.lowlevel;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Class for "native" calls to the low level stuff (C++)
 * 
 */
public class DataProviderC implements IDataProvider
{
    /**
     * Runs once when the class is initialized, so the library is bound before any native method
     * can be called. If it cannot be loaded, class initialization fails with UnsatisfiedLinkError
     * and no instance can be created.
     */
    static
    {
        /* Loading native library "Dispatcher" */
        System.loadLibrary("Dispatcher");
    }

    /*
     *    Variables and methods used to handle ABIs
     * (Application Binary Interface)
     */

    public static final int STATUS_FAILURE = -1;
    /**
     * Zero is success and each other outcome has its own negative value, so no two codes collide.
     */
    public static final int STATUS_RETRY   = -2;
    public static final int STATUS_FULL    = -3;
    public static final int STATUS_SUCCESS = 0;

    public static final int EPROM_PROBE = 0;
    public static final int EPROM_CHANNELS_0_31 = 1;
    public static final int EPROM_CHANNELS_32_63 = 2;
    public static final int EPROM_OTHER = 3;

    /**
     * Each coder flag is a separate bit, so any subset can be combined with OR into one int;
     * FLAG_CODER_ALL sets all five, 0x01|0x02|0x04|0x08|0x10 = 0x1F.
     */
    public static final int FLAG_CODER_1 = 0x00000001;
    public static final int FLAG_CODER_2 = 0x00000002;
    public static final int FLAG_CODER_3 = 0x00000004;
    public static final int FLAG_CODER_TIME = 0x00000008;
    public static final int FLAG_CODER_EXT = 0x00000010;
    public static final int FLAG_CODER_ALL = FLAG_CODER_1|FLAG_CODER_2|FLAG_CODER_3|FLAG_CODER_TIME|FLAG_CODER_EXT;

    /*
     *    Methods mapped to the native dispatch code
     */

    /* Session and Acquisition management */
    public static final int SESSION_NOERROR         = 0;
    /**
     * These are the raw results of the five-argument native openSession, which the overriding
     * openSession below maps onto EDPCSessionError.
     */
    public static final int SESSION_FPGA_ERROR      = -1;
    public static final int SESSION_GENERIC_ERROR   = -2;
    public static final int SESSION_DDR_ERROR       = -3;

    public native int openSession(final int firmware,
                  final int flags,
                  final int size,
                  final int bitmask,
                  final boolean reset);
    public native boolean closeSession();

    @Override
    public EDPCSessionError openSession(final int jvmPid, final int slot, final boolean clearExistingSession)
    {
        // The interface arguments go to the native overload in order, with size and bitmask fixed
        // at zero. SESSION_GENERIC_ERROR has no case of its own, so it and any unknown code fall
        // to default and become DPC_Session_GenericError; a native result of -7, for example, maps
        // there too.
        switch (this.openSession(jvmPid, slot, 0, 0, clearExistingSession))
        {
        case SESSION_NOERROR:
            return EDPCSessionError.DPC_Session_NoError;
        case SESSION_FPGA_ERROR:
            return EDPCSessionError.DPC_Session_FPGAError;
        case SESSION_DDR_ERROR:
            return EDPCSessionError.DPC_Session_FPGA_DDRError;
        default:
            return EDPCSessionError.DPC_Session_GenericError;
        }
    }

    public native boolean isAcquisitionStarted();
    public native boolean isSessionOpened();

    public native boolean startAcquisition();
    public native boolean stopAcquisition();
    public native int timerAcquisition();
    public native boolean resetStorageManager();

    public native boolean getCoderValues(final ByteBuffer values);
    public native boolean setCoderValues(final ByteBuffer values, final int flags);
    
    public native boolean triggerAcquisition();

    /* Settings management */
    public native boolean updateSettings(final ByteBuffer mas, final int SizeMas,
                     final int OffsetMas,
                     final ByteBuffer cmu, final int SizeCmu,
                     final int OffsetCmu,
                     final ByteBuffer mux, final int SizeMux,
                        final int OffsetMux);

    @Override
    public boolean updateSettings(final ByteBuffer buf, final int coderCount, final int hwCount, final ByteBuffer hwBuf,
            final int hwOffset, final int swCount)
    {
        // One buffer describes two regions: the first covers coderCount from offset 0, and the
        // third covers swCount starting at offset coderCount, directly after the first. hwBuf
        // supplies the middle region of hwCount from hwOffset. With coderCount 8 and swCount 4,
        // buf is described as positions 0 to 7, then 8 to 11.
        return this.updateSettings(buf, coderCount, 0, hwBuf, hwCount, hwOffset, buf, swCount, coderCount);
    }

    /* DisplayStream management */
    public native boolean beginDisplay();
    public native boolean endDisplay();
    public native int requestDisplay(final ByteBuffer hints);
    public native int checkDisplay();
    public native boolean monitorDisplay(final FloatBuffer values);

    /*   AcqData Stream management */
    public native boolean beginStream(final ByteBuffer hints);
    public native boolean endStream();
    public native int updateStream(final int count);
    public native int checkStream();
    public native boolean monitorStream(final FloatBuffer values);

    /* AcqData Dump management */
    public native boolean openRecord(final String filename, final long size);
    public native boolean closeRecord();

    public native boolean beginRecord();
    public native boolean endRecord();
    public native int checkRecord();
    public native boolean monitorRecord(final FloatBuffer values);

    /* HW Identification: firmware */
    public native int getVersion();
    public native int getTimestamp();
    public native int getFwAbilities();

    /* HW Identification: flash update */
    public native int getFlashVersion(final int Slot);
    public native int getFlashTimestamp(final int Slot);
    public native boolean setFlashBootSlot(final int Slot);
    public native boolean uploadFlashSlot(final int Slot, final String Source, final String Target);

    /* HW Identification: K7 related entries */
    public native boolean K7Reset();
    public native boolean K7Configure();
    public native boolean K7Initialize();

    public native boolean isK7Ready();

    public native int getK7Version();
    public native int getK7Timestamp();
    public native int getK7Temperature();
    public native int getK7Vccint();
    public native int getK7Vccaux();
    public native int getK7Vccbram();

    /* HW Identification: basic sensors */
    public native int getTemperature();
    public native int getVccint();
    public native int getVccaux();

    /* HW Management: acquisition pause */
    public native boolean isAcquisitionPaused();
    public native boolean setAcquisitionPause(final boolean Enable);

    /* HW Management: acquisition pause resume from coder enabling */
    public native boolean setAcquisitionPauseResumeFromCoderEnable(final boolean Enable);

    /* HW Management: coders and timer */
    public native boolean startStopCoder(final boolean Enable);
    public native boolean startStopTimer(final boolean Enable);
    public native boolean resetCoder(final int Coder);
    public native boolean incrementCoder(final int Coder, final int Step);
    public native boolean decrementCoder(final int Coder, final int Step);

    /* HW settings: eprom handling */
    
    public native boolean writeEprom(final int Eprom, final ByteBuffer data, final int offset, final int length);
    public native boolean readEprom(final int Eprom, final ByteBuffer data, final int offset, final int length);
}
