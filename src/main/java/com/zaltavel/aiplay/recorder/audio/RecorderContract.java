/*
 * Declares the interface the service drives a recorder through and the callbacks that report
 * recording start, progress, errors, encoded frames and stop.
 */
package com.zaltavel.aiplay.recorder.audio;

import com.obnovo.app.PDTCallbackFunc;
import com.obnovo.app.RegCallbackFunc;
import com.zaltavel.aiplay.exception.AppException;

/**
 * Description: Contract defines the recorder behaviour and callback function
 */

public interface RecorderContract {

    interface Recorder {
        void setRecorderCallback(RecorderCallback recorderCallback);
        void setPianoCallback(RegCallbackFunc callbackFunc);
        void setPdtCallbackFunc(PDTCallbackFunc pdtCallbackFunc);
        void prepare(String path);
        /**
         * The returned string is passed back unchanged by RecordService.startRecord.
         */
        String startRecording(int recordType, boolean lastOne);
        boolean stopRecording();
        void clearBuffer();

        boolean isRecording();
    }

    interface RecorderCallback {

        void onStartRecord(String recordId);
        void onStopRecord(String recordId);
        public void onRecordingProgress(String recordId, long time, int volume);
        public void onRecordingError(String recordId, AppException e);
        /**
         * As SubmitMp3Thread calls it, mp3Data is Base64 text, length is the byte count before
         * encoding, page is the running frame index and isEnd marks the last frame.
         */
        public void onFrameRecord(String recordId, String mp3Data, int length,float duration,int page, boolean isEnd);

    }

}
