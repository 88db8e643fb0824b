/*
 * Refresh request: the refresh token is read from the session when it is built, and the product
 * settings are added by setNxNetInfo.
 */
package kr.co.callalin.android.sns.nxnet.api.request;

import android.content.Context;

import kr.co.callalin.android.sns.nxnet.NXNetInfo;
import kr.co.callalin.android.sns.nxnet.api.result.NXNetRefreshTokenResult;
import kr.co.callalin.android.sns.nxnet.session.NXNetSession;

/** Exchanges the session's refresh token, with the product's settings, for new tokens. */
public class NXNetRefreshTokenRequest extends NXNetRequest {

    public NXNetRefreshTokenRequest(Context context, NXNetSession session) {
        super(session, "token/refresh", NXNetRefreshTokenResult.class);
        // Read once here, so a later change to the session's refresh token is not sent.
        params.put("refresh_token", session.getRefreshToken());
    }

    public void setNxNetInfo(NXNetInfo info) {
        params.put("product_id", info.getProductId());
        // Unlike the token request, no redirect URI or ticket is sent.
        params.put("secret_key", info.getSecretKey());
    }
}
