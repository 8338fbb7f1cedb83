package com.wellerix.todopro.data.remote;

/**
 * A failed server call: the server's (or the client's) error code and message. Unchecked, so the
 * Kotlin sync code can throw it through Java callers that catch it.
 */
public class TodoConnectionException extends RuntimeException {

    public int errorCode;
    public String errorMessage;

    public TodoConnectionException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
