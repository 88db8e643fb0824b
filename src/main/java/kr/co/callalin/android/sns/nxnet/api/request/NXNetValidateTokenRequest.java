/*
 * Validation request whose only body field is the session's access token, when it has one.
 */
package kr.co.callalin.android.sns.nxnet.api.request;

import android.content.Context;

import kr.co.callalin.android.sns.nxnet.api.result.NXNetResult;
import kr.co.callalin.android.sns.nxnet.session.NXNetSession;

/** Whether the server still takes the access token. */
public class NXNetValidateTokenRequest extends NXNetRequest {

    public NXNetValidateTokenRequest(Context context, NXNetSession session) {
        // Answers with a plain NXNetResult, so error_code alone carries the verdict.
        super(session, "token/validate", NXNetResult.class);
    }
}
