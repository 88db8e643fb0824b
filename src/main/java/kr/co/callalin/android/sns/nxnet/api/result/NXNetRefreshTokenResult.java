package kr.co.callalin.android.sns.nxnet.api.result;

/** New tokens for a refresh token, read like those of GetToken. */
public class NXNetRefreshTokenResult extends NXNetGetTokenResult {
}
