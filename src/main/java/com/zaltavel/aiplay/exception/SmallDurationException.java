/*
 * Exception whose getType returns SMALLDURATION_EXCEPTION, type code 4.
 */
package com.zaltavel.aiplay.exception;

public class SmallDurationException extends AppException {
    @Override
    public int getType() {
        return SMALLDURATION_EXCEPTION;
    }
}
