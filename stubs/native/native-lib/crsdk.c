/*
 * Stand-in for the vendor camera SDK's native library (libnative-lib.so), which is not available here.
 * There is no camera behind it: it answers every external function of com.draratro.crsdk.CRSDK as the SDK
 * does on a device with no camera attached. Init succeeds, the enumeration finds no camera, connecting fails,
 * and calls on a device handle report CrError_Generic_InvalidHandle.
 */
#include <jni.h>
#include <stdarg.h>

#define CR_ERROR_NONE 0x0
#define CR_ERROR_INVALID_HANDLE 0x8005
#define CR_ERROR_CONNECT_CONNECT 0x8201

static jobject error(JNIEnv *env, jint code) {
    jclass type = (*env)->FindClass(env, "com/draratro/crsdk/CrError");
    jmethodID from = (*env)->GetStaticMethodID(env, type, "from", "(I)Lcom/draratro/crsdk/CrError;");
    return (*env)->CallStaticObjectMethod(env, type, from, code);
}

static jobject box(JNIEnv *env, const char *name, const char *sig, jlong value) {
    jclass type = (*env)->FindClass(env, name);
    jmethodID valueOf = (*env)->GetStaticMethodID(env, type, "valueOf", sig);
    if (sig[1] == 'J') {
        return (*env)->CallStaticObjectMethod(env, type, valueOf, value);
    }
    return (*env)->CallStaticObjectMethod(env, type, valueOf, (jint) value);
}

static jobject list(JNIEnv *env) {
    jclass type = (*env)->FindClass(env, "java/util/ArrayList");
    return (*env)->NewObject(env, type, (*env)->GetMethodID(env, type, "<init>", "()V"));
}

static jobject pair(JNIEnv *env, jobject first, jobject second) {
    jclass type = (*env)->FindClass(env, "kotlin/Pair");
    jmethodID init = (*env)->GetMethodID(env, type, "<init>", "(Ljava/lang/Object;Ljava/lang/Object;)V");
    return (*env)->NewObject(env, type, init, first, second);
}

static jobject triple(JNIEnv *env, jobject first, jobject second, jobject third) {
    jclass type = (*env)->FindClass(env, "kotlin/Triple");
    jmethodID init = (*env)->GetMethodID(env, type, "<init>",
            "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)V");
    return (*env)->NewObject(env, type, init, first, second, third);
}

/* Calls one of the SDK classes' private static factories. */
static jobject factory(JNIEnv *env, const char *name, const char *method, const char *sig, ...) {
    va_list args;
    jclass type = (*env)->FindClass(env, name);
    jmethodID create = (*env)->GetStaticMethodID(env, type, method, sig);
    va_start(args, sig);
    jobject result = (*env)->CallStaticObjectMethodV(env, type, create, args);
    va_end(args);
    return result;
}

JNIEXPORT jint JNICALL Java_com_draratro_crsdk_CRSDK_getSDKVersion(JNIEnv *env, jobject self) {
    return 0x01000000;
}

JNIEXPORT jint JNICALL Java_com_draratro_crsdk_CRSDK_getSDKSerial(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_draratro_crsdk_CRSDK_Init(JNIEnv *env, jobject self, jint logType) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_draratro_crsdk_CRSDK_release(JNIEnv *env, jobject self) {
    return JNI_TRUE;
}

JNIEXPORT jobject JNICALL Java_com_draratro_crsdk_CRSDK_editSDKInfo(JNIEnv *env, jobject self, jshort infoType) {
    return error(env, CR_ERROR_NONE);
}

JNIEXPORT jobject JNICALL Java_com_draratro_crsdk_CRSDK_getDeviceSetting(JNIEnv *env, jobject self,
        jlong handle, jint key) {
    return pair(env, error(env, CR_ERROR_INVALID_HANDLE), box(env, "java/lang/Integer", "(I)Ljava/lang/Integer;", 0));
}

JNIEXPORT jobject JNICALL Java_com_draratro_crsdk_CRSDK_setDeviceSetting(JNIEnv *env, jobject self,
        jlong handle, jint key, jint value) {
    return error(env, CR_ERROR_INVALID_HANDLE);
}

JNIEXPORT jobject JNICALL Java_com_draratro_crsdk_CRSDK_sendCommand(JNIEnv *env, jobject self,
        jlong handle, jint commandId, jshort commandParam) {
    return error(env, CR_ERROR_INVALID_HANDLE);
}

/* No camera is attached, so the enumeration succeeds with an empty list. */
JNIEXPORT jobject JNICALL Java_com_draratro_crsdk_CRSDK_enumCameraObjects(JNIEnv *env, jobject self, jbyte timeInSec) {
    jobject cameras = factory(env, "com/draratro/crsdk/ICrEnumCameraObjectInfo", "createICrEnumCameraObjectInfo",
            "(ILjava/util/ArrayList;)Lcom/draratro/crsdk/ICrEnumCameraObjectInfo;", 0, list(env));
    return pair(env, error(env, CR_ERROR_NONE), cameras);
}

JNIEXPORT jobject JNICALL Java_com_draratro_crsdk_CRSDK_createCameraObjectInfo(JNIEnv *env, jobject self,
        jstring name, jstring model, jshort usbPid, jint idType, jint idSize, jbyteArray id, jstring connectTypeName,
        jstring adaptorName, jstring pairingNecessity) {
    return NULL;
}

JNIEXPORT jobject JNICALL Java_com_draratro_crsdk_CRSDK_connect(JNIEnv *env, jobject self, jobject info,
        jobject callback) {
    return pair(env, error(env, CR_ERROR_CONNECT_CONNECT), box(env, "java/lang/Long", "(J)Ljava/lang/Long;", 0));
}

JNIEXPORT jobject JNICALL Java_com_draratro_crsdk_CRSDK_disconnect(JNIEnv *env, jobject self, jlong handle) {
    return error(env, CR_ERROR_INVALID_HANDLE);
}

JNIEXPORT jobject JNICALL Java_com_draratro_crsdk_CRSDK_releaseDevice(JNIEnv *env, jobject self, jlong handle) {
    return error(env, CR_ERROR_INVALID_HANDLE);
}

JNIEXPORT jobject JNICALL Java_com_draratro_crsdk_CRSDK_getDeviceProperties(JNIEnv *env, jobject self, jlong handle) {
    return triple(env, error(env, CR_ERROR_INVALID_HANDLE), list(env),
            box(env, "java/lang/Integer", "(I)Ljava/lang/Integer;", 0));
}

JNIEXPORT jobject JNICALL Java_com_draratro_crsdk_CRSDK_releaseDeviceProperties(JNIEnv *env, jobject self,
        jlong handle) {
    return error(env, CR_ERROR_INVALID_HANDLE);
}

JNIEXPORT jobject JNICALL Java_com_draratro_crsdk_CRSDK_setDeviceProperty(JNIEnv *env, jobject self, jlong handle,
        jint code, jint valueType, jlong currentValue, jshortArray currentStr, jint valuesSize, jbyteArray values,
        jint getSetValuesSize, jbyteArray getSetValues, jshort enableFlag, jshort variableFlag) {
    return error(env, CR_ERROR_INVALID_HANDLE);
}

JNIEXPORT jobject JNICALL Java_com_draratro_crsdk_CRSDK_getLiveViewProperties(JNIEnv *env, jobject self,
        jlong handle) {
    return triple(env, error(env, CR_ERROR_INVALID_HANDLE), list(env),
            box(env, "java/lang/Integer", "(I)Ljava/lang/Integer;", 0));
}

JNIEXPORT jobject JNICALL Java_com_draratro_crsdk_CRSDK_releaseLiveViewProperties(JNIEnv *env, jobject self,
        jlong handle) {
    return error(env, CR_ERROR_INVALID_HANDLE);
}

JNIEXPORT jobject JNICALL Java_com_draratro_crsdk_CRSDK_getLiveViewImageInfo(JNIEnv *env, jobject self,
        jlong handle) {
    jobject info = factory(env, "com/draratro/crsdk/CrImageInfo", "createCrImageInfo",
            "(I)Lcom/draratro/crsdk/CrImageInfo;", 0);
    return pair(env, error(env, CR_ERROR_INVALID_HANDLE), info);
}

JNIEXPORT jobject JNICALL Java_com_draratro_crsdk_CRSDK_getLiveViewImage(JNIEnv *env, jobject self, jlong handle,
        jobject imageData) {
    return pair(env, error(env, CR_ERROR_INVALID_HANDLE), imageData);
}

JNIEXPORT jobject JNICALL Java_com_draratro_crsdk_CRSDK_setSaveInfo(JNIEnv *env, jobject self, jlong handle,
        jstring path, jstring prefix, jint no) {
    return error(env, CR_ERROR_INVALID_HANDLE);
}
