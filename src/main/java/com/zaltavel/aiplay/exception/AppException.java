/*
 * Base checked exception for recorder and media failures; each subclass returns one integer type
 * code from getType.
 */
package com.zaltavel.aiplay.exception;

public abstract class AppException extends Exception{

    final static public int NETWORK_EXCEPTION = 1;
    final static public int RECORDER_EXCEPTION = 2;
    final static public int MEDIA_EXCEPTION = 3;
    final static public int SMALLDURATION_EXCEPTION = 4;
    final static public int LARGESIZE_EXCEPTION = 5;

    abstract public int getType();
}
