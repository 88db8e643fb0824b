/*
 * Callback for a friends request; hasNext tells whether more friends remain after this page.
 */
package kr.co.callalin.android.sns;

import android.os.Bundle;

public interface NXAuthFriendsListener {
    void onResult(int resultCode, String resultMessage, boolean hasNext, Bundle friends);
}
