/*
 * Immutable result of one AI score generation: the music id, the generated duration and a message,
 * set once in the constructor and read through the getters. It is the argument that
 * AICallbackFunc.runAICallback receives.
 */
package com.obnovo.app;

import androidx.annotation.NonNull;

public final class AIResult {
    /** UTF-8 */
    @NonNull
    final String mMusicId;

    /**
     * 生成的乐谱时长
     */
    final float mDuration;

    /** AI生成返回信息。UTF-8 */
    @NonNull
    final String mMsg;

    public AIResult(
        @NonNull String musicId,
        float duration,
        @NonNull String msg) {
        this.mMusicId = musicId;
        this.mDuration = duration;
        this.mMsg = msg;
    }

    @NonNull
    public String getMusicId() {
        return mMusicId;
    }

    /**
     * 生成的乐谱时长
     */
    public float getDuration() {
        return mDuration;
    }

    /** AI生成返回信息。UTF-8 */
    @NonNull
    public String getMsg() {
        return mMsg;
    }

    @Override
    public String toString() {
        // Fields print in declaration order, for example
        // AIResult{mMusicId=a,mDuration=1.5,mMsg=ok}.
        return "AIResult{" +
            "mMusicId=" + mMusicId +
            "," + "mDuration=" + mDuration +
            "," + "mMsg=" + mMsg +
        "}";
    }

}
