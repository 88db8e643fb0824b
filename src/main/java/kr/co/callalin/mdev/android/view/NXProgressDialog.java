/*
 * Builds a dialog with no title whose only content is a ProgressBar on a see-through window. Both
 * overrides make the superclass call at once when already on the main thread, and otherwise post
 * it through one Handler bound to the main looper, so calls from one background thread keep their
 * order.
 */
package kr.co.callalin.mdev.android.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A plain, non-cancelable dialog that shows a spinning ProgressBar.
 * show and dismiss may be called from any thread; they are posted to the main looper.
 */
public class NXProgressDialog extends Dialog {

    /**
     * Bound to the main looper when the dialog is built, so posted runnables run on the UI thread
     * whichever thread created it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public NXProgressDialog(Context context) {
        super(context);
        // Must come before setContentView; a window feature cannot be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        setCancelable(false);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void show() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Qualified super call: a plain super.show() here would refer to the
                    // Runnable's superclass, and show() would loop back into this override.
                    NXProgressDialog.super.show();
                }
            });
        }
    }

    @Override
    public void dismiss() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.dismiss();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    NXProgressDialog.super.dismiss();
                }
            });
        }
    }
}
