/*
 * A GetTerms request with no parameters of its own; the answer becomes an NXToyTermResult.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.session.NXToySession;

public class NXToyGetTermsRequest extends NXToyRequest {

    public NXToyGetTermsRequest(NXToySession session) {
        super(NXToyRequestType.GetTerms, session);
    }
}
