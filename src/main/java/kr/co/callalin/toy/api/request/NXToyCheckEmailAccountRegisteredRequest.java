/*
 * Builds a CheckEmailAccountRegistered request. setUserID adds the ID to check as the userID
 * parameter before the request is sent.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.session.NXToySession;

public class NXToyCheckEmailAccountRegisteredRequest extends NXToyRequest {

    public NXToyCheckEmailAccountRegisteredRequest(NXToySession session) {
        super(NXToyRequestType.CheckEmailAccountRegistered, session);
    }

    public void setUserID(String userID) {
        addParam("userID", userID);
    }
}
