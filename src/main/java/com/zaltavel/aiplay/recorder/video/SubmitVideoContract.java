/*
 * Interfaces for uploading a video: a submitter takes a callback and a file name, then reports
 * start, progress, stop or error through that callback.
 */
package com.zaltavel.aiplay.recorder.video;

import com.zaltavel.aiplay.exception.AppException;

public interface SubmitVideoContract {
    interface SubmitVideoCallback{
        void onSubmitProgress(int progress);
        void onSubmitStarted(String sequenceId);
        void onSubmitStoped(String sequenceId);
        void onSubmitVideoError(AppException error);
    }

    interface SubmitVideo {
        void setSubmitVideoCallback(SubmitVideoCallback callback);
        void submitFile(String filename);
    }
}
