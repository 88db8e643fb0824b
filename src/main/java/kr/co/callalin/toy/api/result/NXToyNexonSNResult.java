/*
 * Serial-number answer; result exists from construction, so the serial reads 0 until set.
 */
package kr.co.callalin.toy.api.result;

public class NXToyNexonSNResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public long nexonSN;
    }
}
