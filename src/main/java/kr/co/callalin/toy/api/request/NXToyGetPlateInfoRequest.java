package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.session.NXToySession;

/**
 * Asks for the plate (settings menu) of a group: its title and items.
 */
public class NXToyGetPlateInfoRequest extends NXToyRequest {

    public NXToyGetPlateInfoRequest(NXToySession session) {
        super(NXToyRequestType.GetPlateInfo, session);
    }

    /**
     * group goes into the JSON body as a number, not a string.
     */
    public void setGroup(int group) {
        addParam("group", group);
    }
}
