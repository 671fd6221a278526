/*
 * Declares the contract between the main screen and its presenter. The View side is told about
 * state changes in recording, file submission, info retrieval and piano results. The Presenter
 * side takes the user's actions, such as starting and stopping recording, submitting a video file,
 * loading, querying or deleting sequences and toggling audio, and receives its View through
 * setView.
 */
package com.zaltavel.aiplay;

import com.obnovo.app.ResultSeg;
import com.zaltavel.aiplay.sequence.SequenceInfo;

import java.util.List;

public interface MainContract {
    interface View{
        void showInitState();
        void showSequences(List<SequenceInfo> seq_list );

        void showMessage(String msg);

        void showWaitingRecordingUploading();
        void showWaitingTTS();

        void showSubmitProgress(int progress);
        void showRecordingProgress(long secs, int high);
        void showSubmitFileStarted();
        void showSubmitFileSucc();
        void showRecordingStarted();
        void showRecordingStopCancelClicked();
        void showRecordingStoped();
        void showGetInfoStarted();
        void showGetInfoSucc();
        void showPianoResult(ResultSeg segs);
    }
    interface Presenter {

        void startRecording(int finger_num);
        void stopRecording(boolean save);
        boolean canLogout();
        void loadRecentSequences();
        void getSequenceInfo(String task_id);
        void submitVideoFile(String fName);
        void setPlayAudio(boolean play);
        void deleteSequence(String task_id);
        void setView(MainContract.View view);
    }
}
