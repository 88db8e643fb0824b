/*
 * Keeps one shared session in memory and mirrors it as JSON in private preferences, so it survives
 * restarts. The constructor runs on the first getInstance and restores the saved JSON, or starts
 * from an empty NXToySession when nothing is saved. setSession replaces the in-memory copy and
 * writes it out; clear swaps in an empty session and deletes the saved entry. Writes use apply, so
 * saving happens asynchronously while the in-memory value changes at once.
 */
package kr.co.callalin.npaccount.session;

import android.content.Context;
import android.content.SharedPreferences;

import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Keeps the signed-in session across restarts.
 */
public class NXToySessionManager {

    private static final String PREF_NAME = "NXToySession";
    private static final String KEY_SESSION = "session";

    private static NXToySessionManager instance;

    private final SharedPreferences preferences;
    private NXToySession session;

    private NXToySessionManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String saved = preferences.getString(KEY_SESSION, null);
        session = saved == null ? new NXToySession() : NXJsonUtil.fromObject(saved, NXToySession.class);
    }

    public static synchronized NXToySessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new NXToySessionManager(context);
        }
        return instance;
    }

    /** The current session; signed out (type -1) when there is none. */
    public NXToySession getSession() {
        return session;
    }

    public void setSession(NXToySession session) {
        this.session = session;
        preferences.edit().putString(KEY_SESSION, NXJsonUtil.toJsonString(session)).apply();
    }

    public void clear() {
        session = new NXToySession();
        preferences.edit().remove(KEY_SESSION).apply();
    }
}
