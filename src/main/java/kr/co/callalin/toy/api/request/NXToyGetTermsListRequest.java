package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.session.NXToySession;

/**
 * Asks for a list of terms. Which list is returned is chosen by termsMethod.
 */
public class NXToyGetTermsListRequest extends NXToyRequest {

    public NXToyGetTermsListRequest(NXToySession session) {
        super(NXToyRequestType.GetTermsList, session);
    }

    /** "app" for the login terms, "baseplate" for the settings list. */
    public void setTermsMethod(String termsMethod) {
        addParam("termsMethod", termsMethod);
    }
}
