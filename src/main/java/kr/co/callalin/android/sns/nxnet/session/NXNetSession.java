/*
 * Plain mutable holder that the session manager saves as JSON and that requests read their tokens
 * from.
 */
package kr.co.callalin.android.sns.nxnet.session;

/** The signed-in web account: its tokens, the token's expiry (epoch second) and the user. */
public class NXNetSession {
    /**
     * NXNetRequest adds this as "token" only when NXStringUtil.isNotNull accepts it; otherwise the
     * body goes out without it.
     */
    private String accessToken;
    /**
     * Read by NXNetRefreshTokenRequest when it is built.
     */
    private String refreshToken;
    /**
     * Zero until set, for example in a freshly made or removed session.
     */
    private long tokenExpires;
    private String userId;
    private String userNo;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getTokenExpires() {
        return tokenExpires;
    }

    public void setTokenExpires(long tokenExpires) {
        this.tokenExpires = tokenExpires;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }
}
