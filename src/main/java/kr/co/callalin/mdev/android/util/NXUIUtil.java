package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.widget.TextView;

public class NXUIUtil {

    /**
     * A padded TextView showing text, e.g. as the body of a dialog.
     */
    public static TextView makeTextView(Context context, String text, int gravity) {
        // Padding is 20 dp on every side, turned into pixels because setPadding takes pixels.
        TextView textView = new TextView(context);
        int padding = NXGraphicUtil.dipToPix(context, 20.0);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(gravity);
        textView.setText(text);
        return textView;
    }
}
