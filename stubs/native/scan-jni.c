/*
 * Stand-in (not the real scan engine): the native library "scan-jni" that DexScanner declares.
 * It loads a signature file (main.svd) in this plain text format:
 *     # comment
 *     version=<version>
 *     <signature name><TAB><token>
 * and answers tokenMatch with the name of the first signature whose token occurs in the bytes of
 * the APK file it is given, "" when none does, and "unzip erro" when the file is no readable zip.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    char *name;
    char *token;
    size_t len;
} Sig;

typedef struct {
    int used;
    int count;
    Sig *sigs;
    char *text;
} Lib;

#define MAX_LIBS 16
static Lib libs[MAX_LIBS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static char *read_file(const char *path, size_t *len) {
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    size_t cap = 65536, n = 0, r;
    char *buf = malloc(cap + 1);
    while (buf && (r = fread(buf + n, 1, cap - n, f)) > 0) {
        n += r;
        if (n == cap) {
            char *more = realloc(buf, cap * 2 + 1);
            if (!more) { free(buf); buf = NULL; break; }
            buf = more;
            cap *= 2;
        }
    }
    fclose(f);
    if (buf) { buf[n] = 0; *len = n; }
    return buf;
}

/* The value of the "version=" line, or NULL. Cuts the text into lines. */
static char *parse(char *text, Sig **sigs, int *count) {
    char *version = NULL;
    int cap = 0;
    *sigs = NULL;
    *count = 0;
    for (char *line = strtok(text, "\r\n"); line; line = strtok(NULL, "\r\n")) {
        if (line[0] == '#') continue;
        if (strncmp(line, "version=", 8) == 0) { version = line + 8; continue; }
        char *tab = strchr(line, '\t');
        if (!tab || tab == line || tab[1] == 0) continue;
        *tab = 0;
        if (*count == cap) {
            cap = cap ? cap * 2 : 16;
            *sigs = realloc(*sigs, cap * sizeof(Sig));
        }
        (*sigs)[*count].name = line;
        (*sigs)[*count].token = tab + 1;
        (*sigs)[*count].len = strlen(tab + 1);
        (*count)++;
    }
    return version;
}

JNIEXPORT jint JNICALL
Java_com_dalrotia_secdroid_engine_impl_apkscan_DexScanner_initMpse(JNIEnv *env, jobject self, jstring jpath) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    size_t len;
    char *text = read_file(path, &len);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (!text) return -1;
    pthread_mutex_lock(&lock);
    int slot = -1;
    for (int i = 0; i < MAX_LIBS; i++) {
        if (!libs[i].used) { slot = i; break; }
    }
    if (slot >= 0) {
        libs[slot].used = 1;
        libs[slot].text = text;
        parse(text, &libs[slot].sigs, &libs[slot].count);
    } else {
        free(text);
    }
    pthread_mutex_unlock(&lock);
    return slot;
}

JNIEXPORT void JNICALL
Java_com_dalrotia_secdroid_engine_impl_apkscan_DexScanner_freeMpse(JNIEnv *env, jobject self, jint acsm) {
    pthread_mutex_lock(&lock);
    if (acsm >= 0 && acsm < MAX_LIBS && libs[acsm].used) {
        free(libs[acsm].sigs);
        free(libs[acsm].text);
        memset(&libs[acsm], 0, sizeof(Lib));
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL
Java_com_dalrotia_secdroid_engine_impl_apkscan_DexScanner_tokenMatch(JNIEnv *env, jobject self, jint acsm, jstring japk) {
    if (acsm < 0 || acsm >= MAX_LIBS || !libs[acsm].used) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), "no signature library loaded");
        return NULL;
    }
    const char *path = (*env)->GetStringUTFChars(env, japk, NULL);
    size_t len = 0;
    char *apk = read_file(path, &len);
    (*env)->ReleaseStringUTFChars(env, japk, path);
    if (!apk || len < 4 || memcmp(apk, "PK\003\004", 4) != 0) {
        free(apk);
        return (*env)->NewStringUTF(env, "unzip erro");
    }
    const char *found = "";
    pthread_mutex_lock(&lock);
    Lib *lib = &libs[acsm];
    for (int i = 0; i < lib->count; i++) {
        if (memmem(apk, len, lib->sigs[i].token, lib->sigs[i].len)) {
            found = lib->sigs[i].name;
            break;
        }
    }
    jstring result = (*env)->NewStringUTF(env, found);
    pthread_mutex_unlock(&lock);
    free(apk);
    return result;
}

JNIEXPORT jstring JNICALL
Java_com_dalrotia_secdroid_engine_impl_apkscan_DexScanner_getSvdVersion(JNIEnv *env, jobject self, jstring jpath) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    size_t len;
    char *text = read_file(path, &len);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    Sig *sigs = NULL;
    int count;
    char *version = text ? parse(text, &sigs, &count) : NULL;
    jstring result = (*env)->NewStringUTF(env, version ? version : "");
    free(sigs);
    free(text);
    return result;
}
