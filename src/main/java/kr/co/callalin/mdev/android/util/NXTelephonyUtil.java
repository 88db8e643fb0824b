package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class NXTelephonyUtil {

    /**
     * The device's line number; null or "" when there is none or the permission is missing.
     */
    public static String getPhoneNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return "";
        }
        try {
            return telephonyManager.getLine1Number();
        } catch (SecurityException e) {
            return "";
        }
    }
}
