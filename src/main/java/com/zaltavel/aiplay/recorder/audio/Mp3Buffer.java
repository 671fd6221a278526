/*
 * Holds one chunk of encoded MP3 bytes on its way from the recording thread to the submit thread,
 * with its valid byte count, duration in seconds and end-of-stream flag.
 */
package com.zaltavel.aiplay.recorder.audio;

class Mp3Buffer {
    private byte[] buffer = null;
    private int size;
    private boolean end = false;
    private float duration = 0;

    public Mp3Buffer(byte[] buffer, int size, float duration, boolean end) {
        // Cloned so the caller may reuse its array for the next chunk; size can be smaller than
        // the array's length.
        this.buffer = buffer.clone();
        this.size = size;
        this.duration = duration;
        this.end = end;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getSize() {
        return size;
    }

    public boolean getEnd() {
        return end;
    }

    public float getDuration() {
        return duration;
    }
}
