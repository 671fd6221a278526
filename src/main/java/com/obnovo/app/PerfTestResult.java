/*
 * Immutable value holding three floats, a progress figure, an audio duration and a processing
 * duration. The constructor sets them once and the getters read them back, and toString prints all
 * three inside braces.
 */
package com.obnovo.app;

public final class PerfTestResult {

    final float  mProgress;
    final float  mAudioDuration;
    final float  mProcDuration;

    /**
     * Nothing is range-checked, so any float, NaN included, is stored as given.
     */
    public PerfTestResult(
            float  progress,
            float  audioDuration,
            float  procDuration) {
        this.mProgress = progress;
        this.mAudioDuration = audioDuration;
        this.mProcDuration = procDuration;
    }

    public float  getProgress() {
        return mProgress;
    }

    public float  getAudioDuration() {
        return mAudioDuration;
    }

    public float  getProcDuration() {
        return mProcDuration;
    }

    @Override
    public String toString() {
        return "PerfTestResult{" +
                "mProgress=" + mProgress +
                "," + "mAudioDuration=" + mAudioDuration +
                "," + "mProcDuration=" + mProcDuration +
                "}";
    }

}
