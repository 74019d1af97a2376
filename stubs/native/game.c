/*
 * Stand-in for the game's native side (the game itself is not rebuilt here): the pay callback
 * reports the delivered item in the log, as the game's own library would deliver it.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL
Java_tv_norrorel_game_mirevio_PaySdk_nativeOnPayCallback(JNIEnv *env, jclass cls, jint index)
{
    char message[64];
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i",
            "(Ljava/lang/String;Ljava/lang/String;)I");

    snprintf(message, sizeof message, "item %d delivered", (int) index);
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "CrazyStar"),
            (*env)->NewStringUTF(env, message));
}
