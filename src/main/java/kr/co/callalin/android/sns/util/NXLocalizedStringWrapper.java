package kr.co.callalin.android.sns.util;

import android.content.Context;

import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * Strings of the e-mail screens in the SDK's language.
 */
public class NXLocalizedStringWrapper {

    public NXLocalizedStringWrapper(Context context) {
    }

    public String getString(int resId) {
        return NXToyLocaleManager.getInstance().getString(resId);
    }
}
