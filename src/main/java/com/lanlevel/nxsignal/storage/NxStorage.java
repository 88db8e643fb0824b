/*
 * Runs file loads and save checks on a shared serial queue, so file operations on it happen in the
 * order they were requested. Loads read the whole file into an NxStorageLoadTask. Saves do not
 * write anything themselves: they hand the handler an NxStorageSaveTask, and the handler writes
 * through it.
 */
package com.lanlevel.nxsignal.storage;

import android.content.Context;

import com.lanlevel.nxsignal.queue.DispatchQueue;
import com.lanlevel.nxsignal.utils.NxAndroidHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads and saves private files in the app's files dir, in order on a background queue; the
 * handler is called back there.
 */
public class NxStorage {
    private static NxStorage instance;

    private final DispatchQueue queue = DispatchQueue.getQueueWithKey("io.Nx.Storage", DispatchQueue.DrainStrategy.SERIAL);

    public static synchronized NxStorage getInstance() {
        if (instance == null) {
            instance = new NxStorage();
        }
        return instance;
    }

    /**
     * NxSignal.start must have set the main activity first; otherwise getMainActivity returns null
     * and this call throws.
     */
    private static Context context() {
        return NxAndroidHelper.getInstance().getMainActivity().getApplicationContext();
    }

    public void loadFromFile(final String localPath, final NxStorageLoadTaskHandler handler, Object companionData) {
        // The context is resolved on the caller's thread, so the missing-activity failure appears
        // there and not on the queue thread.
        final Context context = context();
        final NxStorageLoadTask task = new NxStorageLoadTask(localPath, companionData);
        queue.add(() -> {
            // A missing file raises FileNotFoundException, an IOException, so it reaches the
            // failure callback.
            try (InputStream in = context.openFileInput(localPath)) {
                task.setData(in.readAllBytes());
            } catch (IOException e) {
                handler.handleFailedLoadTaskCallback(task);
                return;
            }
            handler.handleSuccessfulLoadTaskCallback(task);
        });
    }

    /**
     * The check only tests whether the files directory is writable. The file is written only when
     * the handler calls saveString on the task it receives.
     */
    public void saveToFile(final String localPath, final NxStorageSaveTaskHandler handler) {
        final Context context = context();
        queue.add(() -> {
            NxStorageSaveTask task = new NxStorageSaveTask(localPath, context);
            File dir = context.getFilesDir();
            if (dir != null && dir.canWrite()) {
                handler.handleSuccessfulSaveTaskCallback(task);
            } else {
                handler.handleFailedSaveTaskCallback(task);
            }
        });
    }
}
