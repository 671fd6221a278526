/*
 * Immutable pair of a score id and the path of its JSON file; a list of these is what
 * AIer.CreateAIer receives.
 */
package com.obnovo.app;

import androidx.annotation.NonNull;

public final class MusicInfo {
    /**
     * 乐谱文件ID。UTF-8
     */
    @NonNull
    final String mMusicId;

    /**
     * 乐谱文件json路径。UTF-8
     */
    @NonNull
    final String mJsonPath;

    /**
     * Both strings are stored as given, with no validation, trimming or path resolution.
     */
    public MusicInfo(
        @NonNull String musicId,
        @NonNull String jsonPath) {
        this.mMusicId = musicId;
        this.mJsonPath = jsonPath;
    }

    /**
     * 乐谱文件ID。UTF-8
     */
    @NonNull
    public String getMusicId() {
        return mMusicId;
    }

    /**
     * 乐谱文件json路径。UTF-8
     */
    @NonNull
    public String getJsonPath() {
        return mJsonPath;
    }

    @Override
    public String toString() {
        return "MusicInfo{" +
            "mMusicId=" + mMusicId +
            "," + "mJsonPath=" + mJsonPath +
        "}";
    }

}
