/*
 * Builds a GetNpsnWithEmail request. set adds userID, passwd and loginType, and the answer is read
 * into NXToyNpsnResult.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.session.NXToySession;

public class NXToyGetNpsnRequest extends NXToyRequest {

    public NXToyGetNpsnRequest(NXToySession session) {
        super(NXToyRequestType.GetNpsnWithEmail, session);
    }

    public void set(String userID, String password, int loginType) {
        addParam("userID", userID);
        addParam("passwd", password);
        addParam("loginType", loginType);
    }
}
