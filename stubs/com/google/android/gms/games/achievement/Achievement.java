// Stand-in for the game platform's Achievement: a snapshot of one achievement's definition and the player's progress.
package com.google.android.gms.games.achievement;

public final class Achievement {

    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;

    final String achievementId;
    final String name;
    final int type;
    final int totalSteps;
    int state;
    int currentSteps;

    Achievement(String achievementId, String name, int type, int totalSteps, int state, int currentSteps) {
        this.achievementId = achievementId;
        this.name = name;
        this.type = type;
        this.totalSteps = totalSteps;
        this.state = state;
        this.currentSteps = currentSteps;
    }

    Achievement copy() {
        return new Achievement(achievementId, name, type, totalSteps, state, currentSteps);
    }

    public String getAchievementId() {
        return achievementId;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    /**
     * getCurrentSteps and getTotalSteps answer for any type; the real Achievement throws unless
     * the type is incremental.
     */
    public int getCurrentSteps() {
        return currentSteps;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    @Override
    public String toString() {
        return "Achievement{id=" + achievementId + ", name=" + name + ", type=" + type + ", state=" + state
                + ", steps=" + currentSteps + "/" + totalSteps + "}";
    }
}
