/*
 * Stand-in for the BI library libdaizong.so, which can't be had here. It implements the natives of
 * com.fennolor.daizong.DaiZong that the SDK calls: each call is recorded as one line
 * "<method>\t<arg>\t<arg>..." in daizong_events.log under the directory given to dzInit (before
 * dzInit, on standard output), and every report answers success.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <pthread.h>

static char log_path[4096];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void record(JNIEnv *env, const char *method, int argc, jstring *args) {
    pthread_mutex_lock(&lock);
    FILE *out = log_path[0] ? fopen(log_path, "a") : stdout;
    if (out != NULL) {
        fputs(method, out);
        for (int i = 0; i < argc; i++) {
            const char *text = args[i] ? (*env)->GetStringUTFChars(env, args[i], NULL) : NULL;
            fprintf(out, "\t%s", text ? text : "");
            if (text) (*env)->ReleaseStringUTFChars(env, args[i], text);
        }
        fputc('\n', out);
        if (out == stdout) fflush(out); else fclose(out);
    }
    pthread_mutex_unlock(&lock);
}

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_fennolor_daizong_DaiZong_##name

FN(void, dzInit)(JNIEnv *env, jclass c, jstring configFile, jstring dir) {
    const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
    pthread_mutex_lock(&lock);
    snprintf(log_path, sizeof log_path, "%s/daizong_events.log", d);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, dir, d);
    jstring args[] = {configFile, dir};
    record(env, "dzInit", 2, args);
}

FN(void, setActivity)(JNIEnv *env, jclass c, jobject activity) {
    record(env, "setActivity", 0, NULL);
}

FN(void, initZLSDK)(JNIEnv *env, jclass c) {
    record(env, "initZLSDK", 0, NULL);
}

FN(jboolean, dzLogEvent)(JNIEnv *env, jclass c, jstring name, jstring value) {
    jstring args[] = {name, value};
    record(env, "dzLogEvent", 2, args);
    return JNI_TRUE;
}

FN(jboolean, dzLogDeviceActive)(JNIEnv *env, jclass c, jstring apiKey, jstring message, jstring authenKey) {
    jstring args[] = {apiKey, message, authenKey};
    record(env, "dzLogDeviceActive", 3, args);
    return JNI_TRUE;
}

FN(jboolean, dzLogStepLogReport)(JNIEnv *env, jclass c, jstring step, jstring validCode, jstring msg) {
    jstring args[] = {step, validCode, msg};
    record(env, "dzLogStepLogReport", 3, args);
    return JNI_TRUE;
}

FN(jboolean, dzLogAdDeviceId)(JNIEnv *env, jclass c, jstring id, jstring source) {
    jstring args[] = {id, source};
    record(env, "dzLogAdDeviceId", 2, args);
    return JNI_TRUE;
}

FN(void, dzSetAdAppId)(JNIEnv *env, jclass c, jstring v) {
    record(env, "dzSetAdAppId", 1, &v);
}

FN(void, dzSetTransactionId)(JNIEnv *env, jclass c, jstring v) {
    record(env, "dzSetTransactionId", 1, &v);
}

FN(void, dzSetCurrencyType)(JNIEnv *env, jclass c, jstring v) {
    record(env, "dzSetCurrencyType", 1, &v);
}

FN(void, dzSetCurrencyAmount)(JNIEnv *env, jclass c, jstring v) {
    record(env, "dzSetCurrencyAmount", 1, &v);
}
