/*
 * Native part of com.briribex.pdf.tools.ImageTool: brightness and contrast over ARGB pixels.
 * It computes what ImageTool.adjustTone (the export's Java filter) computes, bit for bit.
 *
 * ImageTool.adjustBrightnessContrast passes the scan editor's 0..100 slider values mapped as
 * adjustTone maps them:
 *   brightness = slider / 50f          (0..2)
 *   contrast   = (slider + 20) / 40f   (0.5..3.0)
 *
 * avg is each colour channel's mean over the w * h pixels (double sums, truncated to int), and each
 * colour channel v (0..255) becomes
 *   v' = clamp((int) ((v - avg) * contrast) + (int) (avg * brightness))
 * with float products, int casts rounding toward zero and clamping to 0..255. Alpha is kept.
 * The input array is not changed; a new array of the same length is returned (pixels beyond
 * w * h are copied unchanged).
 */
#include <jni.h>
#include <stdlib.h>

static jint clamp255(jint v)
{
    if (v < 0)
        return 0;
    if (v > 255)
        return 255;
    return v;
}

JNIEXPORT jintArray JNICALL
Java_com_briribex_pdf_tools_ImageTool_filter(JNIEnv *env, jclass clazz, jintArray pixels,
                                             jint w, jint h, jfloat brightness, jfloat contrast)
{
    (void) clazz;
    if (pixels == NULL)
        return NULL;

    jsize len = (*env)->GetArrayLength(env, pixels);
    long long count = (w > 0 && h > 0) ? (long long) w * (long long) h : 0;
    if (count > len)
        count = len;

    jint *out = (jint *) malloc((size_t) (len > 0 ? len : 1) * sizeof(jint));
    if (out == NULL)
        return NULL;
    (*env)->GetIntArrayRegion(env, pixels, 0, len, out);

    double sum[3] = {0, 0, 0};
    for (long long i = 0; i < count; i++) {
        sum[0] += (out[i] >> 16) & 0xff;
        sum[1] += (out[i] >> 8) & 0xff;
        sum[2] += out[i] & 0xff;
    }
    jint table[3][256];
    for (int c = 0; c < 3; c++) {
        jint avg = count > 0 ? (jint) (sum[c] / (double) count) : 0;
        for (int v = 0; v < 256; v++)
            table[c][v] = clamp255((jint) ((float) (v - avg) * contrast) + (jint) ((float) avg * brightness));
    }

    for (long long i = 0; i < count; i++) {
        jint c = out[i];
        jint a = (c >> 24) & 0xff;
        jint r = table[0][(c >> 16) & 0xff];
        jint g = table[1][(c >> 8) & 0xff];
        jint b = table[2][c & 0xff];
        out[i] = (jint) (((unsigned int) a << 24) | ((unsigned int) r << 16) | ((unsigned int) g << 8) | (unsigned int) b);
    }

    jintArray result = (*env)->NewIntArray(env, len);
    if (result != NULL)
        (*env)->SetIntArrayRegion(env, result, 0, len, out);
    free(out);
    return result;
}
