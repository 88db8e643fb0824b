package kr.co.callalin.npaccount.plate.result;

import kr.co.callalin.toy.api.result.NXToyResult;

/**
 * Answer of a plate item that hands its meta to the game: result is the meta as JSON.
 */
public class NXToyPlateActionPerformedResult extends NXToyResult {
    /**
     * Null until assigned, since the constructor sets only the error fields.
     */
    public String result;

    public NXToyPlateActionPerformedResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
