/*
 * Maps integer login-type codes to a sign-in platform's icon drawable id and display name, using
 * two stateless static switches over the same numbering. The two methods do not cover the same
 * codes: 5 has an icon but an empty name, while -1, 0, 7, 9001 and 9002 have names but no icon.
 */
package kr.co.callalin.toy.android.ui.auth.util;

import com.callalin.npaccount.R;

public class NXToyLoginUIUtil {
    /**
     * Login type 을 이용해서 해당 플랫폼의 icon 이미지 resource id 값을 반환 한다.
     */
    public static int loginIconType(int loginType) {
        int iconResId;

        switch (loginType) {
            // Fall-through lets codes 1 and 8 share one drawable; codes 3 and 104 do the same
            // further down.
            case 1:
            case 8:
                iconResId = R.drawable.btn_account_nexon;
                break;
            case 9999:
                iconResId = R.drawable.btn_account_guest;
                break;
            case 4:
                iconResId = R.drawable.btn_account_email;
                break;
            case 3:
            case 104:
                iconResId = R.drawable.btn_account_naver;
                break;
            case 5:
                iconResId = R.drawable.btn_account_daum;
                break;
            case 101:
                iconResId = R.drawable.btn_account_facebook;
                break;
            case 103:
                iconResId = R.drawable.btn_account_google;
                break;
            case 102:
                iconResId = R.drawable.btn_account_twitter;
                break;
            case 106:
                iconResId = R.drawable.btn_account_legoid;
                break;
            case 9998:
                iconResId = R.drawable.btn_account_playgame_white;
                break;
            // Unknown codes get -1 instead of a resource id, so a caller should test for -1 before
            // using the result as a drawable.
            default:
                iconResId = -1;
                break;
        }

        return iconResId;
    }

    /**
     * loginType 으로 로그인 플랫폼 이름을 반환함.
     */
    public static String getNameFromLoginType(int loginType) {
        // Declared final and assigned exactly once in every branch, so the compiler rejects any
        // case that forgets to set it.
        final String loginName;
        switch (loginType) {
            // Codes -1 and 0 get names here even though loginIconType returns -1 for them.
            case -1:
                loginName = "Not Logined";
                break;
            case 0:
                loginName = "Default";
                break;
            case 1:
            case 8:
                loginName = "NEXON";
                break;
            case 4:
                loginName = "Email";
                break;
            case 9999:
                loginName = "Guest";
                break;
            case 3:
            case 104:
                loginName = "NAVER";
                break;
            case 101:
                loginName = "Facebook";
                break;
            case 103:
                loginName = "Google";
                break;
            case 102:
                loginName = "Twitter";
                break;
            case 7:
                loginName = "MapleId";
                break;
            case 9001:
                loginName = "Kakao";
                break;
            case 9002:
                loginName = "PlayPark";
                break;
            case 106:
                loginName = "LegoId";
                break;
            case 9998:
                loginName = "Google Play Games";
                break;
            // An unknown code gives an empty string, not null, so callers can test isEmpty()
            // without a null check.
            default:
                loginName = "";
        }

        return loginName;
    }
}
