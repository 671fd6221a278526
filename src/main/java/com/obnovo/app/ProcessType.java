/*
 * Lists the three modes that PianoReger.Reset hands to native code.
 */
package com.obnovo.app;

public enum ProcessType {
    FOLLOWSHEETMUSIC,
    /** 练习 */
    PRACTICE,
    /** 评分 */
    EVALUATION
}
