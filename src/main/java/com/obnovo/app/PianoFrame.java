/*
 * Pairs a frame number with a list of PianoNote objects. The list reference is stored as given, so
 * changes made through getNotes show in this object and in its toString.
 */
package com.obnovo.app;

import java.util.ArrayList;

public final class PianoFrame {

    final ArrayList<PianoNote> mNotes;
    final int  mFrameNum;

    public PianoFrame(
            ArrayList<PianoNote> notes,
            int  frameNum) {
        this.mNotes = notes;
        this.mFrameNum = frameNum;
    }

    public ArrayList<PianoNote> getNotes() {
        return mNotes;
    }

    public int  getFrameNum() {
        return mFrameNum;
    }

    @Override
    public String toString() {
        return "PianoFrame{" +
                "mNotes=" + mNotes +
                "," + "mFrameNum=" + mFrameNum +
                "}";
    }

}
