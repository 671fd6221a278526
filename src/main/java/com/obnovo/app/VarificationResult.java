/*
 * Immutable record of a byte code, a message and a source string, handed to
 * VarificationCallbackFunc. The callback in ATZApplication logs its toString output, which prints
 * all three fields.
 */
package com.obnovo.app;

public final class VarificationResult {

    final byte  mCode;
    final String  mMessage;
    final String  mSource;

    public VarificationResult(
            byte  code,
            String  message,
            String  source) {
        this.mCode = code;
        this.mMessage = message;
        this.mSource = source;
    }

    public byte  getCode() {
        return mCode;
    }

    public String  getMessage() {
        return mMessage;
    }

    public String  getSource() {
        return mSource;
    }

    @Override
    public String toString() {
        return "VarificationResult{" +
                "mCode=" + mCode +
                "," + "mMessage=" + mMessage +
                "," + "mSource=" + mSource +
                "}";
    }

}
