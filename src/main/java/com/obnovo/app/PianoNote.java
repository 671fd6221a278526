/*
 * Immutable note record that holds pitch and velocity as bytes and confidence and start time as
 * floats, all fixed in the constructor.
 */
package com.obnovo.app;

public final class PianoNote {

    /**
     * Java bytes are signed, so a stored value above 127 reads back negative; for example, (byte)
     * 200 returns -56 from getPitch.
     */
    final byte  mPitch;
    final float  mConfidence;
    final float  mStartTime;
    final byte  mVelocity;

    public PianoNote(
            byte  pitch,
            float  confidence,
            float  startTime,
            byte  velocity) {
        this.mPitch = pitch;
        this.mConfidence = confidence;
        this.mStartTime = startTime;
        this.mVelocity = velocity;
    }

    public byte  getPitch() {
        return mPitch;
    }

    public float  getConfidence() {
        return mConfidence;
    }

    public float  getStartTime() {
        return mStartTime;
    }

    public byte  getVelocity() {
        return mVelocity;
    }

    @Override
    public String toString() {
        return "PianoNote{" +
                "mPitch=" + mPitch +
                "," + "mConfidence=" + mConfidence +
                "," + "mStartTime=" + mStartTime +
                "," + "mVelocity=" + mVelocity +
                "}";
    }

}
