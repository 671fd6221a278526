/*
 * AddAudio makes one frame per call. The frequency becomes a shifted, rounded MIDI number, so 440
 * Hz with shift 0 gives 69. Velocity is the RMS times 127 times 1.414, capped at 127, so an RMS of
 * 0.5 gives 90. The note's time is the samples before this chunk divided by 16000. A registered
 * callback gets the same ResultSeg before it is returned.
 */
package com.obnovo.app.standin;

import com.obnovo.app.PianoFrame;
import com.obnovo.app.PianoNote;
import com.obnovo.app.PianoReger;
import com.obnovo.app.ProcessType;
import com.obnovo.app.RegCallbackFunc;
import com.obnovo.app.ResultSeg;
import com.obnovo.app.VarificationCallbackFunc;

import java.util.ArrayList;

/**
 * Stand-in for the native SDK's piano recognizer (returned by PianoReger.CreateReger through the
 * stand-in libatzmobilesdk). Each chunk of 16 kHz samples is one frame, numbered from 0 since the
 * last Reset; a chunk with a clear pitch holds one note, its pitch estimated from the samples and
 * moved by ResetShiftSemitone, its confidence how clear the pitch is. The model is not read.
 */
public class StandInPianoReger extends PianoReger {
    static final int SAMPLE_RATE = 16000;
    static final String VERSION = "standin-1.0";

    private volatile RegCallbackFunc callback;
    private volatile float shift = 0;
    private int frameNum = 0;
    private long samplesSinceReset = 0;

    public StandInPianoReger(String appKey, String modelPath, String intParams, float offsetTime,
                             float noteOnMinScore, float endJudgeOffset, VarificationCallbackFunc func) {
    }

    @Override
    public synchronized ResultSeg AddAudio(ArrayList<Float> samples, boolean isLast) {
        float[] x = Pitch.toArray(samples);
        ArrayList<PianoNote> notes = new ArrayList<>();
        float[] estimate = Pitch.estimate(x, 0, x.length, SAMPLE_RATE);
        if (estimate != null) {
            int pitch = Math.round(Pitch.midi(estimate[0]) + shift);
            int velocity = Math.min(127, Math.round(Pitch.rms(x, 0, x.length) * 127 * 1.414f));
            notes.add(new PianoNote((byte) pitch, estimate[1], samplesSinceReset / (float) SAMPLE_RATE, (byte) velocity));
        }
        ArrayList<PianoFrame> frames = new ArrayList<>();
        frames.add(new PianoFrame(notes, frameNum++));
        samplesSinceReset += x.length;
        ResultSeg resultSeg = new ResultSeg(frames, (byte) 0, "");
        RegCallbackFunc func = callback;
        if (func != null) {
            func.runRegCallback(resultSeg);
        }
        return resultSeg;
    }

    @Override
    public boolean RegisterCallbackFunc(RegCallbackFunc callback) {
        this.callback = callback;
        return true;
    }

    @Override
    public boolean SetOverlapParams(int windowOverlap, int overlapStep) {
        return true;
    }

    @Override
    public synchronized boolean Reset(ProcessType type) {
        frameNum = 0;
        samplesSinceReset = 0;
        return true;
    }

    @Override
    public boolean ResetShiftSemitone(float shift) {
        this.shift = shift;
        return true;
    }

    @Override
    public String GetSDKVersion() {
        return VERSION;
    }

    @Override
    public boolean SaveToMusicJson(String jsonPath, float startTime, float endTime) {
        throw new UnsupportedOperationException("not called by the app");
    }

    @Override
    public boolean SaveResultToDisk(String fileName) {
        throw new UnsupportedOperationException("not called by the app");
    }

    @Override
    public boolean SaveFeaturesToDisk(String fileName) {
        throw new UnsupportedOperationException("not called by the app");
    }

    @Override
    public boolean ResetModel(String modelPath, float noteOnMinScore, float endJudgeOffset) {
        throw new UnsupportedOperationException("not called by the app");
    }
}
