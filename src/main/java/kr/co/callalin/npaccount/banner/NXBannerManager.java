package kr.co.callalin.npaccount.banner;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.util.NXDateUtil;
import kr.co.callalin.toy.api.result.model.NXToyBanner;

/**
 * Keeps the banners the user asked not to see again today ("not today"), by banner serial.
 */
public class NXBannerManager {

    private static final String PREF_NAME = "NXBanner";
    private static final String DATE_FORMAT = "yyyyMMdd";

    private static NXBannerManager instance;

    private final SharedPreferences preferences;

    private NXBannerManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized NXBannerManager getInstance(Context context) {
        if (instance == null) {
            instance = new NXBannerManager(context);
        }
        return instance;
    }

    /** date is the day (yyyyMMdd) the banner is not to be shown on; "" shows it again. */
    public void setNotShowDateForBanner(long sn, String date) {
        // The serial is stored in decimal as the key, and the same key is read back in
        // getShowableBanners.
        preferences.edit().putString(String.valueOf(sn), date).apply();
    }

    /** The banners that are not marked for today, in their order. */
    public List<NXToyBanner> getShowableBanners(List<NXToyBanner> banners) {
        // Today is made in the same yyyyMMdd format as the stored dates, so a plain string compare
        // works.
        String today = NXDateUtil.getCurrentTimeFormat(DATE_FORMAT);
        List<NXToyBanner> showable = new ArrayList<>();
        for (NXToyBanner banner : banners) {
            // Only a mark equal to today hides a banner, so yesterday's mark shows it again
            // without being removed; no mark reads as "".
            if (!today.equals(preferences.getString(String.valueOf(banner.sn), ""))) {
                showable.add(banner);
            }
        }
        return showable;
    }
}
