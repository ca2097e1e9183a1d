/*
 * Stand-in for the smart-POS GPIO library "k21power" (native, not a part of this program): the calls of
 * com.evretec.k21gpio.K21GpioController over a table of GPIO lines and a power flag, with nothing behind them.
 */
#include <jni.h>

#define GPIOS 256

static int value[GPIOS];
static int direction[GPIOS];
static int power = 1;

JNIEXPORT jint JNICALL Java_com_evretec_k21gpio_K21GpioController_HI96K21PowerOn(JNIEnv *env, jobject self, jint on)
{
    power = on;
    return 1;
}

JNIEXPORT jint JNICALL Java_com_evretec_k21gpio_K21GpioController_HI96GetInputValue(JNIEnv *env, jobject self)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evretec_k21gpio_K21GpioController_HI96GetTPINT(JNIEnv *env, jobject self)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evretec_k21gpio_K21GpioController_HI96GetTPRST(JNIEnv *env, jobject self)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evretec_k21gpio_K21GpioController_X990GetGpioDir(JNIEnv *env, jobject self, jint gpio)
{
    return gpio >= 0 && gpio < GPIOS ? direction[gpio] : -1;
}

JNIEXPORT jint JNICALL Java_com_evretec_k21gpio_K21GpioController_X990SetGpioDir(JNIEnv *env, jobject self, jint gpio, jint dir, jint init)
{
    if (gpio < 0 || gpio >= GPIOS) return -1;
    direction[gpio] = dir;
    value[gpio] = init;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evretec_k21gpio_K21GpioController_X990GetGpioValue(JNIEnv *env, jobject self, jint gpio)
{
    return gpio >= 0 && gpio < GPIOS ? value[gpio] : -1;
}

JNIEXPORT jint JNICALL Java_com_evretec_k21gpio_K21GpioController_X990SetGpioValue(JNIEnv *env, jobject self, jint gpio, jint level)
{
    if (gpio < 0 || gpio >= GPIOS) return -1;
    value[gpio] = level;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evretec_k21gpio_K21GpioController_X990K21PowerOn(JNIEnv *env, jobject self, jint on)
{
    power = on;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evretec_k21gpio_K21GpioController_P990KeyScan(JNIEnv *env, jobject self, jint on)
{
    (void) on;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evretec_k21gpio_K21GpioController_P990KeyCamera(JNIEnv *env, jobject self, jint on)
{
    (void) on;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evretec_k21gpio_K21GpioController_P990KeyHome(JNIEnv *env, jobject self, jint on)
{
    (void) on;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evretec_k21gpio_K21GpioController_P990KeyAppSwitch(JNIEnv *env, jobject self, jint on)
{
    (void) on;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evretec_k21gpio_K21GpioController_P990KeyBack(JNIEnv *env, jobject self, jint on)
{
    (void) on;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evretec_k21gpio_K21GpioController_P990KeyVolup(JNIEnv *env, jobject self, jint on)
{
    (void) on;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evretec_k21gpio_K21GpioController_P990KeyFunc(JNIEnv *env, jobject self, jint on)
{
    (void) on;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evretec_k21gpio_K21GpioController_P990K21PowerOn(JNIEnv *env, jobject self, jint on)
{
    power = on;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evretec_k21gpio_K21GpioController_P990K21Download(JNIEnv *env, jobject self, jint on)
{
    (void) on;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evretec_k21gpio_K21GpioController_UsbOTGEn(JNIEnv *env, jobject self, jint on)
{
    (void) on;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evretec_k21gpio_K21GpioController_ChargeLedOnOff(JNIEnv *env, jobject self, jint on)
{
    (void) on;
    return 0;
}
