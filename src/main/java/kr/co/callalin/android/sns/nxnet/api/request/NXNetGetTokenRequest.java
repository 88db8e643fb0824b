/*
 * Token request whose body also gets the NXNetInfo fields added by setNxNetInfo.
 */
package kr.co.callalin.android.sns.nxnet.api.request;

import android.content.Context;

import kr.co.callalin.android.sns.nxnet.NXNetInfo;
import kr.co.callalin.android.sns.nxnet.api.result.NXNetGetTokenResult;
import kr.co.callalin.android.sns.nxnet.session.NXNetSession;

/** Exchanges the auth dialog's ticket, with the product's settings, for tokens. */
public class NXNetGetTokenRequest extends NXNetRequest {

    public NXNetGetTokenRequest(Context context, NXNetSession session) {
        super(session, "token", NXNetGetTokenResult.class);
    }

    /**
     * Must run before execAsync, since params become the body only when the request runs; calling
     * it again overwrites the same four keys.
     */
    public void setNxNetInfo(NXNetInfo info) {
        params.put("product_id", info.getProductId());
        params.put("secret_key", info.getSecretKey());
        params.put("redirect_uri", info.getRedirectUri());
        params.put("ticket", info.getTicket());
    }
}
