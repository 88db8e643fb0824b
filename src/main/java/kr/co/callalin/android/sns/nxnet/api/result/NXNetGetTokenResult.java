package kr.co.callalin.android.sns.nxnet.api.result;

/** Tokens for a ticket; expires_in is the access token's expiry as an epoch second. */
public class NXNetGetTokenResult extends NXNetResult {
    public String token;
    public String refresh_token;
    public long expires_in;
}
