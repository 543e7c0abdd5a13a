/*
 * Stand-in for the native MIDP VM libnemoGO_JB42.so (not available): a plain JNI library that
 * answers the native methods of Framework1, BaseMIDPActivity and Config at the level of the VM's
 * lifecycle. It runs no MIDlet. startFramework answers "running" (0); an exit event
 * (EVENT_APP_EXIT, 30) posted to it stops it and is answered through the Java callback
 * pop(30, 0, 0). isUsable answers whether the VM is free for a start: false while a MIDlet runs, true
 * once it is stopped or closed (its only caller, AbstractFramework.pop, waits for true as "down").
 * Each call it receives is appended as one line "method arg1 arg2 ..." to the file named by the
 * environment variable NEMO_VM_LOG (when set), so tests can read what the VM received.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <stdarg.h>

#define EVENT_APP_EXIT 30

static int running = 0;

static void logCall(const char *fmt, ...) {
    const char *path = getenv("NEMO_VM_LOG");
    FILE *f;
    va_list ap;
    if (path == NULL || (f = fopen(path, "a")) == NULL) return;
    va_start(ap, fmt);
    vfprintf(f, fmt, ap);
    va_end(ap);
    fputc('\n', f);
    fclose(f);
}

static void logString(FILE *f, JNIEnv *env, jstring s) {
    const char *c;
    if (s == NULL) { fputs("null", f); return; }
    c = (*env)->GetStringUTFChars(env, s, NULL);
    fputs(c, f);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

/* The VM's answer to an exit event: AbstractFramework.pop(30, 0, 0). */
static void exitEvent(JNIEnv *env, jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID pop = NULL;
    running = 0;
    while (cls != NULL && pop == NULL) {
        pop = (*env)->GetMethodID(env, cls, "pop", "(III)V");
        if (pop == NULL) {
            (*env)->ExceptionClear(env);
            cls = (*env)->GetSuperclass(env, cls);
        }
    }
    if (pop != NULL) (*env)->CallVoidMethod(env, self, pop, EVENT_APP_EXIT, 0, 0);
}

#define FW(name) Java_com_valvalio_auer_Monkey_1zh_framework_Framework1_##name

JNIEXPORT jint JNICALL FW(startFramework)(JNIEnv *env, jobject self, jint w, jint h, jint count,
        jobjectArray args, jint fscrn, jint nop) {
    const char *path = getenv("NEMO_VM_LOG");
    FILE *f = path != NULL ? fopen(path, "a") : NULL;
    jsize i, n = args != NULL ? (*env)->GetArrayLength(env, args) : 0;
    if (f != NULL) {
        fprintf(f, "startFramework %d %d %d %d %d [", w, h, count, fscrn, nop);
        for (i = 0; i < n; i++) {
            if (i > 0) fputc(',', f);
            logString(f, env, (jstring) (*env)->GetObjectArrayElement(env, args, i));
        }
        fputs("]\n", f);
        fclose(f);
    }
    running = 1;
    return 0;
}

JNIEXPORT jboolean JNICALL FW(isUsable)(JNIEnv *env, jobject self) {
    return running ? JNI_FALSE : JNI_TRUE;
}

JNIEXPORT void JNICALL FW(closeFramework)(JNIEnv *env, jobject self, jboolean keep) {
    logCall("closeFramework %d", keep);
    running = 0;
}

JNIEXPORT void JNICALL FW(closeCanvas)(JNIEnv *env, jobject self) {
    logCall("closeCanvas");
}

JNIEXPORT void JNICALL FW(postNone)(JNIEnv *env, jobject self, jint code) {
    logCall("postNone %d", code);
    if (code == EVENT_APP_EXIT && running) exitEvent(env, self);
}

JNIEXPORT void JNICALL FW(postInteger)(JNIEnv *env, jobject self, jint code, jint x, jint y) {
    logCall("postInteger %d %d %d", code, x, y);
    if (code == EVENT_APP_EXIT && running) exitEvent(env, self);
}

JNIEXPORT void JNICALL FW(postFloat)(JNIEnv *env, jobject self, jint code, jfloat x, jfloat y) {
    logCall("postFloat %d %g %g", code, x, y);
}

JNIEXPORT void JNICALL FW(postDouble)(JNIEnv *env, jobject self, jint code, jdouble x, jdouble y) {
    logCall("postDouble %d %g %g", code, x, y);
}

JNIEXPORT void JNICALL FW(notifyErrBoxDone)(JNIEnv *env, jobject self) {
    logCall("notifyErrBoxDone");
}

JNIEXPORT void JNICALL FW(notifyMMIEditorDone)(JNIEnv *env, jobject self, jint idx, jint p1,
        jstring p2) {
    const char *path = getenv("NEMO_VM_LOG");
    FILE *f = path != NULL ? fopen(path, "a") : NULL;
    if (f == NULL) return;
    fprintf(f, "notifyMMIEditorDone %d %d ", idx, p1);
    logString(f, env, p2);
    fputc('\n', f);
    fclose(f);
}

JNIEXPORT void JNICALL FW(nativetriggerAudioPlayerComplete)(JNIEnv *env, jobject self, jint ticket,
        jint status, jint time) {
    logCall("nativetriggerAudioPlayerComplete %d %d %d", ticket, status, time);
}

JNIEXPORT void JNICALL FW(nativetriggerRecordStopped)(JNIEnv *env, jobject self, jint ticket,
        jint status) {
    logCall("nativetriggerRecordStopped %d %d", ticket, status);
}

JNIEXPORT void JNICALL FW(nativetriggerAlarmPush)(JNIEnv *env, jobject self, jint alarmID) {
    logCall("nativetriggerAlarmPush %d", alarmID);
}

/* BaseMIDPActivity: the virtual keypad configuration the VM asks for (1..9), named by the Java
   system property nemo.vm.keypad; none (0) when it is not set */
JNIEXPORT jint JNICALL Java_com_valvalio_auer_Monkey_1zh_midp_BaseMIDPActivity_shouldVRKeypadShow(
        JNIEnv *env, jobject self) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "nemo.vm.keypad"));
    int keypad = 0;
    if (value != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, value, NULL);
        keypad = atoi(c);
        (*env)->ReleaseStringUTFChars(env, value, c);
    }
    logCall("shouldVRKeypadShow");
    return keypad;
}

JNIEXPORT void JNICALL Java_com_valvalio_auer_Monkey_1zh_midp_BaseMIDPActivity_setIMEISI(
        JNIEnv *env, jobject self, jstring imei, jstring imsi) {
    const char *path = getenv("NEMO_VM_LOG");
    FILE *f = path != NULL ? fopen(path, "a") : NULL;
    if (f == NULL) return;
    fputs("setIMEISI ", f);
    logString(f, env, imei);
    fputc(' ', f);
    logString(f, env, imsi);
    fputc('\n', f);
    fclose(f);
}

/* Config: no gaming feature */
JNIEXPORT jboolean JNICALL Java_com_valvalio_auer_Monkey_1zh_utility_Config_getGamingFeature(
        JNIEnv *env, jclass cls) {
    logCall("getGamingFeature");
    return JNI_FALSE;
}
