/* Stand-in for hdf-java's native library libjhdf, which no registry serves: JNI over
 * Debian's HDF4 library, implementing only the natives this project reaches. */
#include <string.h>
#include <jni.h>
#include "mfhdf.h"

#define LIB(R, N) JNIEXPORT R JNICALL Java_ncsa_hdf_hdflib_HDFLibrary_##N

LIB(jint, HDdont_1atexit)(JNIEnv *e, jclass c) { return HDdont_atexit(); }

LIB(jint, SDstart)(JNIEnv *e, jclass c, jstring file, jint mode) {
    const char *f = (*e)->GetStringUTFChars(e, file, 0);
    jint id = SDstart(f, mode);
    (*e)->ReleaseStringUTFChars(e, file, f);
    return id;
}

LIB(jboolean, SDend)(JNIEnv *e, jclass c, jint id) { return SDend(id) != FAIL; }

LIB(jboolean, SDendaccess)(JNIEnv *e, jclass c, jint id) { return SDendaccess(id) != FAIL; }

LIB(jint, SDcreate)(JNIEnv *e, jclass c, jint sd, jstring name, jint type, jint rank, jintArray dims) {
    const char *n = (*e)->GetStringUTFChars(e, name, 0);
    jint *d = (*e)->GetIntArrayElements(e, dims, 0);
    jint id = SDcreate(sd, n, type, rank, (int32 *)d);
    (*e)->ReleaseIntArrayElements(e, dims, d, JNI_ABORT);
    (*e)->ReleaseStringUTFChars(e, name, n);
    return id;
}

LIB(jboolean, SDsetattr)(JNIEnv *e, jclass c, jint id, jstring name, jint type, jint count, jbyteArray data) {
    const char *n = (*e)->GetStringUTFChars(e, name, 0);
    jbyte *b = (*e)->GetByteArrayElements(e, data, 0);
    intn r = SDsetattr(id, n, type, count, b);
    (*e)->ReleaseByteArrayElements(e, data, b, JNI_ABORT);
    (*e)->ReleaseStringUTFChars(e, name, n);
    return r != FAIL;
}

LIB(jboolean, SDwritedata)(JNIEnv *e, jclass c, jint id, jintArray start, jintArray stride, jintArray count, jbyteArray data) {
    jint *s = (*e)->GetIntArrayElements(e, start, 0), *t = (*e)->GetIntArrayElements(e, stride, 0);
    jint *n = (*e)->GetIntArrayElements(e, count, 0);
    jbyte *b = (*e)->GetByteArrayElements(e, data, 0);
    intn r = SDwritedata(id, (int32 *)s, (int32 *)t, (int32 *)n, b);
    (*e)->ReleaseByteArrayElements(e, data, b, JNI_ABORT);
    (*e)->ReleaseIntArrayElements(e, count, n, JNI_ABORT);
    (*e)->ReleaseIntArrayElements(e, stride, t, JNI_ABORT);
    (*e)->ReleaseIntArrayElements(e, start, s, JNI_ABORT);
    return r != FAIL;
}

/* HDFNativeData.xToByte(start, len, x[]): len values from start, in native byte order. */
#define TO_BYTE(N, T, S) \
JNIEXPORT jbyteArray JNICALL Java_ncsa_hdf_hdflib_HDFNativeData_##N##ToByte__II_3##S( \
        JNIEnv *e, jclass c, jint start, jint len, T##Array a) { \
    jbyteArray r = (*e)->NewByteArray(e, len * sizeof(T)); \
    T *s = (*e)->GetPrimitiveArrayCritical(e, a, 0); \
    jbyte *d = (*e)->GetPrimitiveArrayCritical(e, r, 0); \
    memcpy(d, s + start, len * sizeof(T)); \
    (*e)->ReleasePrimitiveArrayCritical(e, r, d, 0); \
    (*e)->ReleasePrimitiveArrayCritical(e, a, s, JNI_ABORT); \
    return r; \
}

TO_BYTE(short, jshort, S)
TO_BYTE(int, jint, I)
TO_BYTE(float, jfloat, F)
TO_BYTE(double, jdouble, D)
