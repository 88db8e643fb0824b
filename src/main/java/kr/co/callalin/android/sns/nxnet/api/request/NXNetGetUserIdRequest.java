package kr.co.callalin.android.sns.nxnet.api.request;

import android.content.Context;

import kr.co.callalin.android.sns.nxnet.api.result.NXNetGetUserIdResult;
import kr.co.callalin.android.sns.nxnet.session.NXNetSession;

/** The signed-in user's id and number, for the access token. */
public class NXNetGetUserIdRequest extends NXNetRequest {

    public NXNetGetUserIdRequest(Context context, NXNetSession session) {
        super(session, "user/id", NXNetGetUserIdResult.class);
    }
}
