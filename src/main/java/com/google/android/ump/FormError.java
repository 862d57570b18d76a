package com.google.android.ump;

/**
 * Both fields are final, so an instance never changes after construction.
 */
public final class FormError {
    private final int errorCode;
    private final String message;

    /**
     * Stores the error code and message as given; no accessors.
     */
    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }
}
