package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.session.NXToySession;

/**
 * Signs in with a login type; its answer signs the session in.
 */
public class NXToyLoginRequest extends NXToyRequest {

    /**
     * type should be a login type such as getTypeFromLoginType gives. Only a successful answer
     * read into NXToyLoginResult signs the session in.
     */
    public NXToyLoginRequest(NXToyRequestType type, NXToySession session) {
        super(type, session);
    }

    /** userID is the account's id for the type (e-mail, member id, player id, device id). */
    public void set(String userID, String password, int loginType) {
        addParam("userID", userID);
        addParam("passwd", password);
        addParam("loginType", loginType);
    }
}
