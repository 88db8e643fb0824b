package kr.co.callalin.android.sns.Session;

import android.content.Context;

/**
 * Session holder of the one-id accounts; no one-id login type is served here, so it holds nothing.
 */
public class NXOneIdSessionManager {

    private static NXOneIdSessionManager instance;

    public static synchronized NXOneIdSessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new NXOneIdSessionManager();
        }
        return instance;
    }
}
