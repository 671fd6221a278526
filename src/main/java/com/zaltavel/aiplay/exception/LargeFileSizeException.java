/*
 * Exception whose getType returns LARGESIZE_EXCEPTION, type code 5.
 */
package com.zaltavel.aiplay.exception;

public class LargeFileSizeException extends AppException {
    @Override
    public int getType() {
        return LARGESIZE_EXCEPTION;
    }
}
