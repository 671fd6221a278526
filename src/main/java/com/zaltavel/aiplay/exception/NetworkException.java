/*
 * Exception whose getType returns NETWORK_EXCEPTION, type code 1.
 */
package com.zaltavel.aiplay.exception;

public class NetworkException extends AppException {
    @Override
    public int getType() {
        return NetworkException.NETWORK_EXCEPTION;
    }
}
