/*
 * Immutable pair of a note id and a region id. OnlineAligner.AddNoteAndGetMatchResult returns it
 * to report where the recorded notes aligned; both ints are stored as given.
 */
package com.obnovo.app;

public final class MatchPos {
    /**
     * 匹配到的音符ID。
     */
    final int mNoteId;

    /**
     * 匹配到的区域ID。
     */
    final int mRegionId;

    public MatchPos(
            int noteId,
            int regionId) {
        this.mNoteId = noteId;
        this.mRegionId = regionId;
    }

    /**
     * 匹配到的音符ID。
     */
    public int getNoteId() {
        return mNoteId;
    }

    /**
     * 匹配到的区域ID。
     */
    public int getRegionId() {
        return mRegionId;
    }

    @Override
    public String toString() {
        // Prints, for example, MatchPos{mNoteId=12,mRegionId=3}.
        return "MatchPos{" +
            "mNoteId=" + mNoteId +
            "," + "mRegionId=" + mRegionId +
        "}";
    }

}
