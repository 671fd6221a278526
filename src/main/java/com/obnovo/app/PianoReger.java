/*
 * Wraps a native object that takes float audio samples and returns ResultSeg values made of
 * PianoNote frames. CreateReger builds it from an app key, a model path, a parameter string,
 * timing and score thresholds, and a verification callback. The nested CppProxy passes each call
 * to a native function along with its handle. Beyond AddAudio, callers can register a
 * RegCallbackFunc, save results or features to disk, change the overlap parameters, reset state or
 * semitone shift, or load a new model. The Java side keeps no state beyond the handle.
 */
package com.obnovo.app;

import com.snapchat.djinni.NativeObjectManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PianoReger {

    public abstract ResultSeg AddAudio(ArrayList<Float> samples, boolean isLast);

    public abstract boolean SaveToMusicJson(String jsonPath, float startTime, float endTime);

    public abstract boolean SaveResultToDisk(String fileName);

    public abstract boolean SaveFeaturesToDisk(String fileName);

    public abstract boolean RegisterCallbackFunc(RegCallbackFunc callback);

    public abstract boolean SetOverlapParams(int windowOverlap, int overlapStep);

    public abstract boolean Reset(ProcessType type);

    public abstract boolean ResetShiftSemitone(float shift);

    /**
     * Takes the same two thresholds as CreateReger, so the model can be swapped on the existing
     * object without creating a new proxy.
     */
    public abstract boolean ResetModel(String modelPath, float noteOnMinScore, float endJudgeOffset);

    public abstract String GetSDKVersion();

    /**
     * Static factory implemented natively; ATZApplication calls it with an empty app key, "series"
     * as intParams, offsetTime 0, noteOnMinScore and endJudgeOffset both 0.01, and a null
     * verification callback.
     */
    public static native PianoReger CreateReger(String appKey, String modelPath, String intParams, float offsetTime, float noteOnMinScore, float endJudgeOffset, VarificationCallbackFunc func);

    public static final class CppProxy extends PianoReger
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Refuses a zero handle with a RuntimeException, so every forwarded call carries a
            // non-zero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Hands the proxy and its handle to NativeObjectManager, leaving ownership of the
            // native object to that manager with the static nativeDestroy as the release entry
            // point; no method here frees it.
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);

        /**
         * The boxed Float list and the isLast flag cross to native code as they are; nothing here
         * copies, validates or null-checks them.
         */
        public ResultSeg AddAudio(ArrayList<Float> samples, boolean isLast)
        {
            return native_AddAudio(this.nativeRef, samples, isLast);
        }
        private native ResultSeg native_AddAudio(long _nativeRef, ArrayList<Float> samples, boolean isLast);

        public boolean SaveToMusicJson(String jsonPath, float startTime, float endTime)
        {
            return native_SaveToMusicJson(this.nativeRef, jsonPath, startTime, endTime);
        }
        private native boolean native_SaveToMusicJson(long _nativeRef, String jsonPath, float startTime, float endTime);

        public boolean SaveResultToDisk(String fileName)
        {
            return native_SaveResultToDisk(this.nativeRef, fileName);
        }
        private native boolean native_SaveResultToDisk(long _nativeRef, String fileName);

        public boolean SaveFeaturesToDisk(String fileName)
        {
            return native_SaveFeaturesToDisk(this.nativeRef, fileName);
        }
        private native boolean native_SaveFeaturesToDisk(long _nativeRef, String fileName);

        public boolean RegisterCallbackFunc(RegCallbackFunc callback)
        {
            return native_RegisterCallbackFunc(this.nativeRef, callback);
        }
        private native boolean native_RegisterCallbackFunc(long _nativeRef, RegCallbackFunc callback);

        public boolean SetOverlapParams(int windowOverlap, int overlapStep)
        {
            return native_SetOverlapParams(this.nativeRef, windowOverlap, overlapStep);
        }
        private native boolean native_SetOverlapParams(long _nativeRef, int windowOverlap, int overlapStep);

        public boolean Reset(ProcessType type)
        {
            return native_Reset(this.nativeRef, type);
        }
        private native boolean native_Reset(long _nativeRef, ProcessType type);

        public boolean ResetShiftSemitone(float shift)
        {
            return native_ResetShiftSemitone(this.nativeRef, shift);
        }
        private native boolean native_ResetShiftSemitone(long _nativeRef, float shift);

        public boolean ResetModel(String modelPath, float noteOnMinScore, float endJudgeOffset)
        {
            return native_ResetModel(this.nativeRef, modelPath, noteOnMinScore, endJudgeOffset);
        }
        private native boolean native_ResetModel(long _nativeRef, String modelPath, float noteOnMinScore, float endJudgeOffset);

        /**
         * Nothing is cached on the Java side, so each call crosses into native code for the
         * version string.
         */
        public String GetSDKVersion()
        {
            return native_GetSDKVersion(this.nativeRef);
        }
        private native String native_GetSDKVersion(long _nativeRef);
    }
}
