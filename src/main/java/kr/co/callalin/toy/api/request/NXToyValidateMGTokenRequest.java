package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.session.NXToySession;

/**
 * Asks whether a restore code (the 16-character backup code of an account) is valid.
 */
public class NXToyValidateMGTokenRequest extends NXToyRequest {

    public NXToyValidateMGTokenRequest(NXToySession session) {
        super(NXToyRequestType.ValidateMGToken, session);
    }

    /**
     * The restore code goes to the server as the mgToken parameter.
     */
    public void set(String mgToken) {
        addParam("mgToken", mgToken);
    }
}
