/*
 * Pixel sizing helper based on the screen's density.
 */
package kr.co.callalin.mdev.android.util;

import android.content.Context;

public class NXGraphicUtil {

    /**
     * Converts dip to pixels, rounded.
     */
    public static int dipToPix(Context context, double dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Example: 3 dip at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dip * density + 0.5);
    }
}
