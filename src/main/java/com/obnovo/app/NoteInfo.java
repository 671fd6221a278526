/*
 * Immutable description of one score note: its id, pitch, hand, region id and an extra attribute,
 * all plain ints. Instances reach the app through the InstantResponser and OnlineEvaluator
 * callbacks, either singly or in lists. A note carries the same two ids that MatchPos reports.
 */
package com.obnovo.app;

/**
 * 音符信息bean类
 */
public final class NoteInfo {
    /**
     * 音符在乐谱中的ID编号
     */
    final int mNoteId;

    /**
     * 音符高度
     */
    final int mPitch;

    /**
     * 左右手
     */
    final int mHand;

    /**
     * 音符所在区域ID
     */
    final int mRegionId;

    /**
     * 音符属性
     */
    final int mExtra;

    /**
     * No ranges are enforced; hand and extra keep whatever int codes are passed in.
     */
    public NoteInfo(
            int noteId,
            int pitch,
            int hand,
            int regionId,
            int extra) {
        this.mNoteId = noteId;
        this.mPitch = pitch;
        this.mHand = hand;
        this.mRegionId = regionId;
        this.mExtra = extra;
    }

    /**
     * 音符在乐谱中的ID编号
     */
    public int getNoteId() {
        return mNoteId;
    }

    /**
     * 音符高度
     */
    public int getPitch() {
        return mPitch;
    }

    /**
     * 左右手
     */
    public int getHand() {
        return mHand;
    }

    /**
     * 音符所在区域ID
     */
    public int getRegionId() {
        return mRegionId;
    }

    /**
     * 音符属性
     */
    public int getExtra() {
        return mExtra;
    }

    @Override
    public String toString() {
        return "NoteInfo{" +
            "mNoteId=" + mNoteId +
            "," + "mPitch=" + mPitch +
            "," + "mHand=" + mHand +
            "," + "mRegionId=" + mRegionId +
            "," + "mExtra=" + mExtra +
        "}";
    }
}
