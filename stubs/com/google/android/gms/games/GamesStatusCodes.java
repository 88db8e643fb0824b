// Stand-in for the game platform's status codes and their names.
package com.google.android.gms.games;

public final class GamesStatusCodes {

    public static final int STATUS_OK = 0;
    public static final int STATUS_ACHIEVEMENT_NOT_INCREMENTAL = 3002;

    private GamesStatusCodes() {
    }

    /**
     * Names only two codes; the platform's class names many more.
     */
    public static String getStatusString(int statusCode) {
        switch (statusCode) {
            case STATUS_OK:
                return "STATUS_OK";
            case STATUS_ACHIEVEMENT_NOT_INCREMENTAL:
                return "STATUS_ACHIEVEMENT_NOT_INCREMENTAL";
            default:
                return "unknown status code " + statusCode;
        }
    }
}
