package kr.co.callalin.toy.api.result;

/**
 * Answer of an SDK call: 0 is success; requestTag is the code of the request type that answered.
 */
public class NXToyResult {
    public int errorCode;
    public String errorText;
    public String errorDetail;
    public int requestTag;

    public NXToyResult() {
    }

    /**
     * requestTag stays 0 here, so set it separately when the answering request type matters.
     */
    public NXToyResult(int errorCode, String errorText, String errorDetail) {
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.errorDetail = errorDetail;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorText:" + errorText + ", errorDetail:" + errorDetail
                + ", requestTag:" + requestTag;
    }
}
