/*
 * Tests SubmitVideo and SequenceProcessor against the Backend server, with the test class itself
 * as the callback for both. Each callback appends to its own synchronized list, and next() waits
 * for and removes the head of a list, so tests read answers in arrival order even though they come
 * from other threads. The callbacks list keeps the order of submit events, and the @After check
 * fails a test in which progress or a stop came before the first start. Videos are sized files
 * with metadata registered in ShadowMediaMetadataRetriever, so the local checks on duration, size
 * and readability are reached without real media.
 */
package com.zaltavel.aiplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;

import com.zaltavel.aiplay.exception.AppException;
import com.zaltavel.aiplay.exception.LargeFileSizeException;
import com.zaltavel.aiplay.exception.MediaException;
import com.zaltavel.aiplay.exception.NetworkException;
import com.zaltavel.aiplay.exception.SmallDurationException;
import com.zaltavel.aiplay.recorder.video.SubmitVideo;
import com.zaltavel.aiplay.recorder.video.SubmitVideoContract;
import com.zaltavel.aiplay.sequence.SequenceContract;
import com.zaltavel.aiplay.sequence.SequenceProcessor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Submitting a video to the replacement server, and the history of what was submitted. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest implements SubmitVideoContract.SubmitVideoCallback, SequenceContract.SequenceCallback {
    /**
     * Sequence ids reported by onSubmitStarted; stopped below holds those from onSubmitStoped.
     */
    private final List<String> started = Collections.synchronizedList(new ArrayList<>());
    private final List<String> stopped = Collections.synchronizedList(new ArrayList<>());
    private final List<AppException> errors = Collections.synchronizedList(new ArrayList<>());
    private final List<Integer> progress = Collections.synchronizedList(new ArrayList<>());
    /**
     * SequenceCallback answers in arrival order: JSONObject replies, Boolean delete results, or
     * null.
     */
    private final List<Object> replies = Collections.synchronizedList(new ArrayList<>());
    /** The names of the submit callbacks, in the order they came. */
    private final List<String> callbacks = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        // Called before each test for its effect; the returned server isn't kept.
        Backend.server();
    }

    /** Every upload that started said so before its progress and its end. */
    @After
    public void theStartCameFirst() {
        // Events before the first "started"; when none started, indexOf gives -1 and max(0, -1)
        // gives the empty sublist 0 to 0, so the check passes.
        List<String> beforeStart = callbacks.subList(0, Math.max(0, callbacks.indexOf("started")));
        assertFalse(beforeStart.contains("progress") || beforeStart.contains("stopped"));
    }

    private void signIn(String userId) {
        UserInfo user = new UserInfo();
        user.setUserId(userId);
        // Replaces the application's current user with one holding only this id.
        ATZApplication.getATZApplication().setUserInfo(user);
    }

    /** A file of the given size whose media metadata gives the given duration. */
    private String video(String name, long size, String durationMs) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // Writes a short text, then setLength pads or cuts the file to exactly size bytes, so
            // its size is real while its content isn't media.
            out.write("not really a video".getBytes());
            out.setLength(size);
        }
        // Robolectric's retriever answers these values for this path: the duration in milliseconds
        // and a 1280×720 frame.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        return file.getPath();
    }

    private void submit(String file) {
        SubmitVideo submitVideo = new SubmitVideo();
        submitVideo.setSubmitVideoCallback(this);
        submitVideo.submitFile(file);
    }

    /** Waits for the next answer in the list, and takes it. */
    private static <T> T next(List<T> answers) throws InterruptedException {
        Host.until(() -> !answers.isEmpty());
        // remove(0) takes the oldest answer, so the next wait sees the one after it.
        return answers.remove(0);
    }

    @Test
    public void aVideoIsUploadedWithItsProgress() throws Exception {
        signIn("wx-upload");
        submit(video("good.mp4", 200_000, "6000"));
        // The same sequence id is reported when the upload starts and when it stops.
        assertEquals(next(started), next(stopped));
        // The last progress reported is 100 percent.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void localChecksAndARefusingServer() throws Exception {
        signIn("wx-checks");
        // A duration of 4500 ms is refused as too short, while 6000 ms passes the same check.
        submit(video("short.mp4", 200_000, "4500"));
        assertTrue(next(errors) instanceof SmallDurationException);
        // 100,000,001 bytes is refused as too large, while 200,000 passes.
        submit(video("large.mp4", 100_000_001L, "6000"));
        assertTrue(next(errors) instanceof LargeFileSizeException);
        // A path with no file gives a MediaException.
        submit(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.mp4").getPath());
        assertTrue(next(errors) instanceof MediaException);
        // None of the three locally refused files reached the start.
        assertTrue(started.isEmpty());

        // the server refuses an upload without a user
        signIn("");
        submit(video("good.mp4", 200_000, "6000"));
        assertTrue(next(errors) instanceof NetworkException);
        // The upload the server refuses never reports a stop.
        assertTrue(stopped.isEmpty());
    }

    @Test
    public void theHistoryListsReportsAndDeletes() throws Exception {
        signIn("wx-history");
        // The server reports back this 95500 ms and 240000 bytes as duration 95.5 (95500 / 1000)
        // and size 240000.
        submit(video("good.mp4", 240_000, "95500"));
        String sequenceId = next(stopped);
        SequenceProcessor history = new SequenceProcessor(this);

        history.getSequences("wx-history");
        JSONObject list = (JSONObject) next(replies);
        assertEquals("SUCC", list.getString("message"));
        JSONArray sequences = list.getJSONArray("sequences");
        assertEquals(1, sequences.length());
        // The listed sequence is the one just uploaded.
        assertEquals(sequenceId, sequences.getJSONObject(0).getString("sequence_id"));

        history.getSequenceInfo("wx-history", sequenceId);
        JSONObject info = (JSONObject) next(replies);
        assertEquals(0, info.getInt("code"));
        assertEquals(sequenceId, info.getString("sequence_id"));
        assertEquals("95.5 240000 1280 720", info.getString("duration") + " " + info.getString("size") + " "
                + info.getString("width") + " " + info.getString("height"));
        // with no user the server refuses every attempt: one null answer, once polling is over
        history.getSequenceInfo(null, sequenceId);
        assertEquals(null, next(replies));
        // Waits a second to show that no further answer follows the null.
        Thread.sleep(1000);
        assertTrue(replies.isEmpty());

        history.deleteSequence("wx-history", sequenceId);
        assertEquals(true, next(replies));
        history.deleteSequence("wx-history", sequenceId);
        // Deleting the same id a second time answers false.
        assertEquals(false, next(replies));
    }

    @Override
    public void onSubmitProgress(int percent) {
        callbacks.add("progress");
        progress.add(percent);
    }

    @Override
    public void onSubmitStarted(String sequenceId) {
        callbacks.add("started");
        started.add(sequenceId);
    }

    @Override
    public void onSubmitStoped(String sequenceId) {
        callbacks.add("stopped");
        stopped.add(sequenceId);
    }

    @Override
    public void onSubmitVideoError(AppException error) {
        callbacks.add("error");
        errors.add(error);
    }

    @Override
    public void onDeleteReturn(boolean isSucc) {
        // Boxed into the shared replies list next to the JSON answers, so callers cast what next()
        // returns.
        replies.add(isSucc);
    }

    @Override
    public void onGetInfoReturn(JSONObject jsonObject) {
        replies.add(jsonObject);
    }

    @Override
    public void onGetSequencesReturn(JSONObject jsonObject) {
        replies.add(jsonObject);
    }
}
