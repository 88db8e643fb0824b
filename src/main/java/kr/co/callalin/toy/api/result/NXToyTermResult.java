/*
 * Terms answer; unlike NXToyTermsListResult its result exists from construction, but terms stays
 * null until set.
 */
package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.toy.api.result.model.NXToyTerm;

public class NXToyTermResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public List<NXToyTerm> terms;
    }
}
