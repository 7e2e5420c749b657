/*
 * Stand-in for the "HPDP" native library behind HighPerformanceDataProcessing (TFM image
 * processing). Contexts are small numbered records (ids from 1, 0 = none). Processing multiplies
 * each input sample by the context's gain; export writes the context's parameters as text.
 */
#define _POSIX_C_SOURCE 200809L
#include <jni.h>
#include <locale.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define HPDP(name) JNICALL Java_fr_m2m_tools_HighPerformanceDataProcessing_HPDP_1##name

enum { TCG, WORKING };

typedef struct
{
    double weight;
    int size;
    double *points; /* size pairs of (gain, time) */
} Curve;

typedef struct Context
{
    jlong id;
    int kind;
    struct Context *next;
    /* TCG context */
    int firstColumn, curveCount;
    double dt;
    Curve *curves;
    /* working context */
    int pixelX, pixelY, envelopeMode, envelopeAlgo, echoDynMode, coefCount;
    float *coefs;
    double gain;
    jlong tcg;
} Context;

static Context *contexts;
static jlong next_id = 1;

static Context *add_context(int kind)
{
    Context *context = calloc(1, sizeof(Context));
    context->id = next_id++;
    context->kind = kind;
    context->next = contexts;
    contexts = context;
    return context;
}

static Context *find_context(jlong id, int kind)
{
    Context *context = contexts;
    while (context && !(context->id == id && context->kind == kind))
    {
        context = context->next;
    }
    return context;
}

static void delete_context(jlong id, int kind)
{
    Context **link = &contexts;
    Context *context;
    int i;
    while (*link && !((*link)->id == id && (*link)->kind == kind))
    {
        link = &(*link)->next;
    }
    if (!(context = *link))
    {
        return;
    }
    *link = context->next;
    for (i = 0; i < context->curveCount; i++)
    {
        free(context->curves[i].points);
    }
    free(context->curves);
    free(context->coefs);
    free(context);
}

JNIEXPORT jlong HPDP(CreateTCGContext)(JNIEnv *env, jclass cls, jint firstColumn, jint curveCount, jdouble dt)
{
    Context *context = add_context(TCG);
    context->firstColumn = firstColumn;
    context->curveCount = curveCount > 0 ? curveCount : 0;
    context->dt = dt;
    context->curves = calloc(context->curveCount + 1, sizeof(Curve));
    return context->id;
}

JNIEXPORT jboolean HPDP(SetTCGContextCurve)(JNIEnv *env, jclass cls, jlong tcgContext, jint pathId,
        jdouble weight, jint curveSize, jobject curveData)
{
    Context *context = find_context(tcgContext, TCG);
    void *data = curveData ? (*env)->GetDirectBufferAddress(env, curveData) : NULL;
    size_t bytes = (size_t) (curveSize > 0 ? curveSize : 0) * 2 * sizeof(double);
    Curve *curve;
    if (!context || pathId < 0 || pathId >= context->curveCount || curveSize < 0
            || (bytes > 0 && (!data || (*env)->GetDirectBufferCapacity(env, curveData) < (jlong) bytes)))
    {
        return JNI_FALSE;
    }
    curve = &context->curves[pathId];
    free(curve->points);
    curve->weight = weight;
    curve->size = curveSize;
    curve->points = malloc(bytes + 1);
    if (bytes > 0)
    {
        memcpy(curve->points, data, bytes);
    }
    return JNI_TRUE;
}

JNIEXPORT void HPDP(DeleteTCGContext)(JNIEnv *env, jclass cls, jlong tcgContext)
{
    delete_context(tcgContext, TCG);
}

/* Parameters as SalvoTFMContext passes them: pixelX, pixelY, envelope mode ordinal, envelope algo
 * ordinal, filter coefficients, echo-dynamic mode, gain, TCG context id. */
JNIEXPORT jlong HPDP(CreateWorkingTFMContext)(JNIEnv *env, jclass cls, jint pixelX, jint pixelY,
        jint envelopeMode, jint envelopeAlgo, jfloatArray filterCoefs, jint echoDynMode, jdouble gain,
        jlong tcgContext)
{
    Context *context = add_context(WORKING);
    context->pixelX = pixelX;
    context->pixelY = pixelY;
    context->envelopeMode = envelopeMode;
    context->envelopeAlgo = envelopeAlgo;
    context->coefCount = filterCoefs ? (*env)->GetArrayLength(env, filterCoefs) : 0;
    context->coefs = malloc((context->coefCount + 1) * sizeof(float));
    if (context->coefCount > 0)
    {
        (*env)->GetFloatArrayRegion(env, filterCoefs, 0, context->coefCount, context->coefs);
    }
    context->echoDynMode = echoDynMode;
    context->gain = gain;
    context->tcg = tcgContext;
    return context->id;
}

JNIEXPORT void HPDP(DeleteWorkingContext)(JNIEnv *env, jclass cls, jlong workingContext)
{
    delete_context(workingContext, WORKING);
}

/* Start of the direct buffer when it holds `count` int16 samples from byte `offset`, else NULL. */
static char *samples(JNIEnv *env, jobject buffer, jint offset, jlong count)
{
    char *address = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    if (!address || offset < 0 || offset + count * 2 > (*env)->GetDirectBufferCapacity(env, buffer))
    {
        return NULL;
    }
    return address + offset;
}

/* Offsets are in bytes; samples are int16 in native order. */
JNIEXPORT void HPDP(ProcessTFM)(JNIEnv *env, jclass cls, jlong workingContext, jobject input, jint inputOffset,
        jobject output, jint outputOffset)
{
    Context *context = find_context(workingContext, WORKING);
    jlong count = context ? (jlong) context->pixelX * context->pixelY : 0;
    char *in = samples(env, input, inputOffset, count);
    char *out = samples(env, output, outputOffset, count);
    jlong i;
    jshort sample;
    double value;
    if (!context || count <= 0 || !in || !out)
    {
        return;
    }
    for (i = 0; i < count; i++)
    {
        memcpy(&sample, in + i * 2, 2);
        value = sample * context->gain;
        /* clamped to int16, rounded half away from zero */
        sample = value >= 32767.0 ? 32767 : value <= -32768.0 ? -32768
                : (jshort) (value < 0 ? value - 0.5 : value + 0.5);
        memcpy(out + i * 2, &sample, 2);
    }
}

JNIEXPORT jboolean HPDP(ExportWorkingTFMContext)(JNIEnv *env, jclass cls, jlong workingContext, jstring outputPath)
{
    Context *context = find_context(workingContext, WORKING);
    Context *tcg;
    locale_t numbers, previous;
    const char *path;
    FILE *file;
    int i, p;
    if (!context || !outputPath)
    {
        return JNI_FALSE;
    }
    path = (*env)->GetStringUTFChars(env, outputPath, NULL);
    file = fopen(path, "w");
    (*env)->ReleaseStringUTFChars(env, outputPath, path);
    if (!file)
    {
        return JNI_FALSE;
    }
    /* numbers in the C locale (decimal point), whatever locale the JVM set */
    numbers = newlocale(LC_NUMERIC_MASK, "C", (locale_t) 0);
    previous = uselocale(numbers);
    fprintf(file, "pixelX=%d\npixelY=%d\nenvelopeMode=%d\nenvelopeAlgo=%d\nfilterCoefs=",
            context->pixelX, context->pixelY, context->envelopeMode, context->envelopeAlgo);
    for (i = 0; i < context->coefCount; i++)
    {
        fprintf(file, i ? ",%g" : "%g", context->coefs[i]);
    }
    fprintf(file, "\nechoDynMode=%d\ngain=%g\ntcgContext=%lld\n", context->echoDynMode, context->gain,
            (long long) context->tcg);
    if ((tcg = find_context(context->tcg, TCG)) != NULL)
    {
        fprintf(file, "firstColumn=%d\ncurveCount=%d\ndt=%g\n", tcg->firstColumn, tcg->curveCount, tcg->dt);
        for (i = 0; i < tcg->curveCount; i++)
        {
            fprintf(file, "curve%d.weight=%g\ncurve%d.points=", i, tcg->curves[i].weight, i);
            for (p = 0; p < tcg->curves[i].size; p++)
            {
                fprintf(file, p ? ",%g:%g" : "%g:%g", tcg->curves[i].points[2 * p], tcg->curves[i].points[2 * p + 1]);
            }
            fprintf(file, "\n");
        }
    }
    uselocale(previous);
    freelocale(numbers);
    return fclose(file) == 0;
}
