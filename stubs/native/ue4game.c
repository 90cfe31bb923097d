/*
 * Stand-in for the game's native library (the Unreal Engine 4 game library), which can't be had
 * here; GameActivity loads it as "ue4game". It implements the JNI callbacks through which the
 * downloaders report to the game: AzureDownloadsManager and DownloadService's native* methods.
 * Each call is printed as one line "<Class>.<method>\t<arg>\t<arg>..." on standard output or, when
 * the Java system property "ue4game.callback.log" names a file, appended to that file instead.
 */
#include <jni.h>
#include <stdio.h>
#include <pthread.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void write_line(FILE *out, const char *line) {
    fputs(line, out);
    fputc('\n', out);
    fflush(out);
}

static void record(JNIEnv *env, const char *line) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get_property = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "ue4game.callback.log");
    jstring path = (jstring)(*env)->CallStaticObjectMethod(env, system, get_property, key);
    const char *file = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;

    pthread_mutex_lock(&lock);
    FILE *out = file != NULL ? fopen(file, "a") : stdout;
    if (out != NULL) {
        write_line(out, line);
        if (out != stdout) fclose(out);
    }
    pthread_mutex_unlock(&lock);

    if (file != NULL) (*env)->ReleaseStringUTFChars(env, path, file);
}

static void record_call(JNIEnv *env, const char *name, jstring url, jstring dir, const char *rest) {
    const char *u = url ? (*env)->GetStringUTFChars(env, url, NULL) : NULL;
    const char *d = dir ? (*env)->GetStringUTFChars(env, dir, NULL) : NULL;
    char line[8192];
    snprintf(line, sizeof line, "%s\t%s\t%s\t%s", name, u ? u : "", d ? d : "", rest);
    if (u) (*env)->ReleaseStringUTFChars(env, url, u);
    if (d) (*env)->ReleaseStringUTFChars(env, dir, d);
    record(env, line);
}

static void record_all(JNIEnv *env, const char *name, jint code) {
    char line[256];
    snprintf(line, sizeof line, "%s\t%d", name, (int)code);
    record(env, line);
}

static void record_progress(JNIEnv *env, const char *name, jstring url, jstring dir, jfloat a, jfloat b) {
    char rest[64];
    snprintf(rest, sizeof rest, "%.2f\t%.2f", a, b);
    record_call(env, name, url, dir, rest);
}

static void record_result(JNIEnv *env, const char *name, jstring url, jstring dir, jint code) {
    char rest[32];
    snprintf(rest, sizeof rest, "%d", (int)code);
    record_call(env, name, url, dir, rest);
}

#define AZURE(name) JNIEXPORT void JNICALL Java_com_fennolor_work_download_AzureDownloadsManager_##name
#define SERVICE(name) JNIEXPORT void JNICALL Java_com_fennolor_offline_download_DownloadService_##name

AZURE(nativeOnAllDownloadCallBack)(JNIEnv *env, jobject self, jint retcode) {
    record_all(env, "AzureDownloadsManager.nativeOnAllDownloadCallBack", retcode);
}

AZURE(nativeOnDownloadCallBack)(JNIEnv *env, jobject self, jstring url, jstring dir, jint retcode) {
    record_result(env, "AzureDownloadsManager.nativeOnDownloadCallBack", url, dir, retcode);
}

AZURE(nativeOnDownloadProgressBack)(JNIEnv *env, jobject self, jstring url, jstring dir, jfloat progress, jfloat total_progress) {
    record_progress(env, "AzureDownloadsManager.nativeOnDownloadProgressBack", url, dir, progress, total_progress);
}

SERVICE(nativeOnAllDownloadCallBack)(JNIEnv *env, jobject self, jint code) {
    record_all(env, "DownloadService.nativeOnAllDownloadCallBack", code);
}

SERVICE(nativeOnDownloadCallBack)(JNIEnv *env, jobject self, jstring url, jstring dir, jint flag) {
    record_result(env, "DownloadService.nativeOnDownloadCallBack", url, dir, flag);
}

SERVICE(nativeOnDownloadProgressBack)(JNIEnv *env, jobject self, jstring url, jstring dir, jfloat speed, jfloat percent) {
    record_progress(env, "DownloadService.nativeOnDownloadProgressBack", url, dir, speed, percent);
}
