/*
 * Terms-list answer; result has no initializer, so it is null until assigned.
 */
package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.toy.api.result.model.NXToyTerm;

public class NXToyTermsListResult extends NXToyResult {
    public ResultSet result;

    public static class ResultSet {
        public List<NXToyTerm> terms;
    }
}
