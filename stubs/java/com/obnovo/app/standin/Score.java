package com.obnovo.app.standin;

import com.obnovo.app.NoteInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the native recognition SDK: the score file that the follower and the
 * aligner read, a JSON list of notes such as {"pitch": 60, "hand": 0, "region": 2}. A note's id
 * is its index in the list.
 */
final class Score {
    private static final String[] NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

    private Score() {}

    /** The notes of hand whose region lies in regionStart..regionEnd, in the file's order. */
    static List<NoteInfo> read(String path, int hand, int regionStart, int regionEnd) {
        try {
            JSONArray notes = new JSONArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            List<NoteInfo> kept = new ArrayList<>();
            for (int id = 0; id < notes.length(); id++) {
                JSONObject note = notes.getJSONObject(id);
                int region = note.getInt("region");
                if (note.getInt("hand") == hand && region >= regionStart && region <= regionEnd) {
                    kept.add(new NoteInfo(id, note.getInt("pitch"), hand, region, 0));
                }
            }
            return kept;
        } catch (IOException | JSONException e) {
            throw new IllegalArgumentException("unreadable score file " + path, e);
        }
    }

    /** The note's name, such as C4 for 60. */
    static String name(int pitch) {
        return NAMES[pitch % 12] + (pitch / 12 - 1);
    }
}
