/*
 * Builds API requests tied to the current session. The factory gets the request type together with
 * whatever session the manager holds, including the empty one left after clear.
 */
package kr.co.callalin.npaccount.request;

import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.api.request.NXToyRequest;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.app.NXToyRequestFactory;

public class NXToyRequestUtil {

    /** A request of the type for the signed-in session. */
    public static NXToyRequest create(NXToyRequestType type, NXToySessionManager sessionManager) {
        return NXToyRequestFactory.createRequest(type, sessionManager.getSession());
    }
}
