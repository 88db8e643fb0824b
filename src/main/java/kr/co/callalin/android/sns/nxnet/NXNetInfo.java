package kr.co.callalin.android.sns.nxnet;

/**
 * The product's web-account settings (product id, secret key, redirect URI) and the ticket that
 * the auth dialog got for them.
 */
public class NXNetInfo {
    private String productId;
    private String secretKey;
    private String redirectUri;
    private String ticket;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
