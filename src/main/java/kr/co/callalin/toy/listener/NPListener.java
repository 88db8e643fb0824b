/*
 * Callback that receives an SDK answer typed as the base result.
 */
package kr.co.callalin.toy.listener;

import kr.co.callalin.toy.api.result.NXToyResult;

public interface NPListener {
    void onResult(NXToyResult result);
}
