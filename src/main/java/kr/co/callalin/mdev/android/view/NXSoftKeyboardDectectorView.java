package kr.co.callalin.mdev.android.view;

import android.app.Activity;
import android.view.View;

/**
 * An empty view laid over the whole screen. When the soft keyboard opens the window shrinks,
 * and so does this view; its size changes tell when the keyboard is shown or hidden.
 */
public class NXSoftKeyboardDectectorView extends View {

    public interface OnShownKeyboardListener {
        void onShowSoftKeyboard();
    }

    public interface OnHiddenKeyboardListener {
        void onHiddenSoftKeyboard();
    }

    /** Smallest height change, in dp, taken as the keyboard. */
    private static final int MIN_KEYBOARD_HEIGHT_DP = 100;

    private OnShownKeyboardListener onShownKeyboard;
    private OnHiddenKeyboardListener onHiddenKeyboard;

    public NXSoftKeyboardDectectorView(Activity activity) {
        super(activity);
    }

    public void setOnShownKeyboard(OnShownKeyboardListener listener) {
        onShownKeyboard = listener;
    }

    public void setOnHiddenKeyboard(OnHiddenKeyboardListener listener) {
        onHiddenKeyboard = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh 0 is the first layout. A width change is more than the keyboard moving. Neither
        // counts.
        if (oldh == 0 || w != oldw) {
            return;
        }

        // For example, density 2.0 gives 200 px, so a change of 150 px is ignored.
        int minHeight = (int) (MIN_KEYBOARD_HEIGHT_DP * getResources().getDisplayMetrics().density);
        // A shrink larger than minHeight means the keyboard is shown. A growth of the same size
        // means it is hidden.
        if (oldh - h > minHeight) {
            if (onShownKeyboard != null) {
                onShownKeyboard.onShowSoftKeyboard();
            }
        } else if (h - oldh > minHeight) {
            if (onHiddenKeyboard != null) {
                onHiddenKeyboard.onHiddenSoftKeyboard();
            }
        }
    }
}
