/*
 * Stand-in for com.google.firebase.storage.StorageException (firebase-storage is not served to
 * this build), with the error codes of the real SDK. Only the members the app and the other
 * stand-ins use.
 */
package com.google.firebase.storage;

public class StorageException extends Exception {
    public static final int ERROR_UNKNOWN = -13000;
    public static final int ERROR_OBJECT_NOT_FOUND = -13010;
    public static final int ERROR_BUCKET_NOT_FOUND = -13011;
    public static final int ERROR_RETRY_LIMIT_EXCEEDED = -13030;

    private final int errorCode;

    StorageException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /** What a request gets when no storage folder is configured: the server cannot be reached. */
    static StorageException unreachable() {
        // Fails at once, while the real SDK gives this error only after retrying for the maximum
        // operation retry time.
        return new StorageException(ERROR_RETRY_LIMIT_EXCEEDED,
                "The operation retry limit has been exceeded.", null);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
