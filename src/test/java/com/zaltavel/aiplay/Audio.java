/*
 * Builds sine samples from a running position, so successive reads continue one wave without a
 * jump. Each read sleeps for the length of audio it returns, so readers get samples no faster than
 * 16000 a second. position counts the samples served and is advanced under the object's lock. Byte
 * reads are also copied into served.
 */
package com.zaltavel.aiplay;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * The tests' microphone: a tone at 16 kHz, served to AudioRecord in real time as a device's
 * microphone would, keeping every byte it served.
 */
class Audio implements ShadowAudioRecord.AudioRecordSource {
    static final int RATE = 16000;

    private final double frequency;
    private long position = 0;
    final ByteArrayOutputStream served = new ByteArrayOutputStream();

    Audio(double frequency) {
        this.frequency = frequency;
    }

    static short[] tone(double frequency, double amplitude, int samples) {
        return tone(frequency, amplitude, 0, samples);
    }

    static short[] tone(double frequency, double amplitude, long from, int samples) {
        short[] tone = new short[samples];
        for (int i = 0; i < samples; i++) {
            // Sample k is amplitude times 32767 times sin(2πf·k/16000). At amplitude 0.5 the peak
            // is 16383, inside the range of a short.
            tone[i] = (short) (amplitude * 32767 * Math.sin(2 * Math.PI * frequency * (from + i) / RATE));
        }
        return tone;
    }

    static ArrayList<Float> floats(short[] samples) {
        ArrayList<Float> floats = new ArrayList<>();
        for (short sample : samples) {
            // Dividing by 32767 maps the shorts back to about -1 to 1.
            floats.add(sample / 32767.0f);
        }
        return floats;
    }

    synchronized long samplesServed() {
        return position;
    }

    /** Serves the tone to every AudioRecord from now on. */
    Audio install() {
        ShadowAudioRecord.setSource(this);
        return this;
    }

    @Override
    public synchronized int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
        short[] tone = next(sizeInShorts);
        System.arraycopy(tone, 0, audioData, offsetInShorts, sizeInShorts);
        return sizeInShorts;
    }

    @Override
    public synchronized int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
        // Each sample takes two bytes, so an odd size drops its last byte, and the count returned
        // is tone.length times 2.
        short[] tone = next(sizeInBytes / 2);
        for (int i = 0; i < tone.length; i++) {
            // The bytes are little-endian: the low byte comes first, then the high byte.
            audioData[offsetInBytes + 2 * i] = (byte) tone[i];
            audioData[offsetInBytes + 2 * i + 1] = (byte) (tone[i] >> 8);
        }
        served.write(audioData, offsetInBytes, tone.length * 2);
        return tone.length * 2;
    }

    private short[] next(int samples) {
        try {
            // Sleeps samples*1000/16000 ms, so a read of 1600 samples waits 100 ms.
            Thread.sleep(samples * 1000L / RATE);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        short[] tone = tone(frequency, 0.5, position, samples);
        position += samples;
        return tone;
    }
}
