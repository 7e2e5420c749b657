/*
 * Static bridge to the native "Dispatcher" library, which is loaded once when the class is
 * initialized; the private constructor prevents instances.
 */
package fr.m2m.hal.platform.portable.lowlevel;

import java.nio.ByteBuffer;

/**
 * Buffers allocated by the native "Dispatcher" library.
 */
public class NativeMethods
{
    static
    {
        System.loadLibrary("Dispatcher");
    }

    private NativeMethods()
    {
    }

    public static native ByteBuffer BufferAllocate(int size, boolean dmaCapable);

    public static native void BufferRelease(ByteBuffer buffer);
}
