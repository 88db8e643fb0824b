/*
 * Callbacks from a banner screen: click with landing info, dismissal, or failure result.
 */
package kr.co.callalin.npaccount.listener;

import android.app.Activity;

import kr.co.callalin.toy.api.result.NXToyResult;

public interface NPBannerListener {
    void onBannerClick(Activity bannerActivity, String landInfo);

    void onDismissBanner();

    void onFailed(NXToyResult result);
}
