/* Stand-in for the game's native library: ralnevo's two natives hand (sdk, name, json) to the
 * Java stand-in of the game's script side, org.cocos2dx.lib.ScriptSide. */
#include <jni.h>

static void forward(JNIEnv *env, const char *method, jstring sdk, jstring name, jstring json) {
    jclass side = (*env)->FindClass(env, "org/cocos2dx/lib/ScriptSide");
    if (side == NULL) {
        return;
    }
    jmethodID call = (*env)->GetStaticMethodID(env, side, method,
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    if (call != NULL) {
        (*env)->CallStaticVoidMethod(env, side, call, sdk, name, json);
    }
    (*env)->DeleteLocalRef(env, side);
}

JNIEXPORT void JNICALL Java_org_ralnevo_lib_core_ralnevo_nativeRaiseRalneVoEvent(
        JNIEnv *env, jclass cls, jstring sdk, jstring name, jstring json) {
    forward(env, "onEvent", sdk, name, json);
}

JNIEXPORT void JNICALL Java_org_ralnevo_lib_core_ralnevo_performRalnevoActionOnCocosThread(
        JNIEnv *env, jclass cls, jstring sdk, jstring action, jstring json) {
    forward(env, "onAction", sdk, action, json);
}
