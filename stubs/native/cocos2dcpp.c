/*
 * Stand-in for the game engine's native library cocos2dcpp (a cocos2d-x game, not rebuilt):
 * only the natives that com.velverel.ww.javatoc declares. thirdlogincallback keeps the id the
 * SDK hands to the engine and prints it (on stderr); getUserId gives the kept id back; logout and logout1
 * drop it. The engine's own state (server, user name, level) does not exist here: those
 * getters give empty strings.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static char user_id[256];

JNIEXPORT void JNICALL Java_com_velverel_ww_javatoc_thirdlogincallback(JNIEnv *env, jobject self, jstring id)
{
    const char *s = id ? (*env)->GetStringUTFChars(env, id, NULL) : NULL;
    snprintf(user_id, sizeof user_id, "%s", s ? s : "");
    if (s)
        (*env)->ReleaseStringUTFChars(env, id, s);
    fprintf(stderr, "cocos2dcpp stand-in: thirdlogincallback(%s)\n", user_id);
    fflush(stderr);
}

JNIEXPORT jstring JNICALL Java_com_velverel_ww_javatoc_getUserId(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, user_id);
}

JNIEXPORT jstring JNICALL Java_com_velverel_ww_javatoc_getServerId(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_velverel_ww_javatoc_getUserName(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_velverel_ww_javatoc_getUserLv(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "");
}

static void drop(const char *what)
{
    fprintf(stderr, "cocos2dcpp stand-in: %s(%s)\n", what, user_id);
    fflush(stderr);
    user_id[0] = '\0';
}

JNIEXPORT void JNICALL Java_com_velverel_ww_javatoc_logout(JNIEnv *env, jobject self)
{
    drop("logout");
}

JNIEXPORT void JNICALL Java_com_velverel_ww_javatoc_logout1(JNIEnv *env, jobject self)
{
    drop("logout1");
}
