/*
 * Callback that hands back the result of a performed plate action.
 */
package kr.co.callalin.npaccount.listener;

import kr.co.callalin.toy.api.result.NXToyResult;

public interface NPPlateListener {
    void onActionPerformedResult(NXToyResult result);
}
