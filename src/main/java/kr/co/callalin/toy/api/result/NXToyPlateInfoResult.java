/*
 * Plate answer holding a title and its items; NXToyBasePlate keeps these two fields plus a group.
 */
package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.toy.api.result.model.NXToyPlateInfo;

public class NXToyPlateInfoResult extends NXToyResult {
    public ResultSet result;

    public static class ResultSet {
        public String title;
        public List<NXToyPlateInfo> items;
    }
}
