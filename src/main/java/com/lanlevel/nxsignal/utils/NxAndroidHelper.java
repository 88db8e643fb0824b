/*
 * Serves as the shared holder that NxSignal.start fills in, and that NxLogger, NxStorage and
 * NxUtils read back later. The device getters read android.os.Build fields directly and need no
 * setup.
 */
package com.lanlevel.nxsignal.utils;

import android.app.Activity;
import android.os.Build;

import com.lanlevel.nxsignal.NxSignalOptions;

/**
 * Holds what NxSignal.start was given (activity, API key, options) and reads the device's
 * values.
 */
public class NxAndroidHelper {
    /**
     * This is created lazily under the class lock, so every caller sees the same holder.
     */
    private static NxAndroidHelper instance;

    /**
     * These stay null until start runs. NxLogger treats null options as logging off, while
     * NxStorage and NxUtils call methods on the activity and so need it set.
     */
    private Activity mainActivity;
    private String apiKey;
    private NxSignalOptions options;

    public static synchronized NxAndroidHelper getInstance() {
        if (instance == null) {
            instance = new NxAndroidHelper();
        }
        return instance;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(Activity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public NxSignalOptions getOptions() {
        return options;
    }

    public void setOptions(NxSignalOptions options) {
        this.options = options;
    }

    public String getDeviceMake() {
        return Build.MANUFACTURER;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceName() {
        return Build.DEVICE;
    }

    public String getOSPlatform() {
        return "android";
    }

    public String getOSName() {
        // The result is the release string from Build.VERSION with "Android " in front.
        return "Android " + Build.VERSION.RELEASE;
    }
}
