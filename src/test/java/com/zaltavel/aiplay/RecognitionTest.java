/*
 * Drives the Flutter method channel through the Host helper and checks what the native side sends
 * to Dart when audio is recognised. A tone from the Audio helper is installed as the microphone
 * before the Host is built. A recording in a chosen mode then feeds either the piano recognizer or
 * the pitch detector, and each test awaits the resulting calls toward Dart. In follow-sheet-music
 * and PDT modes, note or pitch messages are sent but no onFrameRecord frames. The last test also
 * covers the SDK version, semitone correction and the answer to an unknown method.
 */
package com.zaltavel.aiplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnovo.app.PitchDetector;
import com.zaltavel.aiplay.recorder.audio.Mp3Recorder;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {

    @Test
    public void pianoAudioReachesDartAsPressedNotes() throws Exception {
        // Installed before the Host is created so that the recording reads this tone; 440 Hz is
        // A4, MIDI pitch 69.
        new Audio(440).install();
        Host host = new Host(true);
        RecordingTest.record(host, Mp3Recorder.RECORDMODE_FOLLOWSHEETMUSIC, 1000);

        MethodCall pressed = host.await("analysisNotePressed", call -> true);
        // The first recognized note carries pitch 69 and frame number 0.
        assertEquals(69, ((Map<?, ?>) pressed.arguments).get("pitch"));
        assertEquals(0, ((Map<?, ?>) pressed.arguments).get("frameNo"));
        host.await("newKeyPress", call -> true);
        // In this mode no audio frames are sent to Dart, only the recognition results.
        assertTrue(host.calls("onFrameRecord").isEmpty());
    }

    @Test
    public void tuningSendsTheDetectedFrequency() throws Exception {
        new Audio(440).install();
        Host host = new Host(true);
        host.call("resetPdtPitch", "lowShift", 2.0, "highShift", 2.0, "threshold", 0.5, "pitch", 69);
        host.call("startRecord", RecordingTest.mode(Mp3Recorder.RECORDMODE_PDT));
        Map<?, ?> result = (Map<?, ?>) host.await("onPdtCallback", call -> true).arguments;
        host.call("stopRecord");
        host.await("onRecordStop", call -> true);

        assertEquals(69, result.get("mDesiredPitch"));
        assertEquals(440f, (Float) result.get("mStandardFrequency"), 0.01f);
        // The detected frequency may be up to 2 Hz off the tone, while the standard frequency for
        // pitch 69 is exact.
        assertEquals(440f, (Float) result.get("mDetectedFrequence"), 2f);
        assertEquals(0f, (Float) result.get("mFreqShiftSemitone"), 0.1f);
        assertTrue((Integer) result.get("mValidSamples") > 0);
        // Ten valid samples are the threshold the detector reports.
        assertEquals(10, result.get("mValidSamplesThreshold"));
        assertTrue(host.calls("onFrameRecord").isEmpty());
    }

    @Test
    public void pitchResultsReachDartAtMostEvery500ms() throws Exception {
        Host host = new Host(true);
        // a PDT recording registers the activity's handler with the detector
        RecordingTest.record(host, Mp3Recorder.RECORDMODE_PDT, 0);
        PitchDetector detector = ATZApplication.getPitchDetector();
        // results at 0, 300, 600, 900 and 1200 ms: the first starts the clock, 600 and 1200 are sent
        for (int i = 0; i < 5; i++) {
            // C4, the pitch the application resets the detector to
            detector.AddAudio(Audio.floats(Audio.tone(261.63, 0.5, 4096)), Audio.RATE);
            Thread.sleep(300);
        }
        assertEquals(2, host.calls("onPdtCallback").size());
    }

    @Test
    public void versionCorrectionAndUnknownMethods() {
        Host host = new Host(true);
        assertEquals("standin-1.0", host.call("getSdkVersion"));
        host.call("correctFreq", "freqShiftSemitone", 1.0);
        // a piano one semitone sharp: its A4 is taken for the A4 a semitone below
        int pitch = ATZApplication.getPianoReger().AddAudio(Audio.floats(Audio.tone(440, 0.5, 4096)), false)
                .getFrames().get(0).getNotes().get(0).getPitch();
        assertEquals(68, pitch);
        // A method the channel doesn't handle answers Host.NOT_IMPLEMENTED rather than throwing.
        assertEquals(Host.NOT_IMPLEMENTED, host.call("noSuchMethod"));
    }
}
