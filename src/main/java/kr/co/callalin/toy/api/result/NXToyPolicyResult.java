package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.toy.api.result.model.NXToyPolicy;

public class NXToyPolicyResult extends NXToyResult {
    /**
     * This is not created here, so it stays null until something fills it.
     */
    public ResultSet result;

    public static class ResultSet {
        /** The policies that apply to the account. */
        public List<NXToyPolicy> policy;
    }
}
