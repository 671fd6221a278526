/*
 * Collects encoded MP3 chunks, or raw PCM chunks, and delivers them as Base64 frames through the
 * recorder callback, each tagged with the record id. For MP3, appendMp3Buffer queues chunks from
 * any thread and sendProcessMsg makes the looper thread concatenate everything queued into one
 * frame with a rising page index. A chunk flagged as the end makes that frame the last one, fires
 * onStopRecord and quits the loop. For PCM, appendPCMBuffer queues chunks and submitPCMData,
 * called directly on the caller's thread, sends them all as one final frame followed by
 * onStopRecord. start() must have created the handler before sendProcessMsg is used.
 */
package com.zaltavel.aiplay.recorder.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.zaltavel.aiplay.AppConstants;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SubmitMp3Thread extends Thread
{
    private static final String TAG = SubmitMp3Thread.class.getSimpleName();
    public static final int PROCESS_CURRENT = 1;
    public static final int PROCESS_STOP = 2;

    /**
     * Both queues are synchronized because producers append on their own threads while the drain
     * runs on this looper thread or on the caller of submitPCMData.
     */
    private List<Mp3Buffer>mp3BufferList = Collections.synchronizedList(new LinkedList<Mp3Buffer>());
    private List<PCMBuffer>pcmBufferList = Collections.synchronizedList(new LinkedList<PCMBuffer>());

    private int mode;
    private RecorderContract.RecorderCallback callback;
    public Handler handler = null;
    private String recordId = "";
    /**
     * Page number passed to onFrameRecord; it starts at 0 and only increases when a non-empty MP3
     * frame has been sent.
     */
    private int index_in_sequence = 0;
    private int isError = AppConstants.RECORDING_ERRCODE_NONE;

    public SubmitMp3Thread(int mode, RecorderContract.RecorderCallback callback, String id) {
        Log.d(TAG, "New submit thread " + mode+", "+id);
        this.mode = mode;
        this.callback = callback;
        this.recordId = id;
    }

    public int GetError()
    {
        return isError;
    }

    public String getSequenceId(){
        return this.recordId;
    }

    public void run()
    {
        Log.d(TAG, "Run() started");
        Looper.prepare();

        // Created after Looper.prepare so process messages run on this thread; handler stays null
        // until then.
        handler = new SubmitHandler(this);

        Looper.loop();

        Log.d(TAG,"Run() end");
    }

    public void sendProcessMsg()
    {
        Message msg = handler.obtainMessage();
        msg.what = PROCESS_CURRENT;
        msg.obj = null;
        handler.sendMessage(msg);
    }

    public void appendPCMBuffer(byte[] buffer, int size, float duration, boolean isEnd)
    {
        PCMBuffer pcmBuffer = new PCMBuffer(buffer, size, duration, isEnd);
        pcmBufferList.add(pcmBuffer);
    }

    /**
     * Drains the PCM queue on the calling thread without going through the handler and always
     * reports page 0 with isEnd true, whatever flags the queued chunks carry. Example: chunks of
     * 320 and 160 bytes give a 480-byte buffer, with the second copied at offset 320. An empty
     * queue returns without any callback.
     */
    public void submitPCMData(){
        List<PCMBuffer>current_pcmBufferList = new LinkedList<PCMBuffer>();
        int totalSize = 0;
        float totalDuration = 0.0f;
        while (pcmBufferList.size() > 0){
            PCMBuffer temp = pcmBufferList.remove(0);
            current_pcmBufferList.add(temp);
            totalSize += temp.getSize();
            totalDuration += temp.getDuration();
        }

        if(totalSize==0)
            return;
        byte[] totalBuffer = new byte[totalSize];
        int destPosition = 0;
        for(int i=0;i< current_pcmBufferList.size();i++)
        {
            PCMBuffer pcmBuffer =  current_pcmBufferList.get(i);
            // Copies only getSize() bytes from each chunk, so a chunk's array may be larger than
            // its valid data.
            System.arraycopy(pcmBuffer.getBuffer(), 0, totalBuffer,destPosition, pcmBuffer.getSize());
            destPosition += pcmBuffer.getSize();
        }

        if (callback  != null) {
            String base64Data = Base64.encodeToString(totalBuffer, Base64.NO_WRAP);
            // The summed totalDuration is not passed here; it appears only in the log line below.
            callback.onFrameRecord(recordId, base64Data, totalSize, 9999, 0, true);
            Log.d(TAG, "Base64 length is " + base64Data.length());
        }
        Log.d(TAG, "TotalBuffer size = " + totalSize+" bytes, Duration = " + totalDuration+" seconds, isEnd = "+true);

        if (callback != null)    // end callback
            callback.onStopRecord(recordId);
    }

    public void appendMp3Buffer(byte[] buffer, int size, float duration, boolean isEnd)
    {
        Mp3Buffer mp3Buffer = new Mp3Buffer(buffer, size, duration, isEnd);
        mp3BufferList.add(mp3Buffer);
    }

    /**
     * Drains every queued MP3 chunk in FIFO order, sums sizes and durations, and joins the bytes
     * into one array. Example: chunks of 418 and 418 bytes, the second flagged as the end, produce
     * one 836-byte frame at the current page, then onStopRecord, and return true so the handler
     * quits. An empty queue returns false and sends nothing.
     */
    private boolean processData(){
        List<Mp3Buffer>current_mp3BufferList = new LinkedList<Mp3Buffer>();
        int totalSize = 0;
        boolean isEnd = false;
        float totalDuration = 0.0f;
        while (mp3BufferList.size() > 0){
            Mp3Buffer temp = mp3BufferList.remove(0);
            current_mp3BufferList.add(temp);
            totalSize += temp.getSize();
            totalDuration += temp.getDuration();
            if(temp.getEnd())
                isEnd = true;
        }

        if(totalSize==0)
            return false;
        byte[] totalBuffer = new byte[totalSize];
        int destPosition = 0;
        for(int i=0;i< current_mp3BufferList.size();i++)
        {
            Mp3Buffer mp3Buffer =  current_mp3BufferList.get(i);
            System.arraycopy(mp3Buffer.getBuffer(), 0, totalBuffer,destPosition, mp3Buffer.getSize());
            destPosition += mp3Buffer.getSize();
        }

        if (callback  != null) {
            // NO_WRAP yields one Base64 string without line breaks.
            String base64Data = Base64.encodeToString(totalBuffer, Base64.NO_WRAP);
            callback.onFrameRecord(recordId, base64Data, totalSize, totalDuration, index_in_sequence, isEnd);
        }
        Log.d(TAG, "TotalBuffer size = " + totalSize+" bytes, Duration = " + totalDuration+" seconds, isEnd = "+isEnd);
        // Incremented after the callback, so the first frame is page 0, the next page 1, and so
        // on.
        index_in_sequence++;
        if(isEnd) {
            if (callback != null)    // end callback
                callback.onStopRecord(recordId);
        }

        return isEnd;
    }

    private static class SubmitHandler extends Handler
    {
        WeakReference<SubmitMp3Thread>submitThread;
        public SubmitHandler(SubmitMp3Thread submitThread){
            this.submitThread = new WeakReference<SubmitMp3Thread>(submitThread);
        }

        /**
         * A process request flushes queued MP3 data and quits the loop once the last chunk has
         * gone out, or at once if the error code is set; a stop request quits even if chunks are
         * still queued.
         */
        public void handleMessage(Message msg){
            if(msg.what == PROCESS_CURRENT) {
                SubmitMp3Thread submitMp3Thread = submitThread.get();
                if (submitMp3Thread.GetError() != AppConstants.RECORDING_ERRCODE_NONE)
                    getLooper().quit();
                else {
                    boolean bIsStop = submitMp3Thread.processData();
                    if (bIsStop)
                        getLooper().quit();
                }
            }else if (msg.what == PROCESS_STOP){
                getLooper().quit();
            }
            super.handleMessage(msg);
        }
    }

}
