/*
 * Login-type answer; result exists from construction, so loginType reads 0 until set.
 */
package kr.co.callalin.toy.api.result;

public class NXToyLoginTypeResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public int loginType;
    }
}
