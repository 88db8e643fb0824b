package com.lanlevel.nxsignal.logging;

import android.util.Log;

import com.lanlevel.nxsignal.NxSignalOptions;
import com.lanlevel.nxsignal.utils.NxAndroidHelper;

/**
 * Tagged log lines, written only when the options ask for console output. The message is a
 * String.format pattern when arguments follow, else printed as it is.
 */
public class NxLogger {

    public static void verbose(String tag, String message, Object... args) {
        log(Log.VERBOSE, tag, message, args);
    }

    public static void info(String tag, String message, Object... args) {
        log(Log.INFO, tag, message, args);
    }

    public static void warn(String tag, String message, Object... args) {
        log(Log.WARN, tag, message, args);
    }

    public static void error(String tag, String message, Object... args) {
        log(Log.ERROR, tag, message, args);
    }

    /**
     * Nothing is printed before start stores the options.
     */
    private static void log(int priority, String tag, String message, Object... args) {
        NxSignalOptions options = NxAndroidHelper.getInstance().getOptions();
        if (options != null && options.getOutputLoggingToConsole()) {
            // With arguments, a stray % in the message makes String.format throw. Without
            // arguments the text is printed as it is, and a null message prints "null".
            Log.println(priority, tag, message == null || args.length == 0 ? String.valueOf(message) : String.format(message, args));
        }
    }
}
