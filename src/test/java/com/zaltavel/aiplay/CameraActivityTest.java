/*
 * Checks the camera screen's record flow. Capture asks for the storage permissions when they are
 * missing; otherwise it logs the target video path under the presenter's tag. The buttons flip
 * when recording starts, and a taken video is returned as the absolute path in the filename extra
 * before the screen finishes. Cancel and a null video each bring the buttons back to idle without
 * a result. The switch button toggles the facing back and forth.
 */
package com.zaltavel.aiplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Facing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/**
 * The camera is a device Robolectric does not record from, so CameraView delivers no callbacks
 * here: the test plays the camera's part, delivering the CameraListener callbacks that CameraView
 * would (recording started, video taken).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    private CameraActivity camera;

    /**
     * Granting storage before setup decides whether the first capture asks for permission or
     * starts recording.
     */
    private void open(boolean storageGranted) {
        if (storageGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        camera = Robolectric.setupActivity(CameraActivity.class);
    }

    private View view(int id) {
        return camera.findViewById(id);
    }

    /**
     * Reads CameraView's private mListeners by reflection and calls the callback on each one, as
     * CameraView would when the camera reports. The activity's own listener is in that list.
     */
    private void deliver(java.util.function.Consumer<CameraListener> callback) {
        List<CameraListener> listeners = ReflectionHelpers.getField((CameraView) view(R.id.camera1), "mListeners");
        for (CameraListener listener : listeners) {
            callback.accept(listener);
        }
    }

    private static VideoResult video(File file) {
        // Built by reflection from a Stub that holds only the file, so every other field of the
        // result keeps its default.
        VideoResult.Stub stub = ReflectionHelpers.callConstructor(VideoResult.Stub.class);
        stub.file = file;
        return ReflectionHelpers.callConstructor(VideoResult.class, ReflectionHelpers.ClassParameter.from(VideoResult.Stub.class, stub));
    }

    /**
     * The idle state is a Capture label, a disabled Cancel button and a visible Switch button.
     */
    private void assertIdle() {
        assertEquals("Capture", ((Button) view(R.id.btnPlay)).getText().toString());
        assertFalse(view(R.id.btnCancel).isEnabled());
        assertEquals(View.VISIBLE, view(R.id.btnSwitch).getVisibility());
    }

    @Test
    public void capturingAVideoReturnsItsFile() {
        open(true);
        view(R.id.btnPlay).performClick();
        File movie = new File(camera.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "video.mp4");
        // The first CameraPresenter log line is the path the recording will be written to, under
        // the movies folder.
        assertEquals(movie.getPath(), ShadowLog.getLogsForTag("CameraPresenter").get(0).msg);

        deliver(CameraListener::onVideoRecordingStart);
        assertEquals("Stop", ((Button) view(R.id.btnPlay)).getText().toString());
        assertTrue(view(R.id.btnCancel).isEnabled());
        assertEquals(View.INVISIBLE, view(R.id.btnSwitch).getVisibility());

        // A second click on the same button, now labelled Stop, ends the recording. The result
        // only comes with onVideoTaken.
        view(R.id.btnPlay).performClick();
        deliver(listener -> listener.onVideoTaken(video(movie)));
        ShadowActivity shadow = shadowOf(camera);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(movie.getAbsolutePath(), shadow.getResultIntent().getStringExtra("filename"));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void permissionsCancelErrorAndSwitch() {
        open(false);
        view(R.id.btnPlay).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(camera).getLastRequestedPermission();
        // The permissions are asked for in this order: read, then write.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[1]);
        // Nothing is logged, so no recording began without the permissions.
        assertTrue(ShadowLog.getLogsForTag("CameraPresenter").isEmpty());

        // Granted now, as if the user allowed them, so the next clicks go ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraView cameraView = (CameraView) view(R.id.camera1);
        Facing facing = cameraView.getFacing();
        view(R.id.btnSwitch).performClick();
        // Whatever the starting facing, one click flips it and a second click restores it.
        assertEquals(facing == Facing.BACK ? Facing.FRONT : Facing.BACK, cameraView.getFacing());
        view(R.id.btnSwitch).performClick();
        assertEquals(facing, cameraView.getFacing());

        // cancelled: the buttons come back, no result, the screen stays
        view(R.id.btnPlay).performClick();
        deliver(CameraListener::onVideoRecordingStart);
        // Cancel comes before the video arrives, so the file delivered next yields no result even
        // though it is not null.
        view(R.id.btnCancel).performClick();
        deliver(listener -> listener.onVideoTaken(video(new File("video.mp4"))));
        assertIdle();
        assertNull(shadowOf(camera).getResultIntent());
        assertFalse(camera.isFinishing());

        // no video: the error state
        view(R.id.btnPlay).performClick();
        deliver(CameraListener::onVideoRecordingStart);
        view(R.id.btnPlay).performClick();
        // A null result stands for a recording that produced no video.
        deliver(listener -> listener.onVideoTaken(null));
        assertIdle();
        assertFalse(camera.isFinishing());
    }
}
