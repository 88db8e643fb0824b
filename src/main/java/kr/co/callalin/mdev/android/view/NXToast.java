package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.widget.Toast;

/**
 * Thin wrapper that hands the text on to android.widget.Toast.
 */
public class NXToast {

    private final Toast toast;

    /**
     * Instances come only from makeText.
     */
    private NXToast(Toast toast) {
        this.toast = toast;
    }

    /**
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     * @param unused   kept for the callers' signature; not used
     */
    public static NXToast makeText(Context context, String text, int duration, int unused) {
        // The fourth argument is dropped. Only context, text and duration reach Toast.makeText.
        return new NXToast(Toast.makeText(context, text, duration));
    }

    public void show() {
        toast.show();
    }
}
