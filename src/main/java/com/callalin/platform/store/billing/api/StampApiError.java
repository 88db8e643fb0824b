package com.callalin.platform.store.billing.api;

import com.callalin.platform.store.billing.Error;

/**
 * The stamp server's error answer, or a store error reported in its place.
 */
public class StampApiError extends Error {

    /**
     * error becomes the message. code is a stamp server error_code or a store code.
     */
    public StampApiError(int code, String error, String description) {
        super(code, error, description);
    }
}
