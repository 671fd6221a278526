package com.obnovo.app.standin;

import com.obnovo.app.FrequencyResult;
import com.obnovo.app.PDTCallbackFunc;
import com.obnovo.app.PitchDetector;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * Stand-in for the native SDK's pitch detector (returned by PitchDetector.CreatePitchDetector
 * through the stand-in libatzmobilesdk), used to tune one key. Reset takes the arguments as the
 * app passes them: the target pitch, how far below and above it (in semitones) a detected pitch
 * still counts as that key, and the threshold within which the key is in tune. AddAudio takes the
 * samples and, as the app passes it, their sample rate; it analyses windows of framesize samples
 * every hopDuration samples and hands the callback the last detected frequency, its shift from
 * the target, and how many of the last freqBins windows were in tune against freqBins / 2 needed.
 */
public class StandInPitchDetector extends PitchDetector {
    private final int framesize;
    private final int hopDuration;
    private final int freqBins;
    private final ArrayDeque<Boolean> windows = new ArrayDeque<>();
    private int desiredPitch;
    private float lowShift;
    private float highShift;
    private float threshold;
    private PDTCallbackFunc callback;
    private FrequencyResult result;

    public StandInPitchDetector(int framesize, int hopDuration, int sampleRate, int freqBins) {
        this.framesize = framesize;
        this.hopDuration = hopDuration;
        this.freqBins = freqBins;
    }

    @Override
    public synchronized boolean Reset(int desiredPitch, float lowShift, float highShift, float threshold) {
        this.desiredPitch = desiredPitch;
        this.lowShift = lowShift;
        this.highShift = highShift;
        this.threshold = threshold;
        windows.clear();
        return true;
    }

    @Override
    public synchronized boolean AddAudio(ArrayList<Float> samples, int sampleRate) {
        float[] x = Pitch.toArray(samples);
        float detected = 0;
        for (int from = 0; from + framesize <= x.length; from += hopDuration) {
            float[] estimate = Pitch.estimate(x, from, framesize, sampleRate);
            boolean inTune = false;
            if (estimate != null) {
                float shift = Pitch.midi(estimate[0]) - desiredPitch;
                if (shift >= -lowShift && shift <= highShift) {
                    detected = estimate[0];
                    inTune = Math.abs(shift) <= threshold;
                }
            }
            windows.addLast(inTune);
            if (windows.size() > freqBins) {
                windows.removeFirst();
            }
        }
        if (detected == 0) {
            return false;
        }
        int valid = 0;
        for (boolean inTune : windows) {
            valid += inTune ? 1 : 0;
        }
        float standard = Pitch.frequency(desiredPitch);
        result = new FrequencyResult(desiredPitch, standard, detected, Pitch.midi(detected) - desiredPitch,
                valid, freqBins / 2);
        if (callback != null) {
            callback.runPDTCallback(result);
        }
        return true;
    }

    @Override
    public synchronized FrequencyResult GetFrequencyResult() {
        return result;
    }

    @Override
    public synchronized boolean RegisterCallbackFunc(PDTCallbackFunc callback) {
        this.callback = callback;
        return true;
    }
}
