package standin.device;

/**
 * Test controls of the device stand-in (the "Dispatcher" library of stubs/native/dispatcher.c), which
 * stands in for the acquisition device behind DataProviderC and NativeMethods.
 */
public final class StandInDevice
{
    static
    {
        System.loadLibrary("Dispatcher");
    }

    private StandInDevice()
    {
    }

    /**
     * The next openSession calls return these codes in order, then SESSION_NOERROR again. Replaces
     * any codes still queued.
     */
    public static native void queueSessionErrors(int... codes);

    /**
     * While true, isK7Ready returns false whatever K7Configure does.
     */
    public static native void setK7NeverReady(boolean neverReady);

    /**
     * Sets every byte of the four EEPROMs back to 0xFF.
     */
    public static native void eraseEeproms();

    /**
     * A copy of the hardware settings block last sent by updateSettings, null if none was sent.
     */
    public static native byte[] lastSettings();
}
