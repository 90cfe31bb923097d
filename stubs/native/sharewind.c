/*
 * Stand-in for libsharewind.so of the Weibo SDK (io.github.sinaweibosdk:core ships it for Android ABIs only).
 * It implements the one native of com.weibo.ssosdk.WeiboSsoSdk, riseWind, which turns the visitor sign-in
 * fields into the request body the SDK posts: here the ten strings and two numbers joined as
 * "p1=...&p2=...&...&p12=..." (null strings left empty).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jstring JNICALL Java_com_weibo_ssosdk_WeiboSsoSdk_riseWind(JNIEnv *env, jobject self,
        jstring s1, jstring s2, jstring s3, jstring s4, jstring s5, jstring s6, jstring s7, jstring s8,
        jstring s9, jstring s10, jint n1, jint n2) {
    jstring strings[10] = {s1, s2, s3, s4, s5, s6, s7, s8, s9, s10};
    size_t size = 64;
    for (int i = 0; i < 10; i++) {
        if (strings[i]) size += (*env)->GetStringUTFLength(env, strings[i]) + 8;
    }
    char *body = malloc(size);
    if (body == NULL) return NULL;
    size_t used = 0;
    for (int i = 0; i < 10; i++) {
        const char *text = strings[i] ? (*env)->GetStringUTFChars(env, strings[i], NULL) : NULL;
        used += snprintf(body + used, size - used, "%sp%d=%s", i ? "&" : "", i + 1, text ? text : "");
        if (text) (*env)->ReleaseStringUTFChars(env, strings[i], text);
    }
    snprintf(body + used, size - used, "&p11=%d&p12=%d", (int) n1, (int) n2);
    jstring result = (*env)->NewStringUTF(env, body);
    free(body);
    return result;
}
