package kr.co.callalin.android.sns.nxnet.api.result;

import kr.co.callalin.mdev.util.NXJsonUtil;

/** The web-account server's answer: error_code 0 is success; the subclasses add the data. */
public class NXNetResult {
    public int error_code;
    public String error_description;
    public String error_message;

    public NXNetResult() {
    }

    public NXNetResult(int errorCode, String errorDescription, String errorMessage) {
        error_code = errorCode;
        error_description = errorDescription;
        error_message = errorMessage;
    }

    @Override
    public String toString() {
        return NXJsonUtil.toJsonString(this);
    }
}
