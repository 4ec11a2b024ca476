/*
 * Stand-in for the native functions of Fresco 1.13's libimagepipeline that the image pipeline
 * calls here: NativeMemoryChunk's memory (allocate, free, copy to and from Java arrays, copy
 * between chunks, read a byte). The served AAR holds the library only for Android's ABIs; this
 * plain C one is built for this host and found by SoLoader in the app's native-library folder.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_##name

static void *at(jlong address) {
    return (void *) (intptr_t) address;
}

JNIEXPORT jlong JNICALL FN(nativeAllocate)(JNIEnv *env, jclass cls, jint size) {
    return (jlong) (intptr_t) malloc(size > 0 ? (size_t) size : 1);
}

JNIEXPORT void JNICALL FN(nativeFree)(JNIEnv *env, jclass cls, jlong address) {
    free(at(address));
}

JNIEXPORT void JNICALL FN(nativeCopyToByteArray)(JNIEnv *env, jclass cls, jlong address, jbyteArray array,
        jint offset, jint count) {
    (*env)->SetByteArrayRegion(env, array, offset, count, (const jbyte *) at(address));
}

JNIEXPORT void JNICALL FN(nativeCopyFromByteArray)(JNIEnv *env, jclass cls, jlong address, jbyteArray array,
        jint offset, jint count) {
    (*env)->GetByteArrayRegion(env, array, offset, count, (jbyte *) at(address));
}

JNIEXPORT void JNICALL FN(nativeMemcpy)(JNIEnv *env, jclass cls, jlong dst, jlong src, jint count) {
    memmove(at(dst), at(src), (size_t) count);
}

JNIEXPORT jbyte JNICALL FN(nativeReadByte)(JNIEnv *env, jclass cls, jlong address) {
    return *(jbyte *) at(address);
}
