package kr.co.callalin.android.sns.nxnet.api.request;

import android.content.Context;

import kr.co.callalin.android.sns.nxnet.api.result.NXNetGetProfileNameResult;
import kr.co.callalin.android.sns.nxnet.session.NXNetSession;

/** The signed-in user's number and profile name, for the access token. */
public class NXNetGetProfileNameRequest extends NXNetRequest {

    public NXNetGetProfileNameRequest(Context context, NXNetSession session) {
        super(session, "user/profile", NXNetGetProfileNameResult.class);
    }
}
