package kr.co.callalin.npaccount.pref;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The SDK's own settings, kept in preferences; NPAccount initializes it with the app's context.
 */
public class NPCommonPrefCtl {

    private static final String PREF_NAME = "NPCommonPref";
    private static final String KEY_SERVICE_CLIENT_ID = "serviceClientId";
    private static final String KEY_SERVICE_TITLE = "serviceTitle";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_PUSH_AGREE = "pushAgree";
    private static final String KEY_PHONE_NUMBER_SAVE_TIME = "phoneNumberSaveTime";
    private static final String KEY_CUSTOMER_SERVICE = "customerService";
    /**
     * A prefix: each locale's plates are kept under basePlate_ plus its locale code, e.g.
     * basePlate_ko_KR.
     */
    private static final String KEY_BASE_PLATE = "basePlate_";

    private static NPCommonPrefCtl instance;

    private final SharedPreferences preferences;

    private NPCommonPrefCtl(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Later calls keep the first instance; only the application context is held, not an Activity.
     */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new NPCommonPrefCtl(context);
        }
    }

    /**
     * Null until initialize has run, so callers must initialize first.
     */
    public static NPCommonPrefCtl getInstance() {
        return instance;
    }

    public String getServiceClientId() {
        return preferences.getString(KEY_SERVICE_CLIENT_ID, "");
    }

    public void setServiceClientId(String serviceClientId) {
        preferences.edit().putString(KEY_SERVICE_CLIENT_ID, serviceClientId).apply();
    }

    public String getServiceTitle() {
        return preferences.getString(KEY_SERVICE_TITLE, "");
    }

    public void setServiceTitle(String serviceTitle) {
        preferences.edit().putString(KEY_SERVICE_TITLE, serviceTitle).apply();
    }

    /** This install's id, made on first use. */
    public synchronized String getUUID() {
        // A null default tells "never made" apart from any stored id. The method is synchronized,
        // so two first calls can't each make and store a different id.
        String uuid = preferences.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply writes to disk later but updates memory at once, so the next call reads this
            // id back.
            preferences.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    /** 1 when the account agreed to ad pushes, 0 when not (the default). */
    public int getPushAgree() {
        return preferences.getInt(KEY_PUSH_AGREE, 0);
    }

    public void setPushAgree(int pushAgree) {
        preferences.edit().putInt(KEY_PUSH_AGREE, pushAgree).apply();
    }

    /** yyyyMMddHHmmss as a number: the phone-number setting may not change again before it; 0 when unset. */
    public long getPhoneNumberSaveTime() {
        // The time is 14 digits, e.g. yyyyMMddHHmmss gives 14 digits, which fit a long but not an
        // int (10 digits at most).
        return preferences.getLong(KEY_PHONE_NUMBER_SAVE_TIME, 0);
    }

    public void setPhoneNumberSaveTime(long phoneNumberSaveTime) {
        preferences.edit().putLong(KEY_PHONE_NUMBER_SAVE_TIME, phoneNumberSaveTime).apply();
    }

    /** The last customer-service info (JSON), "" when none was loaded. */
    public String getCustomerService() {
        return preferences.getString(KEY_CUSTOMER_SERVICE, "");
    }

    public void setCustomerService(String customerService) {
        preferences.edit().putString(KEY_CUSTOMER_SERVICE, customerService).apply();
    }

    /** The plates kept for the locale (JSON list of NXToyBasePlate), "" when none. */
    public String getBasePlate(String localeCode) {
        return preferences.getString(KEY_BASE_PLATE + localeCode, "");
    }
}
