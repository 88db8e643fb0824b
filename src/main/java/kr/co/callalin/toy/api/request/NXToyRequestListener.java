/*
 * Single-method callback, so the screens pass a lambda as the listener.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.result.NXToyResult;

public interface NXToyRequestListener {
    void onComplete(NXToyResult result);
}
