package com.lanlevel.nxsignal.storage;

/** Success hands over a task to write the content with; failure: the file cannot be written. */
public interface NxStorageSaveTaskHandler {
    /**
     * Called on the storage queue thread. The handler writes by calling saveString on the task.
     */
    void handleSuccessfulSaveTaskCallback(NxStorageSaveTask saveTask);

    void handleFailedSaveTaskCallback(NxStorageSaveTask saveTask);
}
