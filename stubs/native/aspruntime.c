/*
 * Stand-in for libaspruntime, the speed SDK's native library, which is not in the project. The
 * speed hooks inside a game process are not rebuilt: aiShouYouInit records its flags and returns 0,
 * aiShouYouSpeed records the factor and prints it (to stdout and to android.util.Log, tag
 * "aspruntime", as the device library would log).
 */
#include <jni.h>
#include <stdio.h>

static jboolean engine_open;
static jboolean day_time_open;
static jboolean clock_time_open;
static jfloat speed_factor = 1.0f;

static void log_line(JNIEnv *env, const char *line) {
    printf("aspruntime: %s\n", line);
    fflush(stdout);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "aspruntime"), (*env)->NewStringUTF(env, line));
}

JNIEXPORT jint JNICALL
Java_com_obrevex_speedlib_api_AiShouYou_aiShouYouInit(JNIEnv *env, jclass clazz, jobject context,
        jstring lib_dir, jboolean engine, jboolean day_time, jboolean clock_time) {
    char line[96];
    engine_open = engine;
    day_time_open = day_time;
    clock_time_open = clock_time;
    snprintf(line, sizeof line, "init engine=%d dayTime=%d clockTime=%d", engine, day_time, clock_time);
    log_line(env, line);
    return 0;
}

JNIEXPORT void JNICALL
Java_com_obrevex_speedlib_api_AiShouYou_aiShouYouSpeed(JNIEnv *env, jclass clazz, jfloat speed) {
    char line[64];
    speed_factor = speed;
    snprintf(line, sizeof line, "speed %.2f", speed);
    log_line(env, line);
}
