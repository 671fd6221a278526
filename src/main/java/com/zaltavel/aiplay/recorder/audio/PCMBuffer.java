/*
 * Holds one chunk of raw PCM bytes passed from the chat read loop to the submit thread, with its
 * valid byte count, duration in seconds and end-of-stream flag.
 */
package com.zaltavel.aiplay.recorder.audio;

class PCMBuffer
{
  private byte[] buffer = null;
  private int size;
  private boolean end = false;
  private float duration = 0;

  public PCMBuffer(byte[] buffer, int size, float duration, boolean end)
  {
    // Cloned because the recording loop reuses its read array for the next chunk.
    this.buffer = buffer.clone();
    this.size = size;
    this.duration = duration;
    this.end = end;
  }

  public byte[] getBuffer()
  {
    return buffer;
  }

  public int getSize()
  {
    return size;
  }

  public boolean getEnd(){
    return end;
  }

  public float getDuration(){
    return duration;
  }
}
