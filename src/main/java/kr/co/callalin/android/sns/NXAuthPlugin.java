/*
 * Base class for one sign-in service. Subclasses implement login, logout, user info, friends,
 * token and connection checks, and report back through the listeners. This class keeps the
 * application context and one shared preferences file.
 */
package kr.co.callalin.android.sns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * A sign-in service: logs in, tells its state, and keeps its values in the plugins' preferences.
 */
public abstract class NXAuthPlugin {

    /**
     * Every subclass reads and writes this same preferences file, so the keys used by different
     * plugins must not collide.
     */
    private static final String PREF_NAME = "NPAuthPlugin";

    protected Context applicationContext;
    /** The toy session, as JSON, that the plugin's screens carry. */
    protected String extraData;

    /**
     * Only the application context is kept, so a plugin built from an Activity does not hold on to
     * that Activity.
     */
    public NXAuthPlugin(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    protected SharedPreferences getPref() {
        return applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * This returns a new editor on each call, and changes take effect only after the caller calls
     * apply or commit on it.
     */
    protected SharedPreferences.Editor getEditor() {
        return getPref().edit();
    }

    public abstract void login(Activity activity, NXAuthListener listener);

    public abstract void logout(Context context, NXAuthListener listener);

    public abstract void getUserInfo(Context context, NXAuthListener listener);

    public abstract void getFriends(Context context, boolean refresh, NXAuthFriendsListener listener);

    public abstract void getAccessToken(Context context, NXAuthListener listener);

    /**
     * This version reports through the listener, while isConnected returns its answer directly.
     */
    public abstract void isConnect(Context context, NXAuthListener listener);

    public abstract boolean isConnected();

    public abstract String getServiceName();
}
