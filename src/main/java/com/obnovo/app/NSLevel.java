package com.obnovo.app;

/**
 * Constants are listed from weakest to strongest suppression.
 */
public enum NSLevel {
    /** Lower suppression level. */
    KLOW,
    /** Moderate suppression level. */
    KMODERATE,
    /** Higher suppression level. */
    KHIGH,
    /** Even higher suppression level. */
    KVERYHIGH;
}
