/*
 * String checks and Base64 decoding for the store code.
 */
package com.callalin.platform.store.internal;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Utility {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Decodes base64 to a UTF-8 string; null or undecodable input gives "".
     */
    public static String base64DecodeStr(String encoded) {
        if (isNullOrEmpty(encoded)) {
            return "";
        }
        try {
            // Base64.decode throws IllegalArgumentException on input it cannot decode, and the
            // catch turns that into an empty string.
            return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
