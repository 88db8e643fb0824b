/*
 * Plain holder of a player's statistics values, with public fields and no logic or validation.
 */
package kr.co.callalin.android.sns;

public class NPGooglePlayerStats {
    public float averageSessionLength;
    public float churnProbability;
    public int daysSinceLastPlayed;
    public float highSpenderProbability;
    public int numberOfPurchases;
    public int numberOfSessions;
    public float sessionPercentile;
    public float spendPercentile;
    public float spendProbability;
    public float totalSpendNext28Days;
}
