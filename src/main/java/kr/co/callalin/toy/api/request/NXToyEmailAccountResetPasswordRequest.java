/*
 * Builds an EmailAccountResetPassword request, whose answer is a plain NXToyResult. setUserID puts
 * the account ID into userID.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.session.NXToySession;

public class NXToyEmailAccountResetPasswordRequest extends NXToyRequest {

    public NXToyEmailAccountResetPasswordRequest(NXToySession session) {
        super(NXToyRequestType.EmailAccountResetPassword, session);
    }

    public void setUserID(String userID) {
        addParam("userID", userID);
    }
}
