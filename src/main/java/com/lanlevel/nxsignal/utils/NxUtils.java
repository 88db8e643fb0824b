package com.lanlevel.nxsignal.utils;

import android.content.res.Configuration;

import java.util.UUID;

public class NxUtils {

    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    /** True when the Unity player is in the app. */
    public static boolean isUnity() {
        try {
            Class.forName("com.unity3d.player.UnityPlayer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** True on screens smaller than large. */
    public static boolean isPhone() {
        // SMALL and NORMAL count as a phone; LARGE and XLARGE do not. An undefined size (0) also
        // counts as a phone. start must have set the activity.
        int size = NxAndroidHelper.getInstance().getMainActivity().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size < Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
