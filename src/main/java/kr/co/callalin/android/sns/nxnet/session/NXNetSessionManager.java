/*
 * Singleton keeping one NXNetSession in memory and a JSON copy under one key of private
 * SharedPreferences; setSession and remove change both together.
 */
package kr.co.callalin.android.sns.nxnet.session;

import android.content.Context;
import android.content.SharedPreferences;

import kr.co.callalin.mdev.util.NXJsonUtil;

/**
 * Keeps the web-account session, saved as JSON in its preferences. The session is null until
 * load(); remove() leaves an empty one.
 */
public class NXNetSessionManager {

    private static final String PREF_NAME = "NXNetSession";
    private static final String KEY_SESSION = "session";

    private static NXNetSessionManager instance;

    private final Context context;
    private NXNetSession session;

    private NXNetSessionManager(Context context) {
        this.context = context;
    }

    public static synchronized NXNetSessionManager getInstance(Context context) {
        if (instance == null) {
            // Application context, since the singleton outlives any Activity.
            instance = new NXNetSessionManager(context.getApplicationContext());
        }
        return instance;
    }

    public NXNetSession getSession() {
        return session;
    }

    public void load() {
        String json = getPref().getString(KEY_SESSION, null);
        // With nothing saved, this gives a fresh session with null tokens and zero expiry.
        session = json == null ? new NXNetSession() : NXJsonUtil.fromObject(json, NXNetSession.class);
    }

    public void setSession(NXNetSession session) {
        this.session = session;
        // commit writes synchronously on the calling thread, so the saved copy matches memory when
        // this returns.
        getPref().edit().putString(KEY_SESSION, NXJsonUtil.toJsonString(session)).commit();
    }

    public void remove() {
        // Replaced by an empty session rather than null, so getSession stays non-null after
        // removal.
        session = new NXNetSession();
        getPref().edit().remove(KEY_SESSION).commit();
    }

    private SharedPreferences getPref() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
