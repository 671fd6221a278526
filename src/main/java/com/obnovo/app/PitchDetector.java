/*
 * Exposes a native pitch detector. CreatePitchDetector fixes the frame size, hop, sample rate and
 * bin count, and the nested CppProxy forwards each call with its native handle. Samples are fed
 * through AddAudio with a padding count, thresholds are set with Reset, results are read with
 * GetFrequencyResult, and a PDTCallbackFunc can be registered.
 */
package com.obnovo.app;

import com.snapchat.djinni.NativeObjectManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PitchDetector {

    public abstract boolean AddAudio(ArrayList<Float> samples, int padding);

    public abstract boolean Reset(int minDb, float hitSth1, float hitSth2, float playSth);

    public abstract FrequencyResult GetFrequencyResult();

    public abstract boolean RegisterCallbackFunc(PDTCallbackFunc callback);

    /**
     * Static native factory; the four ints are set only here, since no method shown changes them
     * afterwards, while Reset changes only the dB floor and the three thresholds.
     */
    public static native PitchDetector CreatePitchDetector(int framesize, int hopDuration, int sampleRate, int freqBins);

    public static final class CppProxy extends PitchDetector
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Refuses a zero handle with a RuntimeException, so forwarded calls never carry zero.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);

        public boolean AddAudio(ArrayList<Float> samples, int padding)
        {
            return native_AddAudio(this.nativeRef, samples, padding);
        }
        private native boolean native_AddAudio(long _nativeRef, ArrayList<Float> samples, int padding);

        public boolean Reset(int minDb, float hitSth1, float hitSth2, float playSth)
        {
            return native_Reset(this.nativeRef, minDb, hitSth1, hitSth2, playSth);
        }
        private native boolean native_Reset(long _nativeRef, int minDb, float hitSth1, float hitSth2, float playSth);

        public FrequencyResult GetFrequencyResult()
        {
            return native_GetFrequencyResult(this.nativeRef);
        }
        private native FrequencyResult native_GetFrequencyResult(long _nativeRef);

        public boolean RegisterCallbackFunc(PDTCallbackFunc callback)
        {
            return native_RegisterCallbackFunc(this.nativeRef, callback);
        }
        private native boolean native_RegisterCallbackFunc(long _nativeRef, PDTCallbackFunc callback);
    }
}
