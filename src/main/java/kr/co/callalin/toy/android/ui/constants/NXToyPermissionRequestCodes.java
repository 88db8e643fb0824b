/*
 * Holds fixed integer request codes that tell permission request results apart.
 */
package kr.co.callalin.toy.android.ui.constants;

public class NXToyPermissionRequestCodes {

    public static final int REQUEST_TOY_PERMISSIONS = 100000;
    public static final int REQUEST_PHONE_NUMBER_PERMISSION = 100001;
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 100002;
}
