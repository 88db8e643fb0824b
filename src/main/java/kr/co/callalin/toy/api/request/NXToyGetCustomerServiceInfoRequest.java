/*
 * Sends no parameters beyond the session's. The answer is read into
 * NXToyCustomerServiceInfoResult.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.session.NXToySession;

/**
 * Asks for the service's customer-service contacts.
 */
public class NXToyGetCustomerServiceInfoRequest extends NXToyRequest {

    public NXToyGetCustomerServiceInfoRequest(NXToySession session) {
        super(NXToyRequestType.GetSvcInfoForCS, session);
    }
}
