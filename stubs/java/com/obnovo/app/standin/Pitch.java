package com.obnovo.app.standin;

import java.util.List;

/**
 * Part of the stand-in for the native recognition SDK (see StandInPianoReger): the pitch of a run
 * of samples by normalised autocorrelation, shared by the recognizer and the pitch detector.
 */
final class Pitch {
    /** Below this RMS a window is quiet and has no pitch. */
    static final float QUIET_RMS = 0.01f;
    /** Below this autocorrelation peak a window has no clear pitch. */
    static final float MIN_CLARITY = 0.5f;

    private Pitch() {}

    static float[] toArray(List<Float> samples) {
        float[] x = new float[samples.size()];
        for (int i = 0; i < x.length; i++) {
            x[i] = samples.get(i);
        }
        return x;
    }

    static float rms(float[] x, int from, int len) {
        double sum = 0;
        for (int i = from; i < from + len; i++) {
            sum += x[i] * x[i];
        }
        return len == 0 ? 0 : (float) Math.sqrt(sum / len);
    }

    /**
     * {frequency in Hz, clarity from 0 to 1} of x[from, from + len), or null when the window is
     * quiet or has no clear pitch. Periods from the piano's top (4200 Hz) to its bottom (26 Hz)
     * that fit twice in the window are tried; the shortest one nearly as strong as the best wins,
     * so a multiple of the period is not taken for it.
     */
    static float[] estimate(float[] x, int from, int len, int sampleRate) {
        if (rms(x, from, len) < QUIET_RMS) {
            return null;
        }
        int minLag = Math.max(2, sampleRate / 4200);
        int maxLag = Math.min(len / 2, sampleRate / 26);
        if (maxLag <= minLag + 1) {
            return null;
        }
        float[] r = new float[maxLag + 2];
        float best = 0;
        for (int lag = minLag - 1; lag <= maxLag + 1; lag++) {
            double xy = 0, xx = 0, yy = 0;
            for (int i = from; i < from + len - lag; i++) {
                xy += x[i] * x[i + lag];
                xx += x[i] * x[i];
                yy += x[i + lag] * x[i + lag];
            }
            r[lag] = (xx == 0 || yy == 0) ? 0 : (float) (xy / Math.sqrt(xx * yy));
            if (lag >= minLag && lag <= maxLag) {
                best = Math.max(best, r[lag]);
            }
        }
        if (best < MIN_CLARITY) {
            return null;
        }
        for (int lag = minLag; lag <= maxLag; lag++) {
            if (r[lag] >= 0.9f * best && r[lag] >= r[lag - 1] && r[lag] >= r[lag + 1]) {
                // a parabola through the peak and its neighbours places the period between samples
                float denominator = r[lag - 1] - 2 * r[lag] + r[lag + 1];
                float offset = denominator == 0 ? 0 : 0.5f * (r[lag - 1] - r[lag + 1]) / denominator;
                return new float[]{sampleRate / (lag + offset), r[lag]};
            }
        }
        return null;
    }

    /** The MIDI pitch, with its fraction, of a frequency (A4 = 440 Hz = 69). */
    static float midi(float frequency) {
        return (float) (69 + 12 * Math.log(frequency / 440.0) / Math.log(2));
    }

    /** The standard frequency of a MIDI pitch (A4 = 440 Hz). */
    static float frequency(int pitch) {
        return (float) (440.0 * Math.pow(2, (pitch - 69) / 12.0));
    }
}
