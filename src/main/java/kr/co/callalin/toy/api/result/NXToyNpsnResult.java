/*
 * Serial-number answer; result has no initializer and stays null until assigned.
 */
package kr.co.callalin.toy.api.result;

public class NXToyNpsnResult extends NXToyResult {
    public ResultSet result;

    public static class ResultSet {
        public long npSN;
    }
}
