/*
 * ImgPixel-lib: turns a small image into a cross-stitch pattern. The pixels are reduced to at most
 * the asked number of colours by median cut, then each pixel takes the index of its nearest colour.
 */
#include <jni.h>
#include <stdlib.h>

typedef struct {
    int start, end; /* range of the pixel array */
    int channel;    /* widest channel: 16 red, 8 green, 0 blue */
    int range;      /* its extent, 0 when all pixels agree */
} Box;

static int channel(int rgb, int shift) {
    return (rgb >> shift) & 0xff;
}

static void measure(Box *box, const int *pixels) {
    int shifts[3] = {16, 8, 0};
    box->range = -1;
    for (int s = 0; s < 3; s++) {
        int lo = 255, hi = 0;
        for (int i = box->start; i < box->end; i++) {
            int v = channel(pixels[i], shifts[s]);
            if (v < lo) lo = v;
            if (v > hi) hi = v;
        }
        if (hi - lo > box->range) {
            box->range = hi - lo;
            box->channel = shifts[s];
        }
    }
}

/* Splits box at the median of its widest channel; the upper half goes to upper. */
static void split(Box *box, Box *upper, int *pixels) {
    int histogram[256] = {0};
    for (int i = box->start; i < box->end; i++) histogram[channel(pixels[i], box->channel)]++;
    int half = (box->end - box->start) / 2, count = 0, max = 0, t = 0;
    for (int v = 0; v < 256; v++) {
        if (histogram[v]) max = v;
    }
    for (t = 0; t < 256; t++) {
        count += histogram[t];
        if (count >= half && histogram[t]) break;
    }
    if (t == max) t--; /* keep the upper half non-empty; the range is above 0 so t stays valid */
    int i = box->start, j = box->end - 1;
    while (i <= j) {
        if (channel(pixels[i], box->channel) <= t) {
            i++;
        } else {
            int tmp = pixels[i];
            pixels[i] = pixels[j];
            pixels[j--] = tmp;
        }
    }
    upper->start = i;
    upper->end = box->end;
    box->end = i;
    measure(box, pixels);
    measure(upper, pixels);
}

static int nearest(int rgb, const int *palette, int size) {
    int best = 0;
    long bestDistance = -1;
    for (int k = 0; k < size; k++) {
        long d = 0;
        for (int s = 0; s <= 16; s += 8) {
            long diff = channel(rgb, s) - channel(palette[k], s);
            d += diff * diff;
        }
        if (bestDistance < 0 || d < bestDistance) {
            bestDistance = d;
            best = k;
        }
    }
    return best;
}

JNIEXPORT void JNICALL Java_jni_util_JniUtil_initImgStitcher(JNIEnv *env, jobject thiz) {
    /* The stitcher keeps no state between calls: there is nothing to set up. */
}

/* src holds width*height pixels as A, R, G, B bytes; see JniUtil.Bitmap2Bytes. */
JNIEXPORT jobject JNICALL Java_jni_util_JniUtil_CrossStitchedImg(JNIEnv *env, jobject thiz,
        jbyteArray src, jint width, jint height, jint colorNum) {
    int n = width * height;
    if (n < 0 || (*env)->GetArrayLength(env, src) < n * 4) n = 0;
    if (colorNum < 1) colorNum = 1;
    jbyte *bytes = (*env)->GetByteArrayElements(env, src, NULL);
    int *rgb = malloc(sizeof(int) * (n + 1));
    int *pixels = malloc(sizeof(int) * (n + 1));
    int *indices = malloc(sizeof(int) * (n + 1));
    Box *boxes = malloc(sizeof(Box) * colorNum);
    int *palette = malloc(sizeof(int) * colorNum);
    int *used = calloc(colorNum, sizeof(int));

    for (int i = 0; i < n; i++) {
        const unsigned char *p = (const unsigned char *) bytes + i * 4;
        int value = 0;
        for (int c = 1; c < 4; c++) {
            /* transparent parts show as white */
            int v = (p[c] * p[0] + 255 * (255 - p[0]) + 127) / 255;
            value = (value << 8) | v;
        }
        rgb[i] = pixels[i] = value;
    }
    (*env)->ReleaseByteArrayElements(env, src, bytes, JNI_ABORT);

    int count = 0;
    if (n > 0) {
        boxes[0].start = 0;
        boxes[0].end = n;
        measure(&boxes[0], pixels);
        count = 1;
    }
    while (count < colorNum) {
        int widest = -1;
        for (int b = 0; b < count; b++) {
            if (boxes[b].range > 0 && (widest < 0 || boxes[b].range > boxes[widest].range)) widest = b;
        }
        if (widest < 0) break;
        split(&boxes[widest], &boxes[count++], pixels);
    }
    for (int b = 0; b < count; b++) {
        long sum[3] = {0, 0, 0};
        for (int i = boxes[b].start; i < boxes[b].end; i++) {
            for (int c = 0; c < 3; c++) sum[c] += channel(pixels[i], 16 - 8 * c);
        }
        long size = boxes[b].end - boxes[b].start;
        palette[b] = 0;
        for (int c = 0; c < 3; c++) palette[b] = (palette[b] << 8) | (int) ((sum[c] + size / 2) / size);
    }

    /* Nearest colours may leave some of the palette unused: those are dropped. */
    for (int i = 0; i < n; i++) {
        indices[i] = nearest(rgb[i], palette, count);
        used[indices[i]] = 1;
    }
    int kept = 0;
    for (int b = 0; b < count; b++) {
        if (used[b]) {
            palette[kept] = (int) (0xff000000u | (unsigned) palette[b]);
            used[b] = kept++;
        }
    }
    for (int i = 0; i < n; i++) indices[i] = used[indices[i]];

    jclass claxx = (*env)->FindClass(env, "jni/util/ImageResultData");
    jobject result = (*env)->NewObject(env, claxx, (*env)->GetMethodID(env, claxx, "<init>", "()V"));
    jintArray colors = (*env)->NewIntArray(env, kept);
    jintArray map = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, colors, 0, kept, palette);
    (*env)->SetIntArrayRegion(env, map, 0, n, indices);
    (*env)->SetIntField(env, result, (*env)->GetFieldID(env, claxx, "row", "I"), n > 0 ? height : 0);
    (*env)->SetIntField(env, result, (*env)->GetFieldID(env, claxx, "col", "I"), n > 0 ? width : 0);
    (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, claxx, "colors", "[I"), colors);
    (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, claxx, "map", "[I"), map);

    free(rgb);
    free(pixels);
    free(indices);
    free(boxes);
    free(palette);
    free(used);
    return result;
}
