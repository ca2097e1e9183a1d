/*
 * Stand-in for the native EMV kernel library "emv" (not a part of this program): each native method of
 * com.welbera.middleware.emvl2lib.EmvApi is forwarded to the static method of the same name of the Java
 * stand-in evretec.emv.EmvL2Lib, with the EmvApi object first.
 */
#include <jni.h>

#define LIB "evretec/emv/EmvL2Lib"
#define API "(Lcom/welbera/middleware/emvl2lib/EmvApi;"
#define T(name) "Lcom/welbera/middleware/emvl2lib/" name ";"
#define ARGS(...) __VA_ARGS__

#define CALL(KIND, NAME, SIG, ...) \
    jclass lib = (*env)->FindClass(env, LIB); \
    jmethodID method = (*env)->GetStaticMethodID(env, lib, #NAME, API SIG); \
    return (*env)->CallStatic##KIND##Method(env, lib, method, self, ##__VA_ARGS__)

#define FWD(RET, KIND, NAME, SIG, PARAMS, ...) \
    JNIEXPORT RET JNICALL Java_com_welbera_middleware_emvl2lib_EmvApi_##NAME(JNIEnv *env, jobject self ARGS PARAMS) \
    { CALL(KIND, NAME, SIG, ##__VA_ARGS__); }

FWD(void, Void, initFlash, ")V", ())
FWD(jint, Int, startProcess, T("EmvStartProcessParam") ")I", (, jobject param), param)
FWD(jint, Int, onlineProcess, "[B[B)I", (, jbyteArray code, jbyteArray data), code, data)
FWD(jint, Int, clearAids, ")I", ())
FWD(jint, Int, addAid, T("EmvAid") ")I", (, jobject aid), aid)
FWD(jint, Int, clearCapk, ")I", ())
FWD(jint, Int, addCapk, T("EmvCapk") T("EmvRsaPubkey") ")I", (, jobject capk, jobject key), capk, key)
FWD(void, Void, restProcess, ")V", ())
FWD(jbyteArray, Object, getDataFromIcc, "I)[B", (, jint tag), tag)
FWD(jbyteArray, Object, getKernelData, "[II)[B", (, jintArray tags, jint len), tags, len)
