package com.obnovo.app.standin;

import com.obnovo.app.IRCompleteCallbackFunc;
import com.obnovo.app.IRErrorCallbackFunc;
import com.obnovo.app.IRKeyBoardCallbackFunc;
import com.obnovo.app.IRMissedCallbackFunc;
import com.obnovo.app.IRPressedCallbackFunc;
import com.obnovo.app.IRRemindInfoCallbackFunc;
import com.obnovo.app.IRResetNoteColorCallbackFunc;
import com.obnovo.app.IRWaitingCallbackFunc;
import com.obnovo.app.InstantResponser;
import com.obnovo.app.NoteInfo;
import com.obnovo.app.RemindInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the native SDK's score follower (returned by InstantResponser.CreateResponser
 * through the stand-in libatzmobilesdk). CreateResponser's arguments are taken as the app passes
 * them: the score file, the hand, the first and last region; strict and skipDup are not used.
 * Init's first argument is the lowest confidence that counts as a press. The notes are awaited one
 * at a time, in order; a key counts when it is newly pressed, that is absent from the frame before.
 */
public class StandInResponser extends InstantResponser {
    private final List<NoteInfo> notes;
    private int position = 0;
    private float minConfidence = 0;
    private Set<Integer> held = new HashSet<>();
    private final Set<Integer> wrongHeld = new HashSet<>();
    private IRErrorCallbackFunc errorFunc;
    private IRWaitingCallbackFunc waitingFunc;
    private IRPressedCallbackFunc pressedFunc;
    private IRMissedCallbackFunc missedFunc;
    private IRCompleteCallbackFunc completeFunc;
    private IRKeyBoardCallbackFunc keyBoardFunc;
    private IRResetNoteColorCallbackFunc resetNoteColorFunc;
    private IRRemindInfoCallbackFunc remindInfoFunc;

    public StandInResponser(String jsonPath, int hand, int regionStart, int regionEnd, boolean strict, boolean skipDup) {
        notes = Score.read(jsonPath, hand, regionStart, regionEnd);
    }

    @Override
    public synchronized boolean Init(float minConfidence, float delaySeconds, float rightThreshold,
                                     float volumeThreshold, float pianoVolumeThreshold) {
        this.minConfidence = minConfidence;
        if (keyBoardFunc != null) {
            keyBoardFunc.runKeyboardCbFunc(true);
        }
        announce();
        return true;
    }

    /** The awaited note as waiting, or complete after the last one. */
    private void announce() {
        if (position < notes.size()) {
            ArrayList<NoteInfo> waiting = new ArrayList<>();
            waiting.add(notes.get(position));
            if (waitingFunc != null) {
                waitingFunc.runWaitingCbFunc(waiting);
            }
        } else if (completeFunc != null) {
            completeFunc.runCompleteCbFunc();
        }
    }

    @Override
    public synchronized boolean AddNotes(ArrayList<Integer> pitches, ArrayList<Float> confidences, int frameNo) {
        Set<Integer> pressed = new LinkedHashSet<>();
        for (int i = 0; i < pitches.size(); i++) {
            if (confidences.get(i) >= minConfidence) {
                pressed.add(pitches.get(i));
            }
        }
        for (Integer pitch : held) {
            if (!pressed.contains(pitch) && wrongHeld.remove(pitch) && pressedFunc != null) {
                pressedFunc.runPressedCbFunc(new NoteInfo(-2, pitch, -1, -1, 0));
            }
        }
        for (Integer pitch : pressed) {
            if (!held.contains(pitch) && position < notes.size()) {
                press(pitch);
            }
        }
        held = pressed;
        return true;
    }

    private void press(int pitch) {
        NoteInfo awaited = notes.get(position);
        if (pitch == awaited.getPitch()) {
            if (pressedFunc != null) {
                pressedFunc.runPressedCbFunc(awaited);
            }
            position++;
            announce();
            return;
        }
        wrongHeld.add(pitch);
        if (pressedFunc != null) {
            pressedFunc.runPressedCbFunc(new NoteInfo(-1, pitch, -1, -1, 0));
        }
        if (errorFunc != null) {
            // extra: the pitch that was played instead
            ArrayList<NoteInfo> error = new ArrayList<>();
            error.add(new NoteInfo(awaited.getNoteId(), awaited.getPitch(), awaited.getHand(), awaited.getRegionId(), pitch));
            errorFunc.runErrorCbFunc(error);
        }
        if (remindInfoFunc != null) {
            remindInfoFunc.runRemindInfoCbFunc(new RemindInfo(0, Score.name(awaited.getPitch())));
        }
    }

    @Override
    public synchronized void Skip() {
        if (position >= notes.size()) {
            return;
        }
        NoteInfo awaited = notes.get(position);
        if (missedFunc != null) {
            missedFunc.runMissedCbFunc(awaited);
        }
        if (resetNoteColorFunc != null) {
            resetNoteColorFunc.runResetNoteColorCbFunc(awaited);
        }
        position++;
        announce();
    }

    @Override
    public void ClearWaiting() {
        throw new UnsupportedOperationException("not called by the app");
    }

    @Override
    public synchronized boolean RegisterErrorCallbackFunc(IRErrorCallbackFunc func) {
        errorFunc = func;
        return true;
    }

    @Override
    public synchronized boolean RegisterWaitingCallbackFunc(IRWaitingCallbackFunc func) {
        waitingFunc = func;
        return true;
    }

    @Override
    public synchronized boolean RegisterPressesCallbackFunc(IRPressedCallbackFunc func) {
        pressedFunc = func;
        return true;
    }

    @Override
    public synchronized boolean RegisterMissedCallbackFunc(IRMissedCallbackFunc func) {
        missedFunc = func;
        return true;
    }

    @Override
    public synchronized boolean RegisterCompleteCallbackFunc(IRCompleteCallbackFunc func) {
        completeFunc = func;
        return true;
    }

    @Override
    public synchronized boolean RegisterKeyBoardCallbackFunc(IRKeyBoardCallbackFunc func) {
        keyBoardFunc = func;
        return true;
    }

    @Override
    public synchronized boolean RegisterResetNoteColorCallbackFunc(IRResetNoteColorCallbackFunc func) {
        resetNoteColorFunc = func;
        return true;
    }

    @Override
    public synchronized boolean RegisterRemindInfoCallbackFunc(IRRemindInfoCallbackFunc func) {
        remindInfoFunc = func;
        return true;
    }
}
