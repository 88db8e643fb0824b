package com.lanlevel.nxsignal.storage;

/** Success: the file was read. Failure: it does not exist or cannot be read. */
public interface NxStorageLoadTaskHandler {
    /**
     * Both callbacks run on the storage queue thread.
     */
    void handleSuccessfulLoadTaskCallback(NxStorageLoadTask loadTask);

    void handleFailedLoadTaskCallback(NxStorageLoadTask loadTask);
}
