/*
 * Callback that gets a request's answer on the main looper.
 */
package kr.co.callalin.android.sns.nxnet.api.request;

import kr.co.callalin.android.sns.nxnet.api.result.NXNetResult;

public interface NXNetRequestListener {
    /**
     * On failure, result is a plain NXNetResult, so check error_code before casting.
     */
    void onComplete(NXNetResult result);
}
