/*
 * Immutable record of one pitch-detection result, delivered through
 * PDTCallbackFunc.runPDTCallback. It holds the target MIDI pitch, its standard and detected
 * frequency and the semitone offset. It also holds the count of near-target frequencies in the
 * window and the threshold that count is judged against. Values are stored exactly as passed, with
 * no checks.
 */
package com.obnovo.app;

public final class FrequencyResult {
    /**
     * 目标音符的高度（MIDI音符编码）。
     */
    final int mDesiredPitch;

    /**
     * 标准频率。
     */
    final float mStandardFrequency;

    /**
     * 检测出来的频率。
     */
    final float mDetectedFrequency;

    /**
     * 频率偏移量(半音)。
     */
    final float mFreqShiftSemitone;

    /**
     * 窗口中与目标频率接近的频率数量。
     */
    final int mValidSamples;

    /**
     * 窗口中与目标频率接近的频率数量应超过此值才认为包含目标频率。
     */
    final int mValidSamplesThreshold;

    /**
     * The comparison validSamples > validSamplesThreshold is not made here. A detected frequency
     * and shift are kept even when the count does not exceed the threshold, so the reader of this
     * object decides whether the target was present.
     */
    public FrequencyResult(
        int desiredPitch,
        float standardFrequency,
        float detectedFrequency,
        float freqShiftSemitone,
        int validSamples,
        int validSamplesThreshold) {
        this.mDesiredPitch = desiredPitch;
        this.mStandardFrequency = standardFrequency;
        this.mDetectedFrequency = detectedFrequency;
        this.mFreqShiftSemitone = freqShiftSemitone;
        this.mValidSamples = validSamples;
        this.mValidSamplesThreshold = validSamplesThreshold;
    }

    /**
     * 目标音符的高度（MIDI音符编码）。
     */
    public int getDesiredPitch() {
        return mDesiredPitch;
    }

    /**
     * 标准频率。
     */
    public float getStandardFrequency() {
        return mStandardFrequency;
    }

    /**
     * 检测出来的频率。
     */
    public float getDetectedFrequency() {
        return mDetectedFrequency;
    }

    /**
     * 频率偏移量(半音)。
     */
    public float getFreqShiftSemitone() {
        return mFreqShiftSemitone;
    }

    /**
     * 窗口中与目标频率接近的频率数量。
     */
    public int getValidSamples() {
        return mValidSamples;
    }

    /**
     * 窗口中与目标频率接近的频率数量应超过此值才认为包含目标频率。
     */
    public int getValidSamplesThreshold() {
        return mValidSamplesThreshold;
    }

    @Override
    public String toString() {
        // Fields print in declaration order, for example
        // FrequencyResult{mDesiredPitch=69,mStandardFrequency=440.0,...}.
        return "FrequencyResult{" +
            "mDesiredPitch=" + mDesiredPitch +
            "," + "mStandardFrequency=" + mStandardFrequency +
            "," + "mDetectedFrequency=" + mDetectedFrequency +
            "," + "mFreqShiftSemitone=" + mFreqShiftSemitone +
            "," + "mValidSamples=" + mValidSamples +
            "," + "mValidSamplesThreshold=" + mValidSamplesThreshold +
        "}";
    }

}
