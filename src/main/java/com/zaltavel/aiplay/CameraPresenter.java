/*
 * Connects a CameraView to the camera screen's view. setCameraView registers a listener that
 * reports when recording starts and reports the finished file path, or an empty error when the
 * result is null, to the view given to setView. startRecording and stopRecording drive the camera
 * directly. The constructor registers the instance with the application object, and setCameraView
 * must run before either recording call, since both use cameraView without a null check.
 */
package com.zaltavel.aiplay;

import android.content.Context;
import android.util.Log;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.VideoResult;

import java.io.File;

public class CameraPresenter implements CameraContract.Presenter{
    private CameraContract.View view;
    private CameraView cameraView;
    private String TAG = CameraPresenter.class.getSimpleName();
    private Context context = null;

    public CameraPresenter(){
        ATZApplication.getATZApplication().setCameraPresenter(this);
    }

    public void setContext(Context ctx){
        context = ctx;
    }
    public void setCameraView(CameraView cameraView){
        this.cameraView = cameraView;

        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onVideoTaken(VideoResult result) {
                super.onVideoTaken(result);
                if(result == null){
                    if(view != null){
                        // A null result is reported with an empty message.
                        view.showError("");
                    }
                }else{
                    String fname = result.getFile().getAbsolutePath();
                    if(view != null)    view.showRecordingStoped(fname);
                }
            }

            @Override
            public void onVideoRecordingStart() {
                super.onVideoRecordingStart();
                if(view != null)    view.showRecordingStarted();
            }

            @Override
            public void onVideoRecordingEnd() {
                super.onVideoRecordingEnd();
            }
        });
    }


    @Override
    public void setView(CameraContract.View view) {
        this.view = view;
    }

    @Override
    public void startRecording(String folder) {
        // Every recording targets the same file name in the given folder.
        String videoPath = folder+"/video.mp4";
        Log.d(TAG, videoPath);
        // The limit is in milliseconds: 5*60*1000 = 300000 ms, five minutes.
        cameraView.takeVideo(new File(videoPath), 5*60*1000);
    }

    @Override
    public void stopRecording() {
        cameraView.stopVideo();
    }
}
