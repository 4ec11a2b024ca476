/*
 * Stand-in for the native functions of Fresco 1.13's libnative-imagetranscoder that the image
 * pipeline calls here (NativeJpegTranscoder: a JPEG scaled by a numerator over 8, turned by degrees
 * or by an Exif orientation, and written again at a quality). The served AAR holds the library only
 * for Android's ABIs; this plain C one, built for this host and found by SoLoader in the app's
 * native-library folder, does the work through Android's own BitmapFactory, Matrix and Bitmap.
 */
#include <jni.h>

#define FN(name) Java_com_facebook_imagepipeline_nativecode_NativeJpegTranscoder_##name

static void transcode(JNIEnv *env, jobject in, jobject out, int degrees, int mirror, int scale, int quality) {
    jclass factory = (*env)->FindClass(env, "android/graphics/BitmapFactory");
    jclass bitmap = (*env)->FindClass(env, "android/graphics/Bitmap");
    jclass matrix = (*env)->FindClass(env, "android/graphics/Matrix");
    jclass format = (*env)->FindClass(env, "android/graphics/Bitmap$CompressFormat");
    jobject src = (*env)->CallStaticObjectMethod(env, factory, (*env)->GetStaticMethodID(env, factory,
            "decodeStream", "(Ljava/io/InputStream;)Landroid/graphics/Bitmap;"), in);
    jobject m, dst, jpeg;
    float s = scale / 8.0f;
    if (src == NULL) {
        if (!(*env)->ExceptionCheck(env)) {
            (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), "not a decodable JPEG");
        }
        return;
    }
    m = (*env)->NewObject(env, matrix, (*env)->GetMethodID(env, matrix, "<init>", "()V"));
    (*env)->CallBooleanMethod(env, m, (*env)->GetMethodID(env, matrix, "postScale", "(FF)Z"), mirror ? -s : s, s);
    (*env)->CallBooleanMethod(env, m, (*env)->GetMethodID(env, matrix, "postRotate", "(F)Z"), (float) degrees);
    dst = (*env)->CallStaticObjectMethod(env, bitmap, (*env)->GetStaticMethodID(env, bitmap, "createBitmap",
            "(Landroid/graphics/Bitmap;IIIILandroid/graphics/Matrix;Z)Landroid/graphics/Bitmap;"), src, 0, 0,
            (*env)->CallIntMethod(env, src, (*env)->GetMethodID(env, bitmap, "getWidth", "()I")),
            (*env)->CallIntMethod(env, src, (*env)->GetMethodID(env, bitmap, "getHeight", "()I")), m, JNI_TRUE);
    if (dst == NULL) return;
    jpeg = (*env)->GetStaticObjectField(env, format, (*env)->GetStaticFieldID(env, format, "JPEG",
            "Landroid/graphics/Bitmap$CompressFormat;"));
    (*env)->CallBooleanMethod(env, dst, (*env)->GetMethodID(env, bitmap, "compress",
            "(Landroid/graphics/Bitmap$CompressFormat;ILjava/io/OutputStream;)Z"), jpeg, quality, out);
}

JNIEXPORT void JNICALL FN(nativeTranscodeJpeg)(JNIEnv *env, jclass cls, jobject in, jobject out,
        jint rotationAngle, jint scaleNumerator, jint quality) {
    transcode(env, in, out, rotationAngle, 0, scaleNumerator, quality);
}

/* Exif orientations 2, 4, 5 and 7 are mirrored; 3 and 4 turn by 180, 6 and 7 by 90, 5 and 8 by 270. */
JNIEXPORT void JNICALL FN(nativeTranscodeJpegWithExifOrientation)(JNIEnv *env, jclass cls, jobject in,
        jobject out, jint exifOrientation, jint scaleNumerator, jint quality) {
    static const int degrees[] = {0, 0, 0, 180, 180, 270, 90, 90, 270};
    int o = exifOrientation >= 1 && exifOrientation <= 8 ? exifOrientation : 1;
    transcode(env, in, out, degrees[o], o == 2 || o == 4 || o == 5 || o == 7, scaleNumerator, quality);
}
