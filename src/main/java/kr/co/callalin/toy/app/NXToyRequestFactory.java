/*
 * Turns a request type into the request object that carries it, built with the given session. The
 * caller casts the returned NXToyRequest to the class for its type and sets that type's
 * parameters, such as ValidateMGToken's set, before sending. A type with no case gets the plain
 * NXToyRequest, which has no typed setters.
 */
package kr.co.callalin.toy.app;

import kr.co.callalin.toy.api.request.NXToyCheckEmailAccountRegisteredRequest;
import kr.co.callalin.toy.api.request.NXToyEmailAccountResetPasswordRequest;
import kr.co.callalin.toy.api.request.NXToyEmailAccountSignUpRequest;
import kr.co.callalin.toy.api.request.NXToyGetCustomerServiceInfoRequest;
import kr.co.callalin.toy.api.request.NXToyGetGameInfoRequest;
import kr.co.callalin.toy.api.request.NXToyGetNpsnRequest;
import kr.co.callalin.toy.api.request.NXToyGetPlateInfoRequest;
import kr.co.callalin.toy.api.request.NXToyGetTermsListRequest;
import kr.co.callalin.toy.api.request.NXToyGetTermsRequest;
import kr.co.callalin.toy.api.request.NXToyLoginRequest;
import kr.co.callalin.toy.api.request.NXToyRequest;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.request.NXToyValidateMGTokenRequest;
import kr.co.callalin.toy.session.NXToySession;

public class NXToyRequestFactory {

    /** The request class of the type, for the caller to cast to and set. */
    public static NXToyRequest createRequest(NXToyRequestType type, NXToySession session) {
        // A null type throws NullPointerException here, as any switch over an enum does.
        switch (type) {
            // The four login types share one class, which is given the type so each login keeps
            // its own type code.
            case LoginWithNXCom:
            case LoginWithEmail:
            case LoginWithGoogleGame:
            case LoginWithGuest:
                return new NXToyLoginRequest(type, session);
            case CheckEmailAccountRegistered:
                return new NXToyCheckEmailAccountRegisteredRequest(session);
            case EmailAccountSignUp:
                return new NXToyEmailAccountSignUpRequest(session);
            case EmailAccountResetPassword:
                return new NXToyEmailAccountResetPasswordRequest(session);
            case GetNpsnWithEmail:
                return new NXToyGetNpsnRequest(session);
            case GetTerms:
                return new NXToyGetTermsRequest(session);
            case GetTermsList:
                return new NXToyGetTermsListRequest(session);
            case ValidateMGToken:
                return new NXToyValidateMGTokenRequest(session);
            case GetPlateInfo:
                return new NXToyGetPlateInfoRequest(session);
            case GetGameInfo:
                return new NXToyGetGameInfoRequest(session);
            case GetSvcInfoForCS:
                return new NXToyGetCustomerServiceInfoRequest(session);
            // A new type that needs its own parameters must get a case here, or it is built as a
            // plain request with nothing to set.
            default:
                return new NXToyRequest(type, session);
        }
    }
}
