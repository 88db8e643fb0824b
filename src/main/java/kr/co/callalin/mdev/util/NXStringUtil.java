/*
 * Holds string checks: isNull treats null and the empty string alike, whitespace counting as
 * content, and isValidEmail matches the whole text against Android's email pattern, rejecting
 * null.
 */
package kr.co.callalin.mdev.util;

import android.util.Patterns;

public class NXStringUtil {

    public static boolean isNull(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotNull(String value) {
        return !isNull(value);
    }

    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
