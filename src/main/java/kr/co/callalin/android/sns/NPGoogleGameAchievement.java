/*
 * Plain holder of one achievement's values, with public fields and no behaviour.
 */
package kr.co.callalin.android.sns;

public class NPGoogleGameAchievement {
    public String achievementID;
    public String name;
    public int type;
    public int state;
    public int currentSteps;
    public int totalSteps;
}
