/*
 * Stand-in for the native EMV kernel library "emvL2" (not a part of this program): each native method of
 * evretec.middleware.emvl2lib.EmvApi is forwarded to the static method of the same name of the Java stand-in
 * evretec.emv.EmvL2Lib, with the EmvApi object first.
 */
#include <jni.h>

#define LIB "evretec/emv/EmvL2Lib"
#define API "(Levretec/middleware/emvl2lib/EmvApi;"
#define T(name) "Levretec/middleware/emvl2lib/" name ";"
#define ARGS(...) __VA_ARGS__

#define CALL(KIND, NAME, SIG, ...) \
    jclass lib = (*env)->FindClass(env, LIB); \
    jmethodID method = (*env)->GetStaticMethodID(env, lib, #NAME, API SIG); \
    return (*env)->CallStatic##KIND##Method(env, lib, method, self, ##__VA_ARGS__)

#define FWD(RET, KIND, NAME, SIG, PARAMS, ...) \
    JNIEXPORT RET JNICALL Java_evretec_middleware_emvl2lib_EmvApi_##NAME(JNIEnv *env, jobject self ARGS PARAMS) \
    { CALL(KIND, NAME, SIG, ##__VA_ARGS__); }

FWD(jint, Int, init, "[B)I", (, jbyteArray sha), sha)
FWD(void, Void, restProcess, ")V", ())
FWD(jint, Int, addAid, T("EmvAid") ")I", (, jobject aid), aid)
FWD(jint, Int, addCapk, T("EmvCapk") ")I", (, jobject capk), capk)
FWD(jint, Int, getAidsNum, ")I", ())
FWD(jint, Int, getCapksNum, ")I", ())
FWD(jobject, Object, getCapk, "I)" T("EmvCapk"), (, jint index), index)
FWD(jobject, Object, getAid, "I)" T("EmvAid"), (, jint index), index)
FWD(jint, Int, deleteAid, "[B)I", (, jbyteArray aid), aid)
FWD(jint, Int, deleteCapk, "[BI)I", (, jbyteArray rid, jint index), rid, index)
FWD(jint, Int, clearAids, ")I", ())
FWD(jint, Int, clearCapk, ")I", ())
FWD(jbyteArray, Object, getCurrencyCode, "Z)[B", (, jboolean isTrans), isTrans)
FWD(jint, Int, startProcess, T("EmvStartProcessParam") ")I", (, jobject param), param)
FWD(jint, Int, onlineProcess, "I[B)I", (, jint result, jbyteArray data), result, data)
FWD(jint, Int, setKernelData, "I[B)I", (, jint tag, jbyteArray data), tag, data)
FWD(jbyteArray, Object, getKernelData, "[II)[B", (, jintArray tags, jint len), tags, len)
FWD(jbyteArray, Object, getDataFromIcc, "I)[B", (, jint tag), tag)
FWD(jint, Int, startGetIccLog, "I)I", (, jint type), type)
FWD(jbyteArray, Object, readIccLog, "II)[B", (, jint limit, jint type), limit, type)
FWD(void, Void, setDebugFlag, "B)V", (, jbyte flag), flag)
FWD(jobject, Object, getTermConfig, ")" T("EmvTermConfig"), ())
FWD(void, Void, setTermConfig, T("EmvTermConfig") ")V", (, jobject config), config)
FWD(jlong, Long, getECBalance, "Z)J", (, jboolean isTrans), isTrans)
