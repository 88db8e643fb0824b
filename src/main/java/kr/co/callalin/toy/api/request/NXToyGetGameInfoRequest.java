package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.session.NXToySession;

/**
 * Asks for the game's information (name, company, rating).
 */
public class NXToyGetGameInfoRequest extends NXToyRequest {

    /**
     * Sends only the session's npsn and npToken; the answer is read into NXToyGameInfoResult.
     */
    public NXToyGetGameInfoRequest(NXToySession session) {
        super(NXToyRequestType.GetGameInfo, session);
    }
}
