/*
 * Callback for auth requests, reporting a result code, a message and an extras Bundle.
 */
package kr.co.callalin.android.sns;

import android.os.Bundle;

public interface NXAuthListener {
    void onResult(int resultCode, String resultMessage, Bundle extras);
}
