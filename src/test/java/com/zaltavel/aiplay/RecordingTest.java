/*
 * Checks the recording service end to end through the Host helper: starting and stopping a record,
 * the foreground notification, and the frames sent to Dart in each mode. The helpers mode() and
 * record() are shared with RecognitionTest and ScoreFollowingTest. Practice mode must deliver a
 * numbered run of Base64 chunks whose concatenation parses as whole MPEG-2 layer III frames. Chat
 * mode must deliver a single frame holding the raw PCM exactly as the microphone served it. A
 * failing AudioRecord or an unbound service gives empty or false answers instead of a record.
 */
package com.zaltavel.aiplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.util.Base64;

import com.zaltavel.aiplay.recorder.audio.Mp3Recorder;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowService;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    /**
     * Builds the startRecord argument map; playingAudio is false in every test here.
     */
    static Map<String, Object> mode(int recordMode) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("recordMode", recordMode);
        arguments.put("playingAudio", false);
        return arguments;
    }

    /** Records for the given time in the given mode and gives the record id once onRecordStop came. */
    static String record(Host host, int recordMode, long millis) throws InterruptedException {
        // startRecord answers the new record id, and an empty string when no recording could
        // start.
        String recordId = (String) host.call("startRecord", mode(recordMode));
        assertFalse(recordId.isEmpty());
        Thread.sleep(millis);
        assertEquals(true, host.call("stopRecord"));
        // Matches on the record id, so only this record's stop ends the wait.
        host.await("onRecordStop", call -> recordId.equals(((Map<?, ?>) call.arguments).get("recordId")));
        return recordId;
    }

    @Test
    public void practiceRecordingSendsItsMp3FramesThenStops() throws Exception {
        Audio microphone = new Audio(440).install();
        Host host = new Host(true);
        String recordId = (String) host.call("startRecord", mode(Mp3Recorder.RECORDMODE_PRACTICE));
        assertEquals(recordId, host.calls("onRecordStart").get(0).arguments);
        // A second start while a record runs is refused with an empty id.
        assertEquals("", host.call("startRecord", mode(Mp3Recorder.RECORDMODE_PRACTICE)));

        // The shadow of the bound service records the foreground notification and whether
        // foreground was stopped.
        ShadowService service = shadowOf(host.service.get());
        Notification notification = service.getLastForegroundNotification();
        assertEquals("AiPlay", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("正在录音", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());

        Thread.sleep(1500);
        assertEquals(true, host.call("stopRecord"));
        host.await("onRecordStop", call -> recordId.equals(((Map<?, ?>) call.arguments).get("recordId")));
        assertTrue(service.isForegroundStopped());

        List<MethodCall> frames = host.calls("onFrameRecord");
        assertFalse(frames.isEmpty());
        // onRecordStop is the last call toward Dart, after every frame.
        assertEquals("onRecordStop", host.toDart.get(host.toDart.size() - 1).method);
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        for (int i = 0; i < frames.size(); i++) {
            Map<?, ?> frame = (Map<?, ?>) frames.get(i).arguments;
            assertEquals(recordId, frame.get("recordId"));
            assertEquals(i, frame.get("indexInSeq"));
            // Only the final chunk is flagged isLast.
            assertEquals(i == frames.size() - 1, frame.get("isLast"));
            byte[] bytes = Base64.decode((String) frame.get("mp3b64"), Base64.NO_WRAP);
            // encodeSize must equal the decoded byte count of each chunk.
            assertEquals(frame.get("encodeSize"), bytes.length);
            mp3.write(bytes);
        }
        // whole MPEG-2 layer III frames at 16 kHz, 576 samples each, covering all that was recorded
        assertTrue(mpegFrames(mp3.toByteArray()) * 576L >= microphone.samplesServed());
    }

    /** The number of MPEG-2 layer III frames that fill the bytes exactly; fails on anything else. */
    static int mpegFrames(byte[] mp3) {
        // MPEG-2 layer III bitrates in kbps, indexed by the header's 4-bit bitrate field; index 15
        // has no entry and throws.
        int[] kbps = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        // MPEG-2 sample rates indexed by the 2-bit rate field; index 3 has no entry and throws.
        int[] rates = {22050, 24000, 16000};
        int frames = 0;
        int at = 0;
        while (at < mp3.length) {
            // Reads the 4-byte header big-endian; a header cut short at the end throws
            // ArrayIndexOutOfBoundsException.
            int header = ((mp3[at] & 0xFF) << 24) | ((mp3[at + 1] & 0xFF) << 16) | ((mp3[at + 2] & 0xFF) << 8) | (mp3[at + 3] & 0xFF);
            // The top 16 bits hold the 11-bit sync, version MPEG-2 and layer III; the mask clears
            // the protection bit, so frames with or without CRC both pass.
            assertEquals("MPEG-2 layer III frame at " + at, 0xFFF2, header >>> 16 & 0xFFFE);
            // Frame length is 72000 × kbps / rate plus the padding bit; for example, 32 kbps at
            // 16000 Hz gives 72000 × 32 / 16000 = 144 bytes, or 145 when padded.
            at += 72000 * kbps[header >>> 12 & 0xF] / rates[header >>> 10 & 0x3] + (header >>> 9 & 1);
            frames++;
        }
        // The last frame must end exactly at the end of the bytes, with no trailing data.
        assertEquals(mp3.length, at);
        return frames;
    }

    @Test
    public void chatRecordingSendsEveryPcmByteAsOneFrame() throws Exception {
        Audio microphone = new Audio(440).install();
        Host host = new Host(true);
        String recordId = record(host, Mp3Recorder.RECORDMODE_CHAT, 1000);

        List<MethodCall> frames = host.calls("onFrameRecord");
        assertEquals(1, frames.size());
        Map<?, ?> frame = (Map<?, ?>) frames.get(0).arguments;
        assertEquals(recordId, frame.get("recordId"));
        assertEquals(9999f, frame.get("duration"));
        assertEquals(true, frame.get("isLast"));
        byte[] pcm = Base64.decode((String) frame.get("mp3b64"), Base64.NO_WRAP);
        // The chunk must hold every byte the microphone served, in order and unencoded.
        assertArrayEquals(microphone.served.toByteArray(), pcm);
        assertEquals(pcm.length, frame.get("encodeSize"));
    }

    @Test
    public void anAudioRecordThatDoesNotInitialiseSendsAnError() throws Exception {
        int rate = AppConstants.RECORDING_SAMPLERATE;
        Host host;
        // a rate that AudioRecord refuses, taken by the recorder when the service is created
        AppConstants.RECORDING_SAMPLERATE = 1000;
        try {
            host = new Host(true);
        } finally {
            // Restored in finally, so later tests see the normal rate even if building the Host
            // throws.
            AppConstants.RECORDING_SAMPLERATE = rate;
        }
        // The Host is built, but starting answers empty and an onRecordError call follows.
        assertEquals("", host.call("startRecord", mode(Mp3Recorder.RECORDMODE_PRACTICE)));
        host.await("onRecordError", call -> true);
    }

    @Test
    public void beforeTheServiceIsBoundStartAndStopAnswerEmptyAndFalse() {
        // With false, the Host leaves the recording service unbound.
        Host host = new Host(false);
        assertEquals("", host.call("startRecord", mode(Mp3Recorder.RECORDMODE_PRACTICE)));
        assertEquals(false, host.call("stopRecord"));
    }
}
