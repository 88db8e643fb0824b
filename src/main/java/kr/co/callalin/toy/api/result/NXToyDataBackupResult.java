package kr.co.callalin.toy.api.result;

/**
 * The signed-in account's backup code: another account restores its game data with it.
 */
public class NXToyDataBackupResult extends NXToyResult {
    /**
     * This is not created here, so it stays null until something fills it.
     */
    public ResultSet result;

    public static class ResultSet {
        public String mgToken;
    }
}
