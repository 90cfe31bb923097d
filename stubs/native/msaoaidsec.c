/*
 * Stand-in for the MSA OAID SDK's native library libmsaoaidsec.so, which can't be had here. It
 * implements the natives of the stand-in com.bun.miitmdid.core.MdidSdkHelper and behaves as a
 * device without OAID support: a certificate passes only if it is a PEM certificate block, and
 * InitSdk answers "cert not init or check not pass" (1008616) without one, otherwise "device not
 * supported" (1008612); no call asked for no id is "sdk call error" (1008615).
 */
#include <jni.h>
#include <string.h>

#define INIT_ERROR_SDK_CALL 1008615
#define INIT_ERROR_DEVICE_NOSUPPORT 1008612
#define INIT_ERROR_CERT_ERROR 1008616

JNIEXPORT jboolean JNICALL Java_com_bun_miitmdid_core_MdidSdkHelper_nativeCheckCert(
        JNIEnv *env, jclass cls, jstring packageName, jstring certPem) {
    const char *pem = (*env)->GetStringUTFChars(env, certPem, NULL);
    const char *begin = strstr(pem, "-----BEGIN CERTIFICATE-----");
    const char *end = begin ? strstr(begin, "-----END CERTIFICATE-----") : NULL;
    /* a body of at least one base64 line between the markers */
    jboolean ok = end != NULL && end - begin > (long) strlen("-----BEGIN CERTIFICATE-----") + 4;
    (*env)->ReleaseStringUTFChars(env, certPem, pem);
    return ok;
}

JNIEXPORT jint JNICALL Java_com_bun_miitmdid_core_MdidSdkHelper_nativeInitSdk(
        JNIEnv *env, jclass cls, jboolean certInit, jboolean oaid, jboolean vaid, jboolean aaid) {
    if (!oaid && !vaid && !aaid) return INIT_ERROR_SDK_CALL;
    if (!certInit) return INIT_ERROR_CERT_ERROR;
    return INIT_ERROR_DEVICE_NOSUPPORT;
}
