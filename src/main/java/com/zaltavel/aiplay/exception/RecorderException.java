/*
 * Exception whose getType returns RECORDER_EXCEPTION, type code 2.
 */
package com.zaltavel.aiplay.exception;

public class RecorderException extends AppException {
    @Override
    public int getType() {
        return RecorderException.RECORDER_EXCEPTION;
    }
}
