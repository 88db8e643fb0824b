/*
 * Writes a string as UTF-8 into an app-private file, which is the write step that NxStorage hands
 * to the save handler.
 */
package com.lanlevel.nxsignal.storage;

import android.content.Context;

import com.lanlevel.nxsignal.logging.NxLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Writes a private file of the app, replacing what it held. */
public class NxStorageSaveTask {
    private static final String TAG = "NxStorageSaveTask";

    private final String localPath;
    private final Context context;

    NxStorageSaveTask(String localPath, Context context) {
        this.localPath = localPath;
        this.context = context;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * Write errors are only logged; the caller gets no result, so a failed save cannot be told
     * apart from a successful one.
     */
    public void saveString(String value) {
        // MODE_PRIVATE without MODE_APPEND truncates the file, so each call replaces the previous
        // content.
        try (OutputStream out = context.openFileOutput(localPath, Context.MODE_PRIVATE)) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            NxLogger.error(TAG, "[saveString] Failed to write %s: %s", localPath, e.getMessage());
        }
    }
}
