/*
 * Native side of com.velnenor.extmonitorapp.jni.JniImageDecoder.
 *
 * Computes the monitor assists from the last YUV_420_888 frame given to setYuvData: the zoom
 * preview, the Y / RGB parade / RGB overlay waveforms, the false color image and its legend
 * strip, and the zebra stripes. Every bitmap is filled through Bitmap.setPixels, so the same code
 * runs with and without libjnigraphics.
 *
 * Levels are 8-bit video range code values (0% = 16, 100% = 235, see LevelUtil), compared raw.
 * The setters run on the ImageReaderBackground thread and on the main thread, so all state is
 * guarded by one mutex.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define LEVELS 256

// Translucent black behind the waveform traces, so the percent lines and labels stay legible.
#define WAVEFORM_BACKGROUND ((jint) 0x80000000)
#define TRACE_COLOR_R 4
#define TRACE_COLOR_G 2
#define TRACE_COLOR_B 1
#define TRACE_COLOR_WHITE (TRACE_COLOR_R | TRACE_COLOR_G | TRACE_COLOR_B)

#define ZEBRA_COLOR ((jint) 0xFFFFFFFF)
#define ZEBRA_PERIOD 8

enum ImageKind {
    IMAGE_PREVIEW,
    IMAGE_FALSE_COLOR,
    IMAGE_ZEBRA,
};

/**
 * Pixels of one assist, kept between frames: a native buffer and a Java int[] of the same size
 * that is handed to Bitmap.setPixels.
 */
typedef struct {
    jint *pixels;
    jintArray array;
    int width;
    int height;
} Output;

static pthread_mutex_t sLock = PTHREAD_MUTEX_INITIALIZER;

// The frame is copied, because the Image is closed as soon as the draw request returns, while
// the main thread can still ask for the zoom preview later.
static uint8_t *sY;
static uint8_t *sVu;
static size_t sYSize;
static size_t sVuSize;
static int sWidth;
static int sHeight;
static int sYStride;
static int sVuStride;
// 2: plane 2 holds V and U interleaved (NV21 / NV12). 1: plane 2 holds V only (I420).
static int sVuPixelStride;
static int sHasData;

static int sMirroring;
static int sSamplingHeight;
static jint sLut[LEVELS];

static Output sPreview;
static Output sWaveform;
static Output sFalseColor;
static Output sFalseColorBar;
static Output sZebra;

static int *sScratch;
static size_t sScratchSize;

static int ensureSize(void **buffer, size_t *size, size_t needed) {
    if (*size < needed) {
        void *p = realloc(*buffer, needed);
        if (p == NULL) {
            return 0;
        }
        *buffer = p;
        *size = needed;
    }
    return 1;
}

static int *scratch(size_t count) {
    if (!ensureSize((void **) &sScratch, &sScratchSize, count * sizeof(int))) {
        return NULL;
    }
    return sScratch;
}

static int clamp255(int value) {
    return value < 0 ? 0 : (value > 255 ? 255 : value);
}

static jint argb(int a, int r, int g, int b) {
    return (jint) (((uint32_t) a << 24) | ((uint32_t) r << 16) | ((uint32_t) g << 8) | (uint32_t) b);
}

/**
 * Levels without a false color range keep their own grey, so the picture stays readable
 * between the colored bands.
 */
static void resetLut(void) {
    for (int level = 0; level < LEVELS; level++) {
        sLut[level] = argb(0xFF, level, level, level);
    }
}

static int luma(int sx, int sy) {
    return sY[(size_t) sy * sYStride + sx];
}

/**
 * BT.601 video range. For NV12, plane 2 starts at V0, so the byte after each V is the next
 * sample's U; one extra byte of 128 covers the last one.
 */
static void rgb(int sx, int sy, int *r, int *g, int *b) {
    const uint8_t *p = sVu + (size_t) (sy / 2) * sVuStride + (size_t) (sx / 2) * sVuPixelStride;
    int c = 298 * (luma(sx, sy) - 16) + 128;
    int e = p[0] - 128;
    int d = (sVuPixelStride == 2 ? p[1] : 128) - 128;
    *r = clamp255((c + 409 * e) >> 8);
    *g = clamp255((c - 100 * d - 208 * e) >> 8);
    *b = clamp255((c + 516 * d) >> 8);
}

/**
 * (Re)allocates the output when the size changed. Called by the config functions and again with
 * the bitmap's own size before each fill.
 */
static int prepareOutput(JNIEnv *env, Output *out, int width, int height) {
    if (out->pixels != NULL && out->width == width && out->height == height) {
        return 1;
    }
    free(out->pixels);
    if (out->array != NULL) {
        (*env)->DeleteGlobalRef(env, out->array);
    }
    out->pixels = NULL;
    out->array = NULL;
    out->width = 0;
    out->height = 0;
    if (width <= 0 || height <= 0) {
        return 0;
    }
    jintArray array = (*env)->NewIntArray(env, width * height);
    if (array == NULL) {
        return 0;
    }
    out->array = (*env)->NewGlobalRef(env, array);
    (*env)->DeleteLocalRef(env, array);
    out->pixels = malloc(sizeof(jint) * width * height);
    if (out->pixels == NULL) {
        return 0;
    }
    out->width = width;
    out->height = height;
    return 1;
}

/**
 * Prepares out with the size of bitmap. Returns NULL if it cannot be filled.
 */
static Output *beginBitmap(JNIEnv *env, jobject bitmap, Output *out) {
    jclass clazz = (*env)->GetObjectClass(env, bitmap);
    jmethodID getWidth = (*env)->GetMethodID(env, clazz, "getWidth", "()I");
    jmethodID getHeight = (*env)->GetMethodID(env, clazz, "getHeight", "()I");
    (*env)->DeleteLocalRef(env, clazz);
    int width = (*env)->CallIntMethod(env, bitmap, getWidth);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    int height = (*env)->CallIntMethod(env, bitmap, getHeight);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    return prepareOutput(env, out, width, height) ? out : NULL;
}

/**
 * Returns 0 if setPixels threw; the exception is left for the Java caller.
 */
static int writeBitmap(JNIEnv *env, jobject bitmap, const Output *out) {
    int count = out->width * out->height;
    (*env)->SetIntArrayRegion(env, out->array, 0, count, out->pixels);
    jclass clazz = (*env)->GetObjectClass(env, bitmap);
    jmethodID setPixels = (*env)->GetMethodID(env, clazz, "setPixels", "([IIIIIII)V");
    (*env)->DeleteLocalRef(env, clazz);
    (*env)->CallVoidMethod(env, bitmap, setPixels, out->array, 0, out->width, 0, 0, out->width,
            out->height);
    return !(*env)->ExceptionCheck(env);
}

/**
 * Fills out with the whole frame scaled to its size (nearest sample, mirrored if set). Without
 * a frame everything is transparent.
 */
static void fillImage(Output *out, enum ImageKind kind, int minLevel, int maxLevel) {
    int *columns = sHasData ? scratch(out->width) : NULL;
    if (columns == NULL) {
        memset(out->pixels, 0, sizeof(jint) * out->width * out->height);
        return;
    }
    for (int x = 0; x < out->width; x++) {
        int sx = (int) ((int64_t) x * sWidth / out->width);
        columns[x] = sMirroring ? sWidth - 1 - sx : sx;
    }
    for (int y = 0; y < out->height; y++) {
        int sy = (int) ((int64_t) y * sHeight / out->height);
        jint *row = out->pixels + (size_t) y * out->width;
        for (int x = 0; x < out->width; x++) {
            int sx = columns[x];
            int level;
            int r, g, b;
            switch (kind) {
            case IMAGE_PREVIEW:
                rgb(sx, sy, &r, &g, &b);
                row[x] = argb(0xFF, r, g, b);
                break;
            case IMAGE_FALSE_COLOR:
                row[x] = sLut[luma(sx, sy)];
                break;
            case IMAGE_ZEBRA:
                // 45 degree stripes over every pixel whose level is in [minLevel, maxLevel].
                level = luma(sx, sy);
                row[x] = (level >= minLevel && level <= maxLevel
                        && ((x + y) % ZEBRA_PERIOD) < ZEBRA_PERIOD / 2) ? ZEBRA_COLOR : 0;
                break;
            }
        }
    }
}

/**
 * Counts, for each output column, how many sampled pixels have each level. Up to
 * sSamplingHeight rows are sampled evenly, every source column is used. channels is 1 (Y) or
 * 3 (R, G, B). Returns the histograms, [channel][column][level], followed by the number of
 * samples per column; NULL without a frame.
 */
static int *countLevels(int outWidth, int channels) {
    size_t histogramSize = (size_t) channels * outWidth * LEVELS;
    int *hist = sHasData ? scratch(histogramSize + outWidth + sWidth) : NULL;
    if (hist == NULL) {
        return NULL;
    }
    int *samples = hist + histogramSize;
    int *columns = samples + outWidth;
    memset(hist, 0, sizeof(int) * (histogramSize + outWidth));
    for (int sx = 0; sx < sWidth; sx++) {
        int x = (int) ((int64_t) sx * outWidth / sWidth);
        columns[sx] = sMirroring ? outWidth - 1 - x : x;
    }
    int rows = sHeight < sSamplingHeight || sSamplingHeight <= 0 ? sHeight : sSamplingHeight;
    for (int i = 0; i < rows; i++) {
        int sy = (int) ((int64_t) i * sHeight / rows);
        for (int sx = 0; sx < sWidth; sx++) {
            int x = columns[sx];
            samples[x]++;
            if (channels == 1) {
                hist[(size_t) x * LEVELS + luma(sx, sy)]++;
            } else {
                int r, g, b;
                rgb(sx, sy, &r, &g, &b);
                hist[(size_t) x * LEVELS + r]++;
                hist[((size_t) outWidth + x) * LEVELS + g]++;
                hist[((size_t) 2 * outWidth + x) * LEVELS + b]++;
            }
        }
    }
    return hist;
}

/**
 * Trace brightness grows with the share of the column's samples at that level; a single hit is
 * still visible.
 */
static int brightness(int count, int samples) {
    if (count == 0) {
        return 0;
    }
    return clamp255(48 + (int) ((int64_t) count * 8192 / samples));
}

/**
 * Rows run from level 255 at the top to level 0 at the bottom, matching the percent lines that
 * the bar draws at (256 - level) * height / 256.
 */
static int rowLevel(int y, int height) {
    return LEVELS - 1 - (int) ((int64_t) y * LEVELS / height);
}

static void fillWaveform(Output *out, const int *hist, const int *samples, int traceColor) {
    for (int y = 0; y < out->height; y++) {
        int level = rowLevel(y, out->height);
        jint *row = out->pixels + (size_t) y * out->width;
        for (int x = 0; x < out->width; x++) {
            int v = brightness(hist[(size_t) x * LEVELS + level], samples[x]);
            row[x] = v == 0 ? WAVEFORM_BACKGROUND : argb(0xFF,
                    (traceColor & TRACE_COLOR_R) ? v : 0,
                    (traceColor & TRACE_COLOR_G) ? v : 0,
                    (traceColor & TRACE_COLOR_B) ? v : 0);
        }
    }
}

static void fillWaveformOverlay(Output *out, const int *hist, const int *samples) {
    size_t plane = (size_t) out->width * LEVELS;
    for (int y = 0; y < out->height; y++) {
        int level = rowLevel(y, out->height);
        jint *row = out->pixels + (size_t) y * out->width;
        for (int x = 0; x < out->width; x++) {
            size_t i = (size_t) x * LEVELS + level;
            int r = brightness(hist[i], samples[x]);
            int g = brightness(hist[plane + i], samples[x]);
            int b = brightness(hist[2 * plane + i], samples[x]);
            row[x] = (r | g | b) == 0 ? WAVEFORM_BACKGROUND : argb(0xFF, r, g, b);
        }
    }
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    resetLut();
    return JNI_VERSION_1_6;
}

/**
 * width: bitmap width, levels: bitmap height (256 rows, one per level), samplingHeight: most
 * source rows sampled per frame.
 */
JNIEXPORT void JNICALL
Java_com_velnenor_extmonitorapp_jni_JniImageDecoder_setWaveFromConfig(JNIEnv *env, jclass clazz,
        jint width, jint levels, jint samplingHeight) {
    pthread_mutex_lock(&sLock);
    prepareOutput(env, &sWaveform, width, levels);
    sSamplingHeight = samplingHeight;
    pthread_mutex_unlock(&sLock);
}

JNIEXPORT void JNICALL
Java_com_velnenor_extmonitorapp_jni_JniImageDecoder_setPreviewConfig(JNIEnv *env, jclass clazz,
        jint width, jint height) {
    pthread_mutex_lock(&sLock);
    prepareOutput(env, &sPreview, width, height);
    pthread_mutex_unlock(&sLock);
}

JNIEXPORT void JNICALL
Java_com_velnenor_extmonitorapp_jni_JniImageDecoder_setFalseColorConfig(JNIEnv *env,
        jclass clazz, jint width, jint height) {
    pthread_mutex_lock(&sLock);
    prepareOutput(env, &sFalseColor, width, height);
    pthread_mutex_unlock(&sLock);
}

/**
 * Rows are [from level, to level, R, G, B]. Each range colors its levels inclusively; a later
 * row wins where ranges overlap.
 */
JNIEXPORT void JNICALL
Java_com_velnenor_extmonitorapp_jni_JniImageDecoder_setFalseColor(JNIEnv *env, jclass clazz,
        jobjectArray lookupTable) {
    jsize count = (*env)->GetArrayLength(env, lookupTable);
    pthread_mutex_lock(&sLock);
    resetLut();
    for (jsize i = 0; i < count; i++) {
        jcharArray entry = (*env)->GetObjectArrayElement(env, lookupTable, i);
        jchar v[5];
        (*env)->GetCharArrayRegion(env, entry, 0, 5, v);
        (*env)->DeleteLocalRef(env, entry);
        if ((*env)->ExceptionCheck(env)) {
            break;
        }
        jint color = argb(0xFF, v[2] & 0xFF, v[3] & 0xFF, v[4] & 0xFF);
        for (int level = v[0]; level <= v[1] && level < LEVELS; level++) {
            sLut[level] = color;
        }
    }
    pthread_mutex_unlock(&sLock);
}

JNIEXPORT void JNICALL
Java_com_velnenor_extmonitorapp_jni_JniImageDecoder_setZebraConfig(JNIEnv *env, jclass clazz,
        jint width, jint height) {
    pthread_mutex_lock(&sLock);
    prepareOutput(env, &sZebra, width, height);
    pthread_mutex_unlock(&sLock);
}

/**
 * The analysis frames are not mirrored by the camera, so every output reads column
 * width - 1 - x instead of x.
 */
JNIEXPORT void JNICALL
Java_com_velnenor_extmonitorapp_jni_JniImageDecoder_setMirroring(JNIEnv *env, jclass clazz,
        jboolean enabled) {
    pthread_mutex_lock(&sLock);
    sMirroring = enabled;
    pthread_mutex_unlock(&sLock);
}

/**
 * y is plane 0 and vu is plane 2 (V) of the frame. Strides are not passed, so they are derived
 * from the capacities: a plane of n rows ends right after the last sample of row n - 1.
 */
JNIEXPORT void JNICALL
Java_com_velnenor_extmonitorapp_jni_JniImageDecoder_setYuvData(JNIEnv *env, jclass clazz,
        jobject y, jobject vu, jint width, jint height) {
    const uint8_t *yAddress = (*env)->GetDirectBufferAddress(env, y);
    const uint8_t *vuAddress = (*env)->GetDirectBufferAddress(env, vu);
    jlong yCapacity = (*env)->GetDirectBufferCapacity(env, y);
    jlong vuCapacity = (*env)->GetDirectBufferCapacity(env, vu);
    if (yAddress == NULL || vuAddress == NULL || width <= 0 || height <= 0) {
        return;
    }
    int chromaWidth = (width + 1) / 2;
    int chromaHeight = (height + 1) / 2;
    // An interleaved plane spans at least 2 * chromaWidth * chromaHeight - 1 bytes; a V-only
    // plane about half of that.
    int pixelStride = vuCapacity < 2L * chromaWidth * chromaHeight - 1 ? 1 : 2;
    int vuSpan = pixelStride == 2 ? 2 * chromaWidth - 1 : chromaWidth;
    int yStride = height > 1 ? (int) ((yCapacity - width) / (height - 1)) : width;
    int vuStride = chromaHeight > 1
            ? (int) ((vuCapacity - vuSpan) / (chromaHeight - 1)) : vuSpan;
    if (yStride < width || vuStride < vuSpan) {
        return;
    }

    pthread_mutex_lock(&sLock);
    sHasData = ensureSize((void **) &sY, &sYSize, yCapacity)
            && ensureSize((void **) &sVu, &sVuSize, vuCapacity + 1);
    if (sHasData) {
        memcpy(sY, yAddress, yCapacity);
        memcpy(sVu, vuAddress, vuCapacity);
        sVu[vuCapacity] = 128;
        sWidth = width;
        sHeight = height;
        sYStride = yStride;
        sVuStride = vuStride;
        sVuPixelStride = pixelStride;
    }
    pthread_mutex_unlock(&sLock);
}

JNIEXPORT void JNICALL
Java_com_velnenor_extmonitorapp_jni_JniImageDecoder_getBitmapPreview(JNIEnv *env, jclass clazz,
        jobject bitmap) {
    pthread_mutex_lock(&sLock);
    Output *out = beginBitmap(env, bitmap, &sPreview);
    if (out != NULL) {
        fillImage(out, IMAGE_PREVIEW, 0, 0);
        writeBitmap(env, bitmap, out);
    }
    pthread_mutex_unlock(&sLock);
}

JNIEXPORT void JNICALL
Java_com_velnenor_extmonitorapp_jni_JniImageDecoder_getBitmapWaveformY(JNIEnv *env, jclass clazz,
        jobject bitmap) {
    pthread_mutex_lock(&sLock);
    Output *out = beginBitmap(env, bitmap, &sWaveform);
    if (out != NULL) {
        int *hist = countLevels(out->width, 1);
        if (hist != NULL) {
            fillWaveform(out, hist, hist + (size_t) out->width * LEVELS, TRACE_COLOR_WHITE);
        } else {
            memset(out->pixels, 0, sizeof(jint) * out->width * out->height);
        }
        writeBitmap(env, bitmap, out);
    }
    pthread_mutex_unlock(&sLock);
}

/**
 * The three bitmaps are the left, middle and right panels: red, green and blue. All have the
 * size of the first.
 */
JNIEXPORT void JNICALL
Java_com_velnenor_extmonitorapp_jni_JniImageDecoder_getBitmapWaveformRGBParade(JNIEnv *env,
        jclass clazz, jobject bitmap, jobject bitmap2, jobject bitmap3) {
    jobject bitmaps[3] = {bitmap, bitmap2, bitmap3};
    const int traceColors[3] = {TRACE_COLOR_R, TRACE_COLOR_G, TRACE_COLOR_B};
    pthread_mutex_lock(&sLock);
    Output *out = beginBitmap(env, bitmap, &sWaveform);
    if (out != NULL) {
        int *hist = countLevels(out->width, 3);
        size_t plane = (size_t) out->width * LEVELS;
        for (int i = 0; i < 3; i++) {
            if (hist != NULL) {
                fillWaveform(out, hist + i * plane, hist + 3 * plane, traceColors[i]);
            } else {
                memset(out->pixels, 0, sizeof(jint) * out->width * out->height);
            }
            if (!writeBitmap(env, bitmaps[i], out)) {
                break;
            }
        }
    }
    pthread_mutex_unlock(&sLock);
}

JNIEXPORT void JNICALL
Java_com_velnenor_extmonitorapp_jni_JniImageDecoder_getBitmapWaveformRGBOverlay(JNIEnv *env,
        jclass clazz, jobject bitmap) {
    pthread_mutex_lock(&sLock);
    Output *out = beginBitmap(env, bitmap, &sWaveform);
    if (out != NULL) {
        int *hist = countLevels(out->width, 3);
        if (hist != NULL) {
            fillWaveformOverlay(out, hist, hist + 3 * (size_t) out->width * LEVELS);
        } else {
            memset(out->pixels, 0, sizeof(jint) * out->width * out->height);
        }
        writeBitmap(env, bitmap, out);
    }
    pthread_mutex_unlock(&sLock);
}

JNIEXPORT void JNICALL
Java_com_velnenor_extmonitorapp_jni_JniImageDecoder_getBitmapFalseColor(JNIEnv *env,
        jclass clazz, jobject bitmap) {
    pthread_mutex_lock(&sLock);
    Output *out = beginBitmap(env, bitmap, &sFalseColor);
    if (out != NULL) {
        fillImage(out, IMAGE_FALSE_COLOR, 0, 0);
        writeBitmap(env, bitmap, out);
    }
    pthread_mutex_unlock(&sLock);
}

JNIEXPORT void JNICALL
Java_com_velnenor_extmonitorapp_jni_JniImageDecoder_getBitmapZebra(JNIEnv *env, jclass clazz,
        jobject bitmap, jint minLevel, jint maxLevel) {
    pthread_mutex_lock(&sLock);
    Output *out = beginBitmap(env, bitmap, &sZebra);
    if (out != NULL) {
        fillImage(out, IMAGE_ZEBRA, minLevel, maxLevel);
        writeBitmap(env, bitmap, out);
    }
    pthread_mutex_unlock(&sLock);
}

/**
 * The legend strip: row y shows the color of its level, 255 at the top. Needs no frame.
 */
JNIEXPORT void JNICALL
Java_com_velnenor_extmonitorapp_jni_JniImageDecoder_getBitmapFalseColorBar(JNIEnv *env,
        jclass clazz, jobject bitmap) {
    pthread_mutex_lock(&sLock);
    Output *out = beginBitmap(env, bitmap, &sFalseColorBar);
    if (out != NULL) {
        for (int y = 0; y < out->height; y++) {
            jint color = sLut[rowLevel(y, out->height)];
            for (int x = 0; x < out->width; x++) {
                out->pixels[(size_t) y * out->width + x] = color;
            }
        }
        writeBitmap(env, bitmap, out);
    }
    pthread_mutex_unlock(&sLock);
}
