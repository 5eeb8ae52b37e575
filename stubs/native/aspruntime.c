/*
 * Stand-in for libaspruntime, the speed SDK's native library, which is not in the project. The
 * speed hooks inside a game process are not rebuilt: aiShouYouInit records its flags and returns 0,
 * aiShouYouSpeed records the factor and prints it (to stdout and to android.util.Log, tag
 * "aspruntime", as the device library would log). The auto-clicker's taps are done for real: a
 * tap is a down, a hold of the point's duration and an up, at the point plus the marker offset,
 * handed to the activity window's input queue from the player's thread.
 */
#include <jni.h>
#include <stdio.h>
#include <unistd.h>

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

JNIEXPORT jobject JNICALL
Java_com_obrevex_gamescript_manager_PlantPlayManager_00024PlantTask_getObtain(JNIEnv *env, jobject task,
        jint action, jfloat x, jfloat y) {
    jclass clock = (*env)->FindClass(env, "android/os/SystemClock");
    jlong now = (*env)->CallStaticLongMethod(env, clock, (*env)->GetStaticMethodID(env, clock, "uptimeMillis", "()J"));
    jclass event = (*env)->FindClass(env, "android/view/MotionEvent");
    jmethodID obtain = (*env)->GetStaticMethodID(env, event, "obtain", "(JJIFFI)Landroid/view/MotionEvent;");
    return (*env)->CallStaticObjectMethod(env, event, obtain, now, now, action, x, y, 0);
}

static jobject call_object(JNIEnv *env, jobject target, const char *name, const char *signature) {
    jclass clazz = (*env)->GetObjectClass(env, target);
    return (*env)->CallObjectMethod(env, target, (*env)->GetMethodID(env, clazz, name, signature));
}

static float float_field(JNIEnv *env, jobject target, const char *name) {
    return (*env)->GetFloatField(env, target, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, target), name, "F"));
}

/* Hands one event to the window's input queue; the main thread delivers it. */
static void send_event(JNIEnv *env, jobject task, jobject root, jint action, jfloat x, jfloat y) {
    jmethodID get_obtain = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, task), "getObtain", "(IFF)Landroid/view/MotionEvent;");
    jobject event = (*env)->CallObjectMethod(env, task, get_obtain, action, x, y);
    jclass root_class = (*env)->GetObjectClass(env, root);
    jmethodID dispatch = (*env)->GetMethodID(env, root_class, "dispatchInputEvent", "(Landroid/view/InputEvent;)V");
    (*env)->CallVoidMethod(env, root, dispatch, event);
}

JNIEXPORT void JNICALL
Java_com_obrevex_gamescript_manager_PlantPlayManager_00024PlantTask_click(JNIEnv *env, jobject task,
        jobject activity, jobject point) {
    char line[96];
    jclass manager_class = (*env)->FindClass(env, "com/obrevex/gamescript/manager/PlantPlayManager");
    jobject manager = (*env)->CallStaticObjectMethod(env, manager_class,
            (*env)->GetStaticMethodID(env, manager_class, "get", "()Lcom/obrevex/gamescript/manager/PlantPlayManager;"));
    jfloat offset = (*env)->CallFloatMethod(env, manager, (*env)->GetMethodID(env, manager_class, "getOffset", "()F"));
    jfloat x = float_field(env, point, "pointX") + offset;
    jfloat y = float_field(env, point, "pointY") + offset;
    jint duration = (*env)->GetIntField(env, point, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, point), "duration", "I"));

    jobject window = call_object(env, activity, "getWindow", "()Landroid/view/Window;");
    jobject decor = call_object(env, window, "getDecorView", "()Landroid/view/View;");
    jobject root = call_object(env, decor, "getViewRootImpl", "()Landroid/view/ViewRootImpl;");
    if (root == NULL) {
        return;
    }
    snprintf(line, sizeof line, "click %.0f,%.0f hold %d ms", x, y, duration);
    log_line(env, line);
    send_event(env, task, root, 0 /* ACTION_DOWN */, x, y);
    usleep((useconds_t) duration * 1000);
    send_event(env, task, root, 1 /* ACTION_UP */, x, y);
}

JNIEXPORT void JNICALL
Java_com_obrevex_gamescript_manager_PlantPlayManager_00024PlantTask_doPlayPlant(JNIEnv *env, jobject task,
        jobject activity, jobject point) {
    Java_com_obrevex_gamescript_manager_PlantPlayManager_00024PlantTask_click(env, task, activity, point);
}
