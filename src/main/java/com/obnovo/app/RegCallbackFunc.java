/*
 * Callback receiving a ResultSeg, registered through PianoReger.RegisterCallbackFunc.
 */
package com.obnovo.app;

public abstract class RegCallbackFunc {

    public abstract boolean runRegCallback(ResultSeg arg);

}
