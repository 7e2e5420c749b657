/*
 * Stand-in for the "Dispatcher" native library that drives the acquisition device behind
 * DataProviderC and NativeMethods. A plain device held in memory: session, acquisition and pause
 * flags, four EEPROMs, the K7 state, coders, and a copy of the last hardware settings block.
 * StandInDevice (stubs/java) reaches the test controls at the end of this file.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define DPC(name) JNICALL Java_fr_m2m_hal_platform_portable_lowlevel_DataProviderC_##name
#define NM(name) JNICALL Java_fr_m2m_hal_platform_portable_lowlevel_NativeMethods_##name
#define SID(name) JNICALL Java_standin_device_StandInDevice_##name

#define EEPROM_COUNT 4
#define EEPROM_SIZE 4096
#define CODER_COUNT 5

static unsigned char eeproms[EEPROM_COUNT][EEPROM_SIZE];
static int session_opened, acquisition_started, acquisition_paused;
static int k7_configured, k7_never_ready;
static int coders[CODER_COUNT];
static jint *session_errors;
static int session_error_count, session_error_next;
static jbyte *settings;
static jint settings_size = -1; /* -1: no settings block received yet */

static void erase_eeproms(void)
{
    memset(eeproms, 0xFF, sizeof(eeproms));
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    erase_eeproms();
    return JNI_VERSION_1_6;
}

/* Start of the direct buffer when it holds at least `length` bytes from `offset`, else NULL. */
static unsigned char *direct(JNIEnv *env, jobject buffer, jint offset, jint length)
{
    unsigned char *address = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    if (!address || offset < 0 || length < 0
            || (jlong) offset + length > (*env)->GetDirectBufferCapacity(env, buffer))
    {
        return NULL;
    }
    return address + offset;
}

/* Session and acquisition */
JNIEXPORT jint DPC(openSession)(JNIEnv *env, jobject self, jint firmware, jint flags, jint size,
        jint bitmask, jboolean reset)
{
    if (session_error_next < session_error_count)
    {
        return session_errors[session_error_next++];
    }
    session_opened = 1;
    return 0;
}

JNIEXPORT jboolean DPC(closeSession)(JNIEnv *env, jobject self)
{
    session_opened = acquisition_started = acquisition_paused = 0;
    return JNI_TRUE;
}

JNIEXPORT jboolean DPC(isSessionOpened)(JNIEnv *env, jobject self) { return session_opened; }
JNIEXPORT jboolean DPC(isAcquisitionStarted)(JNIEnv *env, jobject self) { return acquisition_started; }
JNIEXPORT jboolean DPC(isAcquisitionPaused)(JNIEnv *env, jobject self) { return acquisition_paused; }

JNIEXPORT jboolean DPC(startAcquisition)(JNIEnv *env, jobject self)
{
    acquisition_started = 1;
    return JNI_TRUE;
}

JNIEXPORT jboolean DPC(stopAcquisition)(JNIEnv *env, jobject self)
{
    acquisition_started = acquisition_paused = 0;
    return JNI_TRUE;
}

JNIEXPORT jboolean DPC(setAcquisitionPause)(JNIEnv *env, jobject self, jboolean enable)
{
    acquisition_paused = enable;
    return JNI_TRUE;
}

JNIEXPORT jboolean DPC(setAcquisitionPauseResumeFromCoderEnable)(JNIEnv *env, jobject self, jboolean enable) { return JNI_TRUE; }
JNIEXPORT jboolean DPC(triggerAcquisition)(JNIEnv *env, jobject self) { return JNI_TRUE; }
JNIEXPORT jint DPC(timerAcquisition)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jboolean DPC(resetStorageManager)(JNIEnv *env, jobject self) { return JNI_TRUE; }

/* Coders: coder i is the i-th int of the buffer and bit i of the flags */
JNIEXPORT jboolean DPC(getCoderValues)(JNIEnv *env, jobject self, jobject values)
{
    unsigned char *out = direct(env, values, 0, sizeof(coders));
    if (!out)
    {
        return JNI_FALSE;
    }
    memcpy(out, coders, sizeof(coders));
    return JNI_TRUE;
}

JNIEXPORT jboolean DPC(setCoderValues)(JNIEnv *env, jobject self, jobject values, jint flags)
{
    unsigned char *in = direct(env, values, 0, sizeof(coders));
    int i;
    if (!in)
    {
        return JNI_FALSE;
    }
    for (i = 0; i < CODER_COUNT; i++)
    {
        if (flags & (1 << i))
        {
            memcpy(&coders[i], in + i * sizeof(jint), sizeof(jint));
        }
    }
    return JNI_TRUE;
}

JNIEXPORT jboolean DPC(resetCoder)(JNIEnv *env, jobject self, jint coder)
{
    if (coder < 0 || coder >= CODER_COUNT)
    {
        return JNI_FALSE;
    }
    coders[coder] = 0;
    return JNI_TRUE;
}

static jboolean add_to_coder(jint coder, jint step)
{
    if (coder < 0 || coder >= CODER_COUNT)
    {
        return JNI_FALSE;
    }
    coders[coder] += step;
    return JNI_TRUE;
}

JNIEXPORT jboolean DPC(incrementCoder)(JNIEnv *env, jobject self, jint coder, jint step) { return add_to_coder(coder, step); }
JNIEXPORT jboolean DPC(decrementCoder)(JNIEnv *env, jobject self, jint coder, jint step) { return add_to_coder(coder, -step); }
JNIEXPORT jboolean DPC(startStopCoder)(JNIEnv *env, jobject self, jboolean enable) { return JNI_TRUE; }
JNIEXPORT jboolean DPC(startStopTimer)(JNIEnv *env, jobject self, jboolean enable) { return JNI_TRUE; }

/* Settings: only the hardware part (cmu) is kept */
JNIEXPORT jboolean DPC(updateSettings)(JNIEnv *env, jobject self, jobject mas, jint sizeMas, jint offsetMas,
        jobject cmu, jint sizeCmu, jint offsetCmu, jobject mux, jint sizeMux, jint offsetMux)
{
    unsigned char *block = direct(env, cmu, offsetCmu, sizeCmu);
    if (!block && sizeCmu != 0)
    {
        return JNI_FALSE;
    }
    free(settings);
    settings = malloc(sizeCmu > 0 ? sizeCmu : 1);
    if (sizeCmu > 0)
    {
        memcpy(settings, block, sizeCmu);
    }
    settings_size = sizeCmu;
    return JNI_TRUE;
}

/* Display, stream and record */
JNIEXPORT jboolean DPC(beginDisplay)(JNIEnv *env, jobject self) { return JNI_TRUE; }
JNIEXPORT jboolean DPC(endDisplay)(JNIEnv *env, jobject self) { return JNI_TRUE; }
JNIEXPORT jint DPC(requestDisplay)(JNIEnv *env, jobject self, jobject hints) { return 0; }
JNIEXPORT jint DPC(checkDisplay)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jboolean DPC(monitorDisplay)(JNIEnv *env, jobject self, jobject values) { return JNI_TRUE; }
JNIEXPORT jboolean DPC(beginStream)(JNIEnv *env, jobject self, jobject hints) { return JNI_TRUE; }
JNIEXPORT jboolean DPC(endStream)(JNIEnv *env, jobject self) { return JNI_TRUE; }
JNIEXPORT jint DPC(updateStream)(JNIEnv *env, jobject self, jint count) { return 0; }
JNIEXPORT jint DPC(checkStream)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jboolean DPC(monitorStream)(JNIEnv *env, jobject self, jobject values) { return JNI_TRUE; }
JNIEXPORT jboolean DPC(openRecord)(JNIEnv *env, jobject self, jstring filename, jlong size) { return JNI_TRUE; }
JNIEXPORT jboolean DPC(closeRecord)(JNIEnv *env, jobject self) { return JNI_TRUE; }
JNIEXPORT jboolean DPC(beginRecord)(JNIEnv *env, jobject self) { return JNI_TRUE; }
JNIEXPORT jboolean DPC(endRecord)(JNIEnv *env, jobject self) { return JNI_TRUE; }
JNIEXPORT jint DPC(checkRecord)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jboolean DPC(monitorRecord)(JNIEnv *env, jobject self, jobject values) { return JNI_TRUE; }

/* Identification and sensors: fixed values (temperatures in degrees Celsius, voltages in mV) */
JNIEXPORT jint DPC(getVersion)(JNIEnv *env, jobject self) { return 0x0400; }
JNIEXPORT jint DPC(getTimestamp)(JNIEnv *env, jobject self) { return 0x5E0BE100; }
JNIEXPORT jint DPC(getFwAbilities)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint DPC(getFlashVersion)(JNIEnv *env, jobject self, jint slot) { return 0x0400; }
JNIEXPORT jint DPC(getFlashTimestamp)(JNIEnv *env, jobject self, jint slot) { return 0x5E0BE100; }
JNIEXPORT jboolean DPC(setFlashBootSlot)(JNIEnv *env, jobject self, jint slot) { return JNI_TRUE; }
JNIEXPORT jboolean DPC(uploadFlashSlot)(JNIEnv *env, jobject self, jint slot, jstring source, jstring target) { return JNI_TRUE; }
JNIEXPORT jint DPC(getTemperature)(JNIEnv *env, jobject self) { return 42; }
JNIEXPORT jint DPC(getVccint)(JNIEnv *env, jobject self) { return 1000; }
JNIEXPORT jint DPC(getVccaux)(JNIEnv *env, jobject self) { return 1800; }

/* K7 */
JNIEXPORT jboolean DPC(K7Reset)(JNIEnv *env, jobject self)
{
    k7_configured = 0;
    return JNI_TRUE;
}

JNIEXPORT jboolean DPC(K7Configure)(JNIEnv *env, jobject self)
{
    k7_configured = 1;
    return JNI_TRUE;
}

JNIEXPORT jboolean DPC(K7Initialize)(JNIEnv *env, jobject self) { return JNI_TRUE; }
JNIEXPORT jboolean DPC(isK7Ready)(JNIEnv *env, jobject self) { return k7_configured && !k7_never_ready; }
JNIEXPORT jint DPC(getK7Version)(JNIEnv *env, jobject self) { return 0x0102; }
JNIEXPORT jint DPC(getK7Timestamp)(JNIEnv *env, jobject self) { return 0x5E0BE100; }
JNIEXPORT jint DPC(getK7Temperature)(JNIEnv *env, jobject self) { return 47; }
JNIEXPORT jint DPC(getK7Vccint)(JNIEnv *env, jobject self) { return 1000; }
JNIEXPORT jint DPC(getK7Vccaux)(JNIEnv *env, jobject self) { return 1800; }
JNIEXPORT jint DPC(getK7Vccbram)(JNIEnv *env, jobject self) { return 1000; }

/* EEPROMs: `offset` is the EEPROM address, the buffer is used from its start */
static jboolean eeprom_copy(JNIEnv *env, jint eeprom, jobject data, jint offset, jint length, int write)
{
    unsigned char *buffer = direct(env, data, 0, length);
    if (eeprom < 0 || eeprom >= EEPROM_COUNT || !buffer || offset < 0 || offset > EEPROM_SIZE - length)
    {
        return JNI_FALSE;
    }
    if (write)
    {
        memcpy(&eeproms[eeprom][offset], buffer, length);
    }
    else
    {
        memcpy(buffer, &eeproms[eeprom][offset], length);
    }
    return JNI_TRUE;
}

JNIEXPORT jboolean DPC(writeEprom)(JNIEnv *env, jobject self, jint eeprom, jobject data, jint offset, jint length)
{
    return eeprom_copy(env, eeprom, data, offset, length, 1);
}

JNIEXPORT jboolean DPC(readEprom)(JNIEnv *env, jobject self, jint eeprom, jobject data, jint offset, jint length)
{
    return eeprom_copy(env, eeprom, data, offset, length, 0);
}

/* NativeMethods */
JNIEXPORT jobject NM(BufferAllocate)(JNIEnv *env, jclass cls, jint size, jboolean dmaCapable)
{
    return (*env)->NewDirectByteBuffer(env, calloc(size > 0 ? size : 1, 1), size);
}

JNIEXPORT void NM(BufferRelease)(JNIEnv *env, jclass cls, jobject buffer)
{
    free((*env)->GetDirectBufferAddress(env, buffer));
}

/* StandInDevice test controls */
JNIEXPORT void SID(queueSessionErrors)(JNIEnv *env, jclass cls, jintArray codes)
{
    free(session_errors);
    session_error_count = (*env)->GetArrayLength(env, codes);
    session_error_next = 0;
    session_errors = malloc((session_error_count > 0 ? session_error_count : 1) * sizeof(jint));
    (*env)->GetIntArrayRegion(env, codes, 0, session_error_count, session_errors);
}

JNIEXPORT void SID(setK7NeverReady)(JNIEnv *env, jclass cls, jboolean neverReady)
{
    k7_never_ready = neverReady;
}

JNIEXPORT void SID(eraseEeproms)(JNIEnv *env, jclass cls)
{
    erase_eeproms();
}

JNIEXPORT jbyteArray SID(lastSettings)(JNIEnv *env, jclass cls)
{
    jbyteArray copy;
    if (settings_size < 0)
    {
        return NULL;
    }
    copy = (*env)->NewByteArray(env, settings_size);
    (*env)->SetByteArrayRegion(env, copy, 0, settings_size, settings);
    return copy;
}
