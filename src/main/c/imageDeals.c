/*
 * Native part of com.briribex.pdf.tools.ImageTool: brightness and contrast over ARGB pixels.
 *
 * ImageTool.adjustBrightnessContrast passes the scan editor's 0..100 slider values as
 *   brightness = slider / 50          (0..2, 1.0 at the middle position 50)
 *   contrast   = (slider + 20) / 40   (0.5..3.0, 1.75 at the middle position 50)
 * so both sliders at 50 leave the picture as it is ("original").
 *
 * Each colour channel v (0..255) becomes
 *   v' = clamp((v * brightness - 128) * (contrast / 1.75) + 128)
 * i.e. brightness scales the channel and contrast stretches it around mid grey. Alpha is kept.
 * The input array is not changed; a new array of the same length is returned (pixels beyond
 * w * h are copied unchanged).
 */
#include <jni.h>
#include <stdlib.h>

#define NEUTRAL_CONTRAST 1.75f

static jint clamp255(float v)
{
    if (v <= 0.0f)
        return 0;
    if (v >= 255.0f)
        return 255;
    return (jint) (v + 0.5f);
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

    jint table[256];
    float gain = contrast / NEUTRAL_CONTRAST;
    for (int i = 0; i < 256; i++)
        table[i] = clamp255(((float) i * brightness - 128.0f) * gain + 128.0f);

    jint *out = (jint *) malloc((size_t) (len > 0 ? len : 1) * sizeof(jint));
    if (out == NULL)
        return NULL;
    (*env)->GetIntArrayRegion(env, pixels, 0, len, out);

    for (long long i = 0; i < count; i++) {
        jint c = out[i];
        jint a = (c >> 24) & 0xff;
        jint r = table[(c >> 16) & 0xff];
        jint g = table[(c >> 8) & 0xff];
        jint b = table[c & 0xff];
        out[i] = (jint) (((unsigned int) a << 24) | ((unsigned int) r << 16) | ((unsigned int) g << 8) | (unsigned int) b);
    }

    jintArray result = (*env)->NewIntArray(env, len);
    if (result != NULL)
        (*env)->SetIntArrayRegion(env, result, 0, len, out);
    free(out);
    return result;
}
