package kr.co.callalin.android.sns.nxnet.api.request;

import android.content.Context;

import kr.co.callalin.android.sns.nxnet.api.result.NXNetResult;
import kr.co.callalin.android.sns.nxnet.session.NXNetSession;

/** Ends the access token and its refresh token on the server. */
public class NXNetLogoutRequest extends NXNetRequest {

    public NXNetLogoutRequest(Context context, NXNetSession session) {
        super(session, "logout", NXNetResult.class);
    }
}
