/*
 * Ending-banner callbacks: click with landing info, failure, dismissal, or exit; click and exit
 * also receive the banner activity.
 */
package kr.co.callalin.npaccount.listener;

import android.app.Activity;

import kr.co.callalin.toy.api.result.NXToyResult;

public interface NPEndingBannerListener {
    void onBannerClick(Activity bannerActivity, String landInfo);

    void onFailed(NXToyResult result);

    void onDismissBanner();

    /** The user chose to leave the game. */
    void onExit(Activity bannerActivity);
}
