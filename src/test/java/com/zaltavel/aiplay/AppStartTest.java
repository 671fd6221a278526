/*
 * Checks what the application's start leaves behind: the raw model resource copied byte for byte
 * into the documents folder, the piano recogniser and the denoiser created, and the pitch detector
 * ready for audio.
 */
package com.zaltavel.aiplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.obnovo.app.PitchDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startCopiesTheModelAndCreatesTheRecognitionParts() throws Exception {
        ATZApplication app = (ATZApplication) RuntimeEnvironment.getApplication();
        File model = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "model.bin");
        try (InputStream raw = app.getResources().openRawResource(R.raw.model)) {
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(model.toPath()));
        }
        assertNotNull(ATZApplication.getPianoReger());
        assertNotNull(ATZApplication.getDenoiser());
        PitchDetector detector = ATZApplication.getPitchDetector();
        // the detector was reset to pitch 60: a result names it as the target
        detector.AddAudio(Audio.floats(Audio.tone(261.63, 0.5, 4096)), 16000);
        assertEquals(60, detector.GetFrequencyResult().getDesiredPitch());
    }
}
