package com.lanlevel.nxsignal.storage;

import java.io.UnsupportedEncodingException;

/** A file's bytes as read, with the companion data given to the load. */
public class NxStorageLoadTask {
    private final String localPath;
    private final Object companionData;
    private byte[] data;

    NxStorageLoadTask(String localPath, Object companionData) {
        this.localPath = localPath;
        this.companionData = companionData;
    }

    void setData(byte[] data) {
        this.data = data;
    }

    public String getLocalPath() {
        return localPath;
    }

    public Object getCompanionData() {
        return companionData;
    }

    /** The content decoded with the named charset. */
    public String getStringValue(String charsetName) throws UnsupportedEncodingException {
        // Only valid in the success callback, because the data is set just before it.
        return new String(data, charsetName);
    }
}
