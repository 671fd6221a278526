/*
 * Exercises score following (startfollow) and score alignment (startAlign) against a six-note
 * score written to the cache directory. Input comes both from a microphone tone and from MIDI
 * notes sent through sendMidiNotes. playTone installs a tone, records in follow-sheet-music mode
 * until a given call toward Dart carries the expected value, then stops. sent reads one argument
 * from every call of a method, so each assertion sees the whole history in order; that is why the
 * expected lists grow as a test goes on. After stopfollow or stopAlign, MIDI notes fall back to
 * plain analysisNotePressed.
 */
package com.zaltavel.aiplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.zaltavel.aiplay.recorder.audio.Mp3Recorder;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScoreFollowingTest {

    /** Hand 0 in regions 0 to 2 keeps the notes 0 (A4), 2 (C4), 3 (D4) and 5 (F4). */
    static String scoreFile() throws Exception {
        // Each entry's index in the array is its note id; note 1 is dropped for its hand 1 and
        // note 4 for its region 5.
        File score = new File(RuntimeEnvironment.getApplication().getCacheDir(), "score.json");
        Files.write(score.toPath(), ("[{\"pitch\": 69, \"hand\": 0, \"region\": 0}, {\"pitch\": 72, \"hand\": 1, \"region\": 0},"
                + " {\"pitch\": 60, \"hand\": 0, \"region\": 1}, {\"pitch\": 62, \"hand\": 0, \"region\": 1},"
                + " {\"pitch\": 64, \"hand\": 0, \"region\": 5}, {\"pitch\": 65, \"hand\": 0, \"region\": 2}]").getBytes(StandardCharsets.UTF_8));
        return score.getPath();
    }

    static ArrayList<Integer> notes(Integer... pitches) {
        // Wraps the pitches in an ArrayList, the form passed as the notes argument.
        return new ArrayList<>(Arrays.asList(pitches));
    }

    /** The value of key in each call of method toward Dart, in order. */
    static List<Object> sent(Host host, String method, String key) {
        List<Object> values = new ArrayList<>();
        for (MethodCall call : host.calls(method)) {
            // Every call of the method must carry a map as its arguments, or the cast throws.
            values.add(((Map<?, ?>) call.arguments).get(key));
        }
        return values;
    }

    static void playTone(Host host, double frequency, String method, String key, Object value) throws Exception {
        new Audio(frequency).install();
        host.call("startRecord", RecordingTest.mode(Mp3Recorder.RECORDMODE_FOLLOWSHEETMUSIC));
        // Waits for the expected call, so the tone has been matched before recording stops.
        host.await(method, call -> value.equals(((Map<?, ?>) call.arguments).get(key)));
        host.call("stopRecord");
        // the read under way when recording stopped still reaches the recognizer
        Thread.sleep(500);
    }

    @Test
    public void followingAScoreByAudioAndMidi() throws Exception {
        Host host = new Host(true);
        // a call that lacks its hand fails, and leaves the recognition callback free to follow
        assertThrows(NullPointerException.class, () -> host.call("startfollow", "json_path", scoreFile(), "strict", true));
        host.call("startfollow", "json_path", scoreFile(), "hand", 0, "region_start", 0, "region_end", 2,
                "strict", true, "skipDup", false);
        // Starting sends a single keyBoardToggle with true and marks the first kept note, id 0, as
        // awaited.
        assertEquals(Arrays.asList(true), sent(host, "keyBoardToggle", "flag"));
        assertEquals(Arrays.asList(0), sent(host, "followNoteWaitingOn", "noteId"));

        playTone(host, 440, "followNoteWaitingOff", "noteId", 0);
        // The A4 tone satisfies note 0, so note 2 (C4) is awaited next.
        assertEquals(Arrays.asList(0, 2), sent(host, "followNoteWaitingOn", "noteId"));
        host.await("newKeyPress", call -> true);
        // While following, recognized notes go to the follower and not to analysisNotePressed.
        assertTrue(host.calls("analysisNotePressed").isEmpty());

        // a wrong key: pressed on (id -1), an error for the awaited C4 and its name spoken; let go: off (id -2)
        host.call("sendMidiNotes", "notes", notes(61), "frameNo", 10);
        assertEquals(Arrays.asList(61), sent(host, "followNoteErrPressOn", "pitch"));
        assertEquals(Arrays.asList(2), sent(host, "followNoteError", "noteId"));
        assertEquals(Arrays.asList(61), sent(host, "followNoteError", "extra"));
        assertEquals(Arrays.asList("C4"), sent(host, "sayTTS", "msg"));
        host.call("sendMidiNotes", "notes", notes(), "frameNo", 11);
        assertEquals(Arrays.asList(61), sent(host, "followNoteErrPressOff", "pitch"));

        host.call("sendMidiNotes", "notes", notes(60), "frameNo", 12);
        // Pressing the awaited C4 clears the wait on note 2.
        assertEquals(Arrays.asList(0, 2), sent(host, "followNoteWaitingOff", "noteId"));
        // Skipping the awaited note 3 reports it missed and reset; by the next assertion, notes 3
        // and then 5 have been awaited.
        host.call("skipNote");
        assertEquals(Arrays.asList(3), sent(host, "followNoteMiss", "noteId"));
        assertEquals(Arrays.asList(3), sent(host, "followNoteReset", "noteId"));
        assertEquals(Arrays.asList(0, 2, 3, 5), sent(host, "followNoteWaitingOn", "noteId"));
        host.call("sendMidiNotes", "notes", notes(65), "frameNo", 13);
        // F4 is the last kept note, so pressing it completes the follow exactly once.
        assertEquals(1, host.calls("followComplete").size());

        // stopped: notes go to plain analysis
        host.call("stopfollow");
        host.call("sendMidiNotes", "notes", notes(67), "frameNo", 14);
        // The frame number passes through to analysis unchanged.
        assertEquals(Arrays.asList(67), sent(host, "analysisNotePressed", "pitch"));
        assertEquals(Arrays.asList(14), sent(host, "analysisNotePressed", "frameNo"));
    }

    @Test
    public void aligningToAScoreByAudioAndMidi() throws Exception {
        Host host = new Host(true);
        // a score that can't be read fails, and leaves the recognition callback free to align
        assertThrows(IllegalArgumentException.class, () -> host.call("startAlign", "json_path", "missing.json", "hand", 0,
                "region_start", 0, "region_end", 2, "visible_start", 0, "visible_end", -1, "mode", 1, "skip_dup", false));
        host.call("startAlign", "json_path", scoreFile(), "hand", 0, "region_start", 0, "region_end", 2,
                "visible_start", 0, "visible_end", -1, "mode", 1, "skip_dup", false);

        // In align mode the A4 tone scrolls to note 0 in region 0.
        playTone(host, 440, "scrollMeasure", "noteId", 0);
        assertTrue(host.calls("analysisNotePressed").isEmpty());

        host.call("sendMidiNotes", "notes", notes(62), "frameNo", 10);
        // D4 jumps to note 3, in region 1, leaving note 2 unplayed.
        assertEquals(Arrays.asList(0, 3), sent(host, "scrollMeasure", "noteId"));
        assertEquals(Arrays.asList(0, 1), sent(host, "scrollMeasure", "regionId"));

        // F4 stands in region 2: outside the preferred regions 0 to 1 it is not matched
        host.call("setPreferRange", "visibleStart", 0, "visibleEnd", 1);
        host.call("sendMidiNotes", "notes", notes(65), "frameNo", 11);
        // Still two scrollMeasure calls, so that F4 wasn't matched.
        assertEquals(2, host.calls("scrollMeasure").size());
        host.call("setPreferRange", "visibleStart", 2, "visibleEnd", 2);
        // With region 2 preferred, F4 matches note 5 and the alignment completes.
        host.call("sendMidiNotes", "notes", notes(65), "frameNo", 12);
        assertEquals(Arrays.asList(0, 3, 5), sent(host, "scrollMeasure", "noteId"));
        assertEquals(1, host.calls("followComplete").size());

        host.call("stopAlign");
        // An empty note list after stopAlign reaches analysis as pitch -1.
        host.call("sendMidiNotes", "notes", notes(), "frameNo", 13);
        assertEquals(Arrays.asList(-1), sent(host, "analysisNotePressed", "pitch"));
    }
}
