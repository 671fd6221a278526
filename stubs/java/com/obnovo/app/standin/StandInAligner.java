package com.obnovo.app.standin;

import com.obnovo.app.IRCompleteCallbackFunc;
import com.obnovo.app.IRRemindInfoCallbackFunc;
import com.obnovo.app.MatchPos;
import com.obnovo.app.MinMaxPitch;
import com.obnovo.app.NoteInfo;
import com.obnovo.app.OnlineAligner;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native SDK's online aligner (returned by OnlineAligner.CreateAligner through the
 * stand-in libatzmobilesdk). CreateAligner's arguments are taken as the app passes them: the score
 * file, the hand, the first and last region; coverScale and skipDup are not used. SetPreferRange
 * takes the first and last visible region. Each call matches the nearest note after the last match
 * whose pitch was played, inside the preferred regions when they are set.
 */
public class StandInAligner extends OnlineAligner {
    private final List<NoteInfo> notes;
    private int lastMatch = -1;
    private boolean ranged = false;
    private int rangeStart;
    private int rangeEnd;
    private IRCompleteCallbackFunc completeFunc;

    public StandInAligner(String jsonPath, int hand, int regionStart, int regionEnd, float coverScale, boolean skipDup) {
        notes = Score.read(jsonPath, hand, regionStart, regionEnd);
    }

    @Override
    public synchronized void SetPreferRange(int firstRegion, int lastRegion) {
        ranged = true;
        rangeStart = firstRegion;
        rangeEnd = lastRegion;
    }

    @Override
    public synchronized MatchPos AddNoteAndGetMatchResult(ArrayList<Integer> pitches, ArrayList<Float> confidences, int frameNo) {
        for (int i = lastMatch + 1; i < notes.size(); i++) {
            NoteInfo note = notes.get(i);
            boolean visible = !ranged || (note.getRegionId() >= rangeStart && note.getRegionId() <= rangeEnd);
            if (visible && pitches.contains(note.getPitch())) {
                lastMatch = i;
                if (i == notes.size() - 1 && completeFunc != null) {
                    completeFunc.runCompleteCbFunc();
                }
                return new MatchPos(note.getNoteId(), note.getRegionId());
            }
        }
        return new MatchPos(-1, -1);
    }

    @Override
    public synchronized boolean RegisterCompleteCallbackFunc(IRCompleteCallbackFunc func) {
        completeFunc = func;
        return true;
    }

    @Override
    public boolean RegisterRemindInfoCallbackFunc(IRRemindInfoCallbackFunc func) {
        return true;
    }

    @Override
    public MinMaxPitch GetMinMaxPitches() {
        throw new UnsupportedOperationException("not called by the app");
    }
}
