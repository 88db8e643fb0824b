package kr.co.callalin.android.sns.manager;

import android.os.Bundle;

public interface NXToyEmailListener {
    /** data is never null. */
    void onComplete(int code, String message, Bundle data);
}
