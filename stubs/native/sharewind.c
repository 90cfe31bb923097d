/*
 * Stand-in for libsharewind.so, the native part of the Weibo SDK (its Android builds can't load on
 * this machine). It implements HttpManager.calcOauthSignNative: a signature computed from the two
 * texts it is given (64-bit FNV-1a over "a|b", as 16 hex digits).
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>

static uint64_t fnv(uint64_t h, const char *s) {
    for (; s && *s; s++) {
        h ^= (unsigned char) *s;
        h *= 1099511628211ULL;
    }
    return h;
}

JNIEXPORT jstring JNICALL Java_com_sina_weibo_sdk_net_HttpManager_calcOauthSignNative(
        JNIEnv *env, jclass c, jobject context, jstring a, jstring b) {
    const char *sa = a ? (*env)->GetStringUTFChars(env, a, NULL) : NULL;
    const char *sb = b ? (*env)->GetStringUTFChars(env, b, NULL) : NULL;
    uint64_t h = fnv(fnv(fnv(1469598103934665603ULL, sa), "|"), sb);
    if (sa) (*env)->ReleaseStringUTFChars(env, a, sa);
    if (sb) (*env)->ReleaseStringUTFChars(env, b, sb);
    char out[17];
    snprintf(out, sizeof out, "%016llx", (unsigned long long) h);
    return (*env)->NewStringUTF(env, out);
}
