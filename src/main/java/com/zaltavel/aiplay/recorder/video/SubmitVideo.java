package com.zaltavel.aiplay.recorder.video;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.zaltavel.aiplay.ATZConfig;
import com.zaltavel.aiplay.exception.LargeFileSizeException;
import com.zaltavel.aiplay.exception.MediaException;
import com.zaltavel.aiplay.exception.NetworkException;
import com.zaltavel.aiplay.exception.SmallDurationException;
import com.zaltavel.aiplay.util.AndroidUtils;

import java.io.File;
import java.util.Date;

/**
 * Validates a recorded video locally, then uploads it on a SubmitVideoThread while a second thread
 * waits for the upload to end and reports the result through the callback.
 */
public class SubmitVideo implements SubmitVideoContract.SubmitVideo {
    private String TAG = SubmitVideo.class.getSimpleName();
    private SubmitVideoContract.SubmitVideoCallback callback;
    private Thread threadWaiting;
    private SubmitVideoThread threadSubmit;

    /**
     * Runs on threadWaiting. It checks its own upload thread once a second until it dies, then
     * reports either an error or the stopped sequence id and leaves the loop.
     */
    private void WaitingResult(SubmitVideoThread threadSubmit){
        while(true){
            try {
                while(threadSubmit.isAlive()){
                    Thread.sleep(1000);
                }

                if(threadSubmit.getIsError()){
                    if (null != callback)
                        callback.onSubmitVideoError(new NetworkException());
                }
                else {
                    if (null != callback)
                        callback.onSubmitStoped(threadSubmit.getSequenceId());
                }
                break;

            }catch(Exception e){
                e.printStackTrace();
                if (null != callback)
                    callback.onSubmitVideoError(new NetworkException());
            }
        }
    }

    @Override
    public void setSubmitVideoCallback(SubmitVideoContract.SubmitVideoCallback callback){
        this.callback = callback;
    }

    @Override
    public void submitFile(String filename){
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.filename = filename;

        // Get video information from the file
        // Initialize the MediaMetadataRetriever object
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try{
            // A missing or unreadable file, or absent metadata, lands in the catch below as a
            // MediaException. Integer.parseInt throws on a null string.
            videoInfo.size = AndroidUtils.getFileSize(new File(filename));

            // Set the data source
            retriever.setDataSource(filename);

            // Extract video metadata
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            // Metadata duration is in milliseconds, so "4500" becomes 4.5 seconds and fails the
            // 5-second minimum below.
            videoInfo.duration = Integer.parseInt(duration) / 1000.0f;
            videoInfo.width = Integer.parseInt(width);
            videoInfo.height = Integer.parseInt(height);

            // Print the information
            Log.d(TAG, videoInfo.toString());

            // Check duration
            if(videoInfo.duration < ATZConfig.seconds_min){
                // Duration is checked before size, so a file that is both too short and too large
                // reports only SmallDurationException.
                if (null != callback)
                    callback.onSubmitVideoError(new SmallDurationException());
                return;
            }

            // Check size
            if(videoInfo.size > ATZConfig.megasize_max_submitedvideo * 1000000){
                if (null != callback)
                    callback.onSubmitVideoError(new LargeFileSizeException());
                return;
            }
        }
        catch (Exception e){
            e.printStackTrace();
            if (null != callback)
                callback.onSubmitVideoError(new MediaException());
            return;
        }
        finally {
            // Every path, rejected and failed ones too, frees the retriever's native resources.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Start to submit the file
        threadSubmit = new SubmitVideoThread(videoInfo, new Date(System.currentTimeMillis()), callback);
        // The sequence id is fixed in the thread constructor, so it is reported before the thread
        // starts, and before any progress, stopped or error callback.
        if (null != callback)
            callback.onSubmitStarted(threadSubmit.getSequenceId());
        threadSubmit.start();

        final SubmitVideoThread submit = threadSubmit;
        threadWaiting = new Thread(new Runnable() {
            @Override
            public void run() {
                WaitingResult(submit);
            }
        }, "SubmitVideoModel Thread");
        threadWaiting.start();
    }

    /**
     * Filled by submitFile. Duration is in seconds, and width and height come straight from the
     * file's metadata.
     */
    public class VideoInfo{
        public String filename;
        public float duration;
        public long size;
        public int width;
        public int height;

        @Override
        public String toString() {
            return filename+ "\n" + duration + "\n" + size+ "\n" +width+", "+height;
        }
    }
}
