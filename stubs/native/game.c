/*
 * Stand-in for the game's native library "game" (Cocos2d-x C++ and Lua); not the real engine.
 * nativeBuyItemFinished hands the item id to the Lua bridge as the game's Lua would receive it,
 * so a run can see which item the game was told about.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_game_pop_Bubble_nativeBuyItemFinished(JNIEnv *env, jobject thiz, jstring itemId)
{
    jclass bridge = (*env)->FindClass(env, "org/cocos2dx/lib/Cocos2dxLuaJavaBridge");
    if (bridge == NULL) {
        return;
    }
    jmethodID call = (*env)->GetStaticMethodID(env, bridge, "callLuaGlobalFunctionWithString",
            "(Ljava/lang/String;Ljava/lang/String;)I");
    if (call == NULL) {
        return;
    }
    jstring name = (*env)->NewStringUTF(env, "nativeBuyItemFinished");
    (*env)->CallStaticIntMethod(env, bridge, call, name, itemId);
}
