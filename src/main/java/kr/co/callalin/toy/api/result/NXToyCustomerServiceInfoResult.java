package kr.co.callalin.toy.api.result;

public class NXToyCustomerServiceInfoResult extends NXToyResult {
    /**
     * This is not created here, so it stays null until something fills it.
     */
    public ResultSet result;

    /** How to reach the service's customer service. */
    public static class ResultSet {
        public String email;
        public String phone;
        public String hours;
    }
}
