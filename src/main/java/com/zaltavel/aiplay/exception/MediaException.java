/*
 * Exception whose getType returns MEDIA_EXCEPTION, type code 3.
 */
package com.zaltavel.aiplay.exception;

public class MediaException extends AppException {
    @Override
    public int getType() {
        return MediaException.MEDIA_EXCEPTION;
    }
}
