/*
 * Pairs each supported language and country with a small code number and a text code, and maps a
 * number back to its constant by scanning the values in declaration order. The two enums are
 * independent: their numbers 1 to 5 run in parallel, KO_KR with Korea and so on, but nothing ties
 * a LOCALE to a COUNTRY.
 */
package kr.co.callalin.mdev.locale;

/**
 * The SDK's languages and countries, with the code numbers the game sends.
 */
public class NXLocale {

    public enum LOCALE {
        KO_KR(1, "ko_KR"), EN_US(2, "en_US"), JA_JP(3, "ja_JP"), ZH_CN(4, "zh_CN"), ZH_TW(5, "zh_TW");

        /**
         * Has no getter; only the lookup below reads it, through the enclosing class.
         */
        private final int codeNumber;
        private final String localeCode;

        LOCALE(int codeNumber, String localeCode) {
            this.codeNumber = codeNumber;
            this.localeCode = localeCode;
        }

        public String getLocaleCode() {
            return localeCode;
        }
    }

    public enum COUNTRY {
        Korea(1, "KR"), USA(2, "US"), Japan(3, "JP"), China(4, "CN"), Taiwan(5, "TW");

        private final int codeNumber;
        private final String countryCode;

        COUNTRY(int codeNumber, String countryCode) {
            this.codeNumber = codeNumber;
            this.countryCode = countryCode;
        }

        public String getCountryCode() {
            return countryCode;
        }
    }

    /** The locale with that code number, or null. */
    public static LOCALE getLocaleFromCodeNumber(int codeNumber) {
        // Linear scan over the five constants; the first match wins, so the numbers must stay
        // distinct.
        for (LOCALE locale : LOCALE.values()) {
            if (locale.codeNumber == codeNumber) {
                return locale;
            }
        }
        // An unknown number, e.g. 0 or 6, yields null, which callers must allow for.
        return null;
    }

    /** The country with that code number, or null. */
    public static COUNTRY getCountryFromCodeNumber(int codeNumber) {
        for (COUNTRY country : COUNTRY.values()) {
            if (country.codeNumber == codeNumber) {
                return country;
            }
        }
        return null;
    }
}
