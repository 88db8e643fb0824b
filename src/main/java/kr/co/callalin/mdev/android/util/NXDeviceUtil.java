/*
 * Screen measurement helper built on a WindowManager's default display.
 */
package kr.co.callalin.mdev.android.util;

import android.util.DisplayMetrics;
import android.view.WindowManager;

public class NXDeviceUtil {

    /**
     * Width of the default display in pixels.
     */
    public static int getScreenWidth(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        // widthPixels follows the current orientation, so the value changes when the device
        // rotates.
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
