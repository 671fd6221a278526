/*
 * Immutable lowest and highest pitch codes of a score, returned by OnlineAligner.GetMinMaxPitches.
 */
package com.obnovo.app;

/**
 * 谱子中最低音与最高音bean类
 */
public final class MinMaxPitch {
    /**
     * 谱子中最低音音符编码
     */
    final int mMinPitch;

    /**
     * 谱子中最高音音符编码
     */
    final int mMaxPitch;

    /**
     * The constructor does not check the order of the two values, so a minPitch above maxPitch is
     * kept as passed.
     */
    public MinMaxPitch(
        int minPitch,
        int maxPitch) {
        this.mMinPitch = minPitch;
        this.mMaxPitch = maxPitch;
    }

    /**
     * 谱子中最低音音符编码
     */
    public int getMinPitch() {
        return mMinPitch;
    }

    /**
     * 谱子中最高音音符编码
     */
    public int getMaxPitch() {
        return mMaxPitch;
    }

    @Override
    public String toString() {
        // Prints, for example, MinMaxPitch{mMinPitch=48,mMaxPitch=72}.
        return "MinMaxPitch{" +
            "mMinPitch=" + mMinPitch +
            "," + "mMaxPitch=" + mMaxPitch +
        "}";
    }

}
