/*
 * Sends debug and error lines to the Android log under one fixed tag; String.valueOf turns a null
 * message into the text "null" before logging.
 */
package kr.co.callalin.mdev.log;

import android.util.Log;

public class NXLog {

    private static final String TAG = "NPAccount";

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
