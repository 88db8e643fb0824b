/*
 * Banner-list answer; result and its bannerList stay null until assigned.
 */
package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.toy.api.result.model.NXToyBanner;

public class NXToyBannerListResult extends NXToyResult {
    public ResultSet result;

    public static class ResultSet {
        public List<NXToyBanner> bannerList;
    }
}
