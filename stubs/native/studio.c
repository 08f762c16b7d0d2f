/*
 * Stand-in for the project's native library libstudio, which is not part of the source.
 * Plain JNI stubs for com.app.free.studio.libs.Native: every string method returns "" and every
 * int method 0 (so getType answers 0 and the app's check stays in force). Built by pom.xml.
 */
#include <jni.h>

#define EMPTY_STRING(name, ...) \
    JNIEXPORT jstring JNICALL Java_com_app_free_studio_libs_Native_##name(JNIEnv *env, jclass cls, ##__VA_ARGS__) \
    { return (*env)->NewStringUTF(env, ""); }
#define ZERO_INT(name) \
    JNIEXPORT jint JNICALL Java_com_app_free_studio_libs_Native_##name(JNIEnv *env, jobject self, jobject context) \
    { return 0; }

EMPTY_STRING(getIndicate, jobject context, jint i)
EMPTY_STRING(getSign)
EMPTY_STRING(getVi, jobject context)
EMPTY_STRING(getFi, jobject context)
EMPTY_STRING(getLet)
EMPTY_STRING(getTil)
EMPTY_STRING(getParvOne, jobject context)
EMPTY_STRING(getBuffer, jobject context)
EMPTY_STRING(getParFOne, jobject context)

ZERO_INT(getFormat)
ZERO_INT(getFlag1)
ZERO_INT(getFlag2)
ZERO_INT(getType)
ZERO_INT(getFlag3)
