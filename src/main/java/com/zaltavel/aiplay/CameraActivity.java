/*
 * Screen that records video with a CameraView and hands the saved file name back to its caller.
 * Button clicks go to a CameraPresenter, and the activity registers itself with that presenter
 * through setView. Its View methods update the buttons and the isCapturing and isCancled flags. A
 * finished recording that was not cancelled ends the activity with RESULT_OK and the file name in
 * the "filename" extra, while a cancelled one leaves the screen open.
 */
package com.zaltavel.aiplay;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;

public class CameraActivity extends AppCompatActivity implements View.OnClickListener, CameraContract.View {
    private String TAG = CameraActivity.class.getSimpleName();

    private CameraView cameraView;
    private Button btnPlay, btnCancel;
    private ImageButton btnSwitch;

    private CameraPresenter presenter;
    private int REQUEST_STORAGE = 68;

    /**
     * Decides whether the play button starts or stops recording; only the View callbacks set it,
     * never onClick itself.
     */
    private boolean isCapturing = false;
    /**
     * Set by the cancel button before stopping, so showRecordingStoped keeps the activity open
     * instead of returning the file; a new recording start clears it.
     */
    private boolean isCancled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        cameraView = findViewById(R.id.camera1);
        // setLifecycleOwner lets CameraView follow this activity's lifecycle, and onResume,
        // onPause and onDestroy also call open, close and destroy directly.
        cameraView.setLifecycleOwner(this);
        cameraView.setMode(Mode.VIDEO);
        cameraView.mapGesture(Gesture.PINCH, GestureAction.ZOOM); // Pinch to zoom!

        btnSwitch = findViewById(R.id.btnSwitch);
        btnPlay = findViewById(R.id.btnPlay);
        btnCancel = findViewById(R.id.btnCancel);
        // Cancel starts disabled and is enabled only by showRecordingStarted.
        btnCancel.setEnabled(false);

        btnPlay.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnSwitch.setOnClickListener(this);

        presenter = new CameraPresenter();
        presenter.setView(this);
        presenter.setCameraView(cameraView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraView.open();

    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.close();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraView.destroy();

    }

    @Override
    public void showRecordingStarted() {
        isCapturing = true;
        isCancled = false;
        btnPlay.setText("Stop");
        btnCancel.setEnabled(true);
        btnSwitch.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showRecordingStoped(String filename) {
        isCapturing = false;
        btnPlay.setText("Capture");
        btnCancel.setEnabled(false);
        btnSwitch.setVisibility(View.VISIBLE);

        if (!isCancled) {
            Intent data = new Intent();
            data.putExtra("filename", filename);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Resets the buttons the same way a stop does, but returns no result and leaves isCancled
     * unchanged.
     */
    @Override
    public void showError(String description) {
        isCapturing = false;
        btnPlay.setText("Capture");
        btnCancel.setEnabled(false);
        btnSwitch.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Every click, the camera switch included, first needs both storage permissions; without
        // them it requests both and drops the click, so the user must tap again after granting.
        int permission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        int permission2 = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED ||
                permission2 != PackageManager.PERMISSION_GRANTED ) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            return;
        }

        switch (view.getId()) {

            case R.id.btnSwitch:
                if (cameraView.getFacing() == Facing.BACK) {
                    Log.d(TAG, "back");
                    cameraView.setFacing(Facing.FRONT);
                } else {
                    Log.d(TAG, "Front");
                    cameraView.setFacing(Facing.BACK);
                }
                break;

            case R.id.btnPlay:
                // The new file goes into the app's external Movies folder.
                if (isCapturing)
                    presenter.stopRecording();
                else
                    presenter.startRecording(getExternalFilesDir(Environment.DIRECTORY_MOVIES).toString());
                break;

            case R.id.btnCancel:
                isCancled = true;
                presenter.stopRecording();
                break;
        }
    }
}
