/*
 * Callback taking a VarificationResult, which PianoReger.CreateReger accepts.
 */
package com.obnovo.app;

public abstract class VarificationCallbackFunc {

    public abstract boolean runVarificationCallback(VarificationResult arg);

}
