/* The game's native engine, loaded by Engine through System.loadLibrary("engine"). */
#include <jni.h>

static jlong canary;

JNIEXPORT void JNICALL Java_Solvalio_BeeDroid_Engine_init(JNIEnv *env, jobject self, jlong value)
{
    canary = value;
}

/* The count of opened levels after a win: one more. */
JNIEXPORT jint JNICALL Java_Solvalio_BeeDroid_Engine_next(JNIEnv *env, jobject self, jint levelIndex)
{
    return levelIndex + 1;
}

/* Nothing is kept here: the game stores its state in SharedPreferences. */
JNIEXPORT void JNICALL Java_Solvalio_BeeDroid_Engine_save(JNIEnv *env, jobject self)
{
}

/* The code's hidden string table is not decoded here: every entry is empty. */
JNIEXPORT jstring JNICALL Java_Solvalio_BeeDroid_Engine_str(JNIEnv *env, jobject self, jint index)
{
    return (*env)->NewStringUTF(env, "");
}
