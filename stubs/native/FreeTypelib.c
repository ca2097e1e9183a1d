/*
 * Stand-in for the FreeType library "FreeTypelib" (native, not a part of this program) that
 * com.evretec.freetype.FreeTypeLib loads: each call goes on to the Java stand-in freetype.MonoGlyphs.
 */
#include <jni.h>

static jmethodID method(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
    *cls = (*env)->FindClass(env, "freetype/MonoGlyphs");
    return *cls == NULL ? NULL : (*env)->GetStaticMethodID(env, *cls, name, sig);
}

JNIEXPORT jint JNICALL Java_com_evretec_freetype_FreeTypeLib_init(JNIEnv *env, jobject self, jstring ttf)
{
    jclass cls;
    jmethodID m = method(env, &cls, "init", "(Ljava/lang/String;)I");
    return m == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, m, ttf);
}

JNIEXPORT jint JNICALL Java_com_evretec_freetype_FreeTypeLib_deinit(JNIEnv *env, jobject self)
{
    jclass cls;
    jmethodID m = method(env, &cls, "deinit", "()I");
    return m == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, m);
}

JNIEXPORT jbyteArray JNICALL Java_com_evretec_freetype_FreeTypeLib_getCharMonoBitmap(JNIEnv *env, jobject self,
        jint unicode, jint size)
{
    jclass cls;
    jmethodID m = method(env, &cls, "getCharMonoBitmap", "(II)[B");
    return m == NULL ? NULL : (jbyteArray) (*env)->CallStaticObjectMethod(env, cls, m, unicode, size);
}
