/*
 * Runs a looper thread that feeds queued audio sample lists to a piano recognizer or a pitch
 * detector, chosen by the record mode given at construction. Producers call appendArrayList from
 * any thread to queue buffers, then call sendProcessMsg. The thread's handler drains the whole
 * queue on each message and passes every buffer, in arrival order, to the matching engine. The
 * loop quits after a buffer flagged as the end has been fed, when a stop message arrives, or when
 * the error code is not the none value. start() must have run far enough to create the handler
 * before any send method is called.
 */
package com.zaltavel.aiplay.recorder.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zaltavel.aiplay.ATZApplication;
import com.zaltavel.aiplay.AppConstants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PianoAnalysisThread extends Thread {
    public static final int PROCESS_CURRENT = 1;
    public static final int PROCESS_STOP = 2;
    public static final int PROCESS_CLEAR_DATA = 3;
    private static final String TAG = PianoAnalysisThread.class.getSimpleName();
    public Handler handler = null;
    /**
     * Read by the handler before each process or clear message; any value other than the none code
     * makes the loop quit instead of doing the work.
     */
    private int isError = AppConstants.ANALYSIS_ERRCODE_NONE;
    /**
     * Compared against the recorder mode constants in processData to decide which engine receives
     * the audio.
     */
    private int mode=0;
    /**
     * Synchronized because appendArrayList runs on the producer's thread while processData and
     * clearData run on this looper thread.
     */
    private List<AudioBuffer> audioBufferList = Collections
            .synchronizedList(new LinkedList<AudioBuffer>());

    public PianoAnalysisThread(int mode) {
        Log.d(TAG,"new pianoanalysis thread");
        this.mode = mode;
    }

    public int GetError() {
        return isError;
    }

    /**
     * Only queues the buffer; nothing is fed until a process message is handled. The list is
     * stored as given, so the caller should not reuse it afterwards.
     */
    public void appendArrayList(ArrayList<Float> array, int vol, boolean isEnd) {
        AudioBuffer audioBuffer = new AudioBuffer(array, vol, isEnd);
        audioBufferList.add(audioBuffer);
    }

    public void run() {
        Log.d(TAG, "Run() started");
        Looper.prepare();

        // Created after Looper.prepare so its messages are handled on this thread; until this
        // assignment runs, handler is null and the send methods cannot be used.
        handler = new AnalysisHandler(this);

        // Blocks here, handling messages, until a getLooper().quit() call in the handler ends the
        // loop.
        Looper.loop();

        Log.d(TAG, "Run() end");
    }

    public void sendProcessMsg() {
        Message msg = handler.obtainMessage();
        msg.what = PROCESS_CURRENT;
        msg.obj = null;
        handler.sendMessage(msg);
    }

    public void sendClearDataMsg() {
        Message msg = handler.obtainMessage();
        msg.what = PROCESS_CLEAR_DATA;
        msg.obj = null;
        handler.sendMessage(msg);
    }

    public void sendQuitMsg() {
        Message msg = handler.obtainMessage();
        msg.what = PROCESS_STOP;
        msg.obj = null;
        handler.sendMessage(msg);
    }

    private static class AnalysisHandler extends Handler {
        WeakReference<PianoAnalysisThread> pianoAnalysisThread;

        public AnalysisHandler(PianoAnalysisThread pianoAnalysisThread) {
            this.pianoAnalysisThread = new WeakReference<PianoAnalysisThread>(pianoAnalysisThread);
        }

        /**
         * A process request drains and feeds the queue, a clear request drops queued buffers, and
         * a stop request ends the loop; both process and clear first check the error code.
         */
        public void handleMessage(Message msg) {

            if (msg.what == PROCESS_CURRENT) {
                PianoAnalysisThread pianoAnalysisThread = this.pianoAnalysisThread.get();
                if (pianoAnalysisThread.GetError() != AppConstants.ANALYSIS_ERRCODE_NONE) {
                    getLooper().quit();
                } else {
                    boolean bIsStop = pianoAnalysisThread.processData();
                    if (bIsStop) {
                        getLooper().quit();
                    }
                }
            } else if (msg.what == PROCESS_CLEAR_DATA) {
                PianoAnalysisThread pianoAnalysisThread = this.pianoAnalysisThread.get();
                if (pianoAnalysisThread.GetError() != AppConstants.ANALYSIS_ERRCODE_NONE) {
                    getLooper().quit();
                } else {
                    pianoAnalysisThread.clearData();
                }
            } else if (msg.what == PROCESS_STOP) {
                getLooper().quit();
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Unfed buffers are discarded, including any buffer flagged as the end, so a later process
     * message will not quit the loop because of it.
     */
    private boolean clearData() {
        audioBufferList.clear();
        return true;
    }

    /**
     * Moves every buffer queued so far into a local list with remove(0), so FIFO order is kept and
     * buffers appended meanwhile wait for the next message. Example: queue [a, b(end)] feeds a
     * then b and returns true, which makes the handler quit the looper; an empty queue returns
     * false and the loop keeps running.
     */
    private boolean processData() {
        List<AudioBuffer> current_audioBufferList = new LinkedList<AudioBuffer>();
        boolean isLastData = false;
        while (audioBufferList.size() > 0) {
            AudioBuffer temp = audioBufferList.remove(0);
            current_audioBufferList.add(temp);
            if (temp.getEnd())
                isLastData = true;
        }
        if (current_audioBufferList.size() == 0)
            return false;

        for (int i = 0; i < current_audioBufferList.size(); i++) {
            AudioBuffer audioBuffer = current_audioBufferList.get(i);
            // The recognizer receives audio, with the end flag, only in the follow-sheet and
            // evaluation-align modes, and the pitch detector only in PDT mode at the fixed
            // recording sample rate; a null engine skips that buffer for it.
            if(ATZApplication.getPianoReger()!=null){
                if(mode==Mp3Recorder.RECORDMODE_FOLLOWSHEETMUSIC || mode==Mp3Recorder.RECORDMODE_EVALUATION_ALIGN){
                    ATZApplication.getPianoReger().AddAudio(audioBuffer.getArray(), audioBuffer.getEnd());
                }
            }
            if(ATZApplication.getPitchDetector()!=null)
                if(mode==Mp3Recorder.RECORDMODE_PDT){
                    ATZApplication.getPitchDetector().AddAudio(audioBuffer.getArray(), AppConstants.RECORDING_SAMPLERATE);
                }
        }

        return isLastData;
    }

    /**
     * One queued chunk of samples together with its end-of-recording flag; processData reads only
     * the array and the flag.
     */
    private class AudioBuffer{
        ArrayList<Float> array;

        private boolean end;
        private int vol;

        public AudioBuffer(ArrayList<Float> array, int vol, boolean end){
            this.array=array;
            this.end=end;
            this.vol=vol;
        }

        public ArrayList<Float> getArray(){
            return array;
        }

        public boolean getEnd(){
            return end;
        }

        public int getVol(){
            return vol;
        }
    }
}
