package com.zaltavel.aiplay.recorder.audio;

/**
 * The type of Mp3Recorder's encodeThread field, which nothing starts: Mp3Recorder encodes on its
 * recording thread.
 */
class DataEncodeThread extends Thread {
}
