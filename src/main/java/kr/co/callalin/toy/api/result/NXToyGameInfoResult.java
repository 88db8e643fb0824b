/*
 * Game-information answer with name, company and rating text; result stays null until assigned.
 */
package kr.co.callalin.toy.api.result;

public class NXToyGameInfoResult extends NXToyResult {
    public ResultSet result;

    public static class ResultSet {
        public String gameName;
        public String company;
        public String rating;
        public String ratingNumber;
    }
}
