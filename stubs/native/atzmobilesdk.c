/*
 * Stand-in for libatzmobilesdk, the native piano-recognition SDK, which can't be had here.
 * Its five JNI factories hand their arguments to the Java classes of com.obnovo.app.standin
 * (stubs/java), which extend the SDK's abstract classes, and return them. See README.md, "Stubs".
 */
#include <jni.h>

static jobject create(JNIEnv *env, const char *name, const char *signature, const jvalue *args) {
    jclass cls = (*env)->FindClass(env, name);
    if (cls == NULL) {
        return NULL;
    }
    jmethodID constructor = (*env)->GetMethodID(env, cls, "<init>", signature);
    if (constructor == NULL) {
        return NULL;
    }
    return (*env)->NewObjectA(env, cls, constructor, args);
}

JNIEXPORT jobject JNICALL Java_com_obnovo_app_PianoReger_CreateReger(
        JNIEnv *env, jclass cls, jstring appKey, jstring modelPath, jstring intParams,
        jfloat offsetTime, jfloat noteOnMinScore, jfloat endJudgeOffset, jobject func) {
    jvalue args[7];
    args[0].l = appKey; args[1].l = modelPath; args[2].l = intParams;
    args[3].f = offsetTime; args[4].f = noteOnMinScore; args[5].f = endJudgeOffset; args[6].l = func;
    return create(env, "com/obnovo/app/standin/StandInPianoReger",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;FFFLcom/obnovo/app/VarificationCallbackFunc;)V", args);
}

JNIEXPORT jobject JNICALL Java_com_obnovo_app_Denoiser_CreateDenoiser(
        JNIEnv *env, jclass cls, jint sr, jobject level) {
    jvalue args[2];
    args[0].i = sr; args[1].l = level;
    return create(env, "com/obnovo/app/standin/StandInDenoiser", "(ILcom/obnovo/app/NSLevel;)V", args);
}

JNIEXPORT jobject JNICALL Java_com_obnovo_app_PitchDetector_CreatePitchDetector(
        JNIEnv *env, jclass cls, jint framesize, jint hopDuration, jint sampleRate, jint freqBins) {
    jvalue args[4];
    args[0].i = framesize; args[1].i = hopDuration; args[2].i = sampleRate; args[3].i = freqBins;
    return create(env, "com/obnovo/app/standin/StandInPitchDetector", "(IIII)V", args);
}

JNIEXPORT jobject JNICALL Java_com_obnovo_app_InstantResponser_CreateResponser(
        JNIEnv *env, jclass cls, jstring slider, jint sampleRate, jint hopSize, jint windowSize,
        jboolean isChordKeyBoard, jboolean isAdaptive) {
    jvalue args[6];
    args[0].l = slider; args[1].i = sampleRate; args[2].i = hopSize; args[3].i = windowSize;
    args[4].z = isChordKeyBoard; args[5].z = isAdaptive;
    return create(env, "com/obnovo/app/standin/StandInResponser", "(Ljava/lang/String;IIIZZ)V", args);
}

JNIEXPORT jobject JNICALL Java_com_obnovo_app_OnlineAligner_CreateAligner(
        JNIEnv *env, jclass cls, jstring slider, jint sampleRate, jint hopSize, jint windowSize,
        jfloat coverScale, jboolean isChordKeyBoard) {
    jvalue args[6];
    args[0].l = slider; args[1].i = sampleRate; args[2].i = hopSize; args[3].i = windowSize;
    args[4].f = coverScale; args[5].z = isChordKeyBoard;
    return create(env, "com/obnovo/app/standin/StandInAligner", "(Ljava/lang/String;IIIFZ)V", args);
}
