/*
 * Holds what PianoReger.AddAudio returns: a list of PianoFrame objects, a status byte and a
 * message. The list is stored by reference, so edits made through getFrames change this object's
 * contents, although the final fields themselves are never reassigned.
 */
package com.obnovo.app;

import java.util.ArrayList;

public final class ResultSeg {

    final ArrayList<PianoFrame> mFrames;
    final byte  mStatus;
    final String  mMessage;

    public ResultSeg(
            ArrayList<PianoFrame> frames,
            byte  status,
            String  message) {
        this.mFrames = frames;
        this.mStatus = status;
        this.mMessage = message;
    }

    public ArrayList<PianoFrame> getFrames() {
        return mFrames;
    }

    public byte  getStatus() {
        return mStatus;
    }

    public String  getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "ResultSeg{" +
                "mFrames=" + mFrames +
                "," + "mStatus=" + mStatus +
                "," + "mMessage=" + mMessage +
                "}";
    }

}
