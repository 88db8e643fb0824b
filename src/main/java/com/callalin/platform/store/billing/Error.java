/*
 * Holds an immutable code, message and description for a failed order step; store codes become
 * errors through createError.
 */
package com.callalin.platform.store.billing;

/**
 * An error that ends an order: a store code or the stamp server's answer.
 */
public class Error {

    private final int code;
    private final String message;
    private final String description;

    /**
     * Protected so that the stamp server's error type can build errors from the server's own
     * fields.
     */
    protected Error(int code, String message, String description) {
        this.code = code;
        this.message = message;
        this.description = description;
    }

    static Error createError(Constants.ErrorCode errorCode) {
        // Store codes have no separate description, so the message fills both fields.
        return new Error(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage());
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "code:" + code + ", message:" + message + ", description:" + description;
    }
}
