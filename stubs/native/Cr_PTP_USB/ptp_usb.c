/*
 * Stand-in for the vendor camera SDK's USB transport library (libCr_PTP_USB.so), which is not available here.
 * There is no camera behind it: it never starts interrupt transfers, and a PTP event handed to it is dropped.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_draratro_crsdk_UsbAndroidBridge_callbackInterrupt(JNIEnv *env, jclass type,
        jint bufferLength, jbyteArray ary) {
    return JNI_TRUE;
}
