/*
 * Push-on answer, also inherited by NXToyOffPushResult; createdAt is UTC text.
 */
package kr.co.callalin.toy.api.result;

public class NXToyOnPushResult extends NXToyResult {
    public ResultSet result;

    public static class ResultSet {
        /** yyyyMMddHHmmss, UTC. */
        public String createdAt;
    }
}
