// Stand-in for the game platform's PlayerStats: all zeros, as for a new player.
package com.google.android.gms.games.stats;

public final class PlayerStats {

    PlayerStats() {
    }

    /**
     * Every getter gives zero in this stub, while the platform returns UNSET_VALUE (-1) where a
     * value is not available.
     */
    public float getAverageSessionLength() {
        return 0f;
    }

    public float getChurnProbability() {
        return 0f;
    }

    public int getDaysSinceLastPlayed() {
        return 0;
    }

    public float getHighSpenderProbability() {
        return 0f;
    }

    public int getNumberOfPurchases() {
        return 0;
    }

    public int getNumberOfSessions() {
        return 0;
    }

    public float getSessionPercentile() {
        return 0f;
    }

    public float getSpendPercentile() {
        return 0f;
    }

    public float getSpendProbability() {
        return 0f;
    }

    public float getTotalSpendNext28Days() {
        return 0f;
    }
}
