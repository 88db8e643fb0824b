/*
 * Callback that receives the NXToyCloseResult reported when closing.
 */
package kr.co.callalin.npaccount.listener;

import kr.co.callalin.toy.api.result.NXToyCloseResult;

public interface NPCloseListener {
    void onClose(NXToyCloseResult result);
}
