/*
 * Pairs a camera View with its recording Presenter: the presenter takes the view, a save directory
 * and stop calls, and the View exposes started, stopped-with-file-name and error callbacks.
 */
package com.zaltavel.aiplay;

public interface CameraContract {
    interface View{
        void showRecordingStarted();
        void showRecordingStoped(String filename);
        void showError(String description);
    }

    interface Presenter{
        void setView(View view);
        void startRecording(String path);
        void stopRecording();
    }
}
