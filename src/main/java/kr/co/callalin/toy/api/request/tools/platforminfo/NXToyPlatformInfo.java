/*
 * Returns one shared instance whose locale is read from the locale manager on every call, so later
 * locale changes show through.
 */
package kr.co.callalin.toy.api.request.tools.platforminfo;

import kr.co.callalin.mdev.locale.NXLocale;
import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * What the SDK runs with on this device.
 */
public class NXToyPlatformInfo {

    private static final NXToyPlatformInfo DEFAULT = new NXToyPlatformInfo();

    public static NXToyPlatformInfo getDefaultPlatformInfo() {
        return DEFAULT;
    }

    public NXLocale.LOCALE getLocale() {
        return NXToyLocaleManager.getInstance().getLocale();
    }
}
