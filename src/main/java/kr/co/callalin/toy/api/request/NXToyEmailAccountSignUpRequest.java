/*
 * Builds an EmailAccountSignUp request, and set adds userID and passwd. A successful answer is
 * read as a login result, so it signs the session in.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.session.NXToySession;

public class NXToyEmailAccountSignUpRequest extends NXToyRequest {

    public NXToyEmailAccountSignUpRequest(NXToySession session) {
        super(NXToyRequestType.EmailAccountSignUp, session);
    }

    public void set(String userID, String password) {
        addParam("userID", userID);
        addParam("passwd", password);
    }
}
