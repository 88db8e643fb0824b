/*
 * A mutable record of one purchase that the billing steps read and fill in as the order moves on.
 * Public getters expose what callers need. Most setters and some getters are package-private, so
 * only code in the billing package changes those fields.
 */
package com.callalin.platform.store.billing;

/**
 * One purchase as it moves from issue to finish.
 */
public class Transaction {

    /**
     * A new purchase starts at Initialized, a vendor success sets VendorPurchased, and finish sets
     * Verified before processing again.
     */
    public enum State {
        Initialized, Issued, VendorPurchased, Purchased, Consumed, Verified, Finished, Canceled
    }

    private State state;
    private String productId;
    private String stampId;
    private String userId;
    private String metaString;
    private String payload;
    /**
     * Base64 JSON built from the vendor purchase; null until the vendor purchase succeeds.
     */
    private String purchaseData;
    private String stampToken;
    /**
     * Null until a step fails or is canceled; the constructor does not set it.
     */
    private Error error;

    /**
     * Fields that are not known yet are passed as null, as purchase does for stamp id, payload,
     * purchase data and stamp token.
     */
    public Transaction(State state, String productId, String stampId, String userId, String metaString,
                       String payload, String purchaseData, String stampToken) {
        this.state = state;
        this.productId = productId;
        this.stampId = stampId;
        this.userId = userId;
        this.metaString = metaString;
        this.payload = payload;
        this.purchaseData = purchaseData;
        this.stampToken = stampToken;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public String getProductId() {
        return productId;
    }

    void setProductId(String productId) {
        this.productId = productId;
    }

    public String getStampId() {
        return stampId;
    }

    void setStampId(String stampId) {
        this.stampId = stampId;
    }

    String getUserId() {
        return userId;
    }

    String getMetaString() {
        return metaString;
    }

    String getPayload() {
        return payload;
    }

    void setPayload(String payload) {
        this.payload = payload;
    }

    String getPurchaseData() {
        return purchaseData;
    }

    void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getStampToken() {
        return stampToken;
    }

    void setStampToken(String stampToken) {
        this.stampToken = stampToken;
    }

    public Error getError() {
        return error;
    }

    void setError(Error error) {
        this.error = error;
    }

    @Override
    public String toString() {
        // Leaves out the meta string, payload and purchase data.
        return "state:" + state + ", productId:" + productId + ", stampId:" + stampId + ", userId:" + userId
                + ", stampToken:" + stampToken + ", error:" + error;
    }
}
