/*
 * Holds the SDK's language and country in one shared instance and serves string resources in that
 * language. initialize must run first, because getString reads the application context it stores.
 * It adopts the device's language and country where the SDK's enums list them, and otherwise keeps
 * EN_US and USA. getString builds a context set to the locale once and then reuses it. setLocale
 * and initialize drop that cache, while setCountry leaves it, since strings follow only the
 * locale.
 */
package kr.co.callalin.npaccount;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import kr.co.callalin.mdev.locale.NXLocale;

/**
 * The SDK's language and country, and its strings in that language.
 */
public class NXToyLocaleManager {

    private static NXToyLocaleManager instance;

    private Context context;
    private NXLocale.LOCALE locale = NXLocale.LOCALE.EN_US;
    private NXLocale.COUNTRY country = NXLocale.COUNTRY.USA;
    private Context localizedContext;

    public static synchronized NXToyLocaleManager getInstance() {
        if (instance == null) {
            instance = new NXToyLocaleManager();
        }
        return instance;
    }

    /** Takes the device's language and country where the SDK has them. */
    void initialize(Context context) {
        this.context = context.getApplicationContext();
        Locale device = Locale.getDefault();
        for (NXLocale.LOCALE candidate : NXLocale.LOCALE.values()) {
            // Language ko and country KR give "ko_KR". The loop has no break, so the last matching
            // constant wins.
            if (candidate.getLocaleCode().equals(device.getLanguage() + "_" + device.getCountry())) {
                locale = candidate;
            }
        }
        for (NXLocale.COUNTRY candidate : NXLocale.COUNTRY.values()) {
            if (candidate.getCountryCode().equals(device.getCountry())) {
                country = candidate;
            }
        }
        localizedContext = null;
    }

    public String getString(int resId) {
        if (localizedContext == null) {
            // Expects the code as language_country; "ko_KR" splits to "ko" and "KR".
            String[] parts = locale.getLocaleCode().split("_");
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(new Locale(parts[0], parts[1]));
            localizedContext = context.createConfigurationContext(configuration);
        }
        return localizedContext.getString(resId);
    }

    public NXLocale.LOCALE getLocale() {
        return locale;
    }

    public NXLocale.COUNTRY getCountry() {
        return country;
    }

    public void setLocale(NXLocale.LOCALE locale) {
        this.locale = locale;
        localizedContext = null;
    }

    public void setCountry(NXLocale.COUNTRY country) {
        this.country = country;
    }
}
