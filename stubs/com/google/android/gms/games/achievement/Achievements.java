// Stand-in for the game platform's Achievements API: achievements and each player's progress kept in memory.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// An ID the platform does not know yet is created on first use, named after its ID: by unlock as a
// standard achievement, by increment or setSteps as an incremental one of NEW_INCREMENTAL_TOTAL_STEPS
// steps. Steps never go down and are capped at the total; reaching the total unlocks. Unlocking an
// incremental achievement completes its steps. Increment or setSteps on a standard achievement
// changes nothing and gives STATUS_ACHIEVEMENT_NOT_INCREMENTAL; every other update gives STATUS_OK.
// Every call needs a connected client with a signed-in player, else IllegalStateException.
public final class Achievements {

    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    public static final int NEW_INCREMENTAL_TOTAL_STEPS = 100;

    public static final class UpdateAchievementResult implements Result {

        private final Status status;

        UpdateAchievementResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    public static final class LoadAchievementsResult implements Result {

        private final Status status;
        private final AchievementBuffer achievements;

        LoadAchievementsResult(Status status, AchievementBuffer achievements) {
            this.status = status;
            this.achievements = achievements;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public AchievementBuffer getAchievements() {
            return achievements;
        }
    }

    private static final int UNLOCK = 0;
    private static final int INCREMENT = 1;
    private static final int SET_STEPS = 2;

    // Achievement ID -> definition (state REVEALED, 0 steps), in creation order.
    private final Map<String, Achievement> definitions = new LinkedHashMap<>();
    // Player ID -> achievement ID -> that player's progress.
    private final Map<String, Map<String, Achievement>> progress = new HashMap<>();

    public Achievements() {
    }

    public void unlock(GoogleApiClient client, String id) {
        update(client, id, UNLOCK, 0);
    }

    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
        return result(update(client, id, UNLOCK, 0));
    }

    public void increment(GoogleApiClient client, String id, int numSteps) {
        update(client, id, INCREMENT, numSteps);
    }

    public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps) {
        return result(update(client, id, INCREMENT, numSteps));
    }

    public void setSteps(GoogleApiClient client, String id, int numSteps) {
        update(client, id, SET_STEPS, numSteps);
    }

    public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
        return result(update(client, id, SET_STEPS, numSteps));
    }

    // All known achievements with the current player's progress; forceReload changes nothing.
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        Map<String, Achievement> mine = playerProgress(client);
        List<Achievement> list = new ArrayList<>();
        for (Achievement definition : definitions.values()) {
            Achievement own = mine.get(definition.achievementId);
            list.add(own != null ? own.copy() : definition.copy());
        }
        return new PendingResult<>(new LoadAchievementsResult(status(GamesStatusCodes.STATUS_OK),
                new AchievementBuffer(list)));
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        Games.Players.getCurrentPlayer(client);
        return new Intent(ACTION_SHOW_ACHIEVEMENTS);
    }

    private int update(GoogleApiClient client, String id, int operation, int numSteps) {
        Map<String, Achievement> mine = playerProgress(client);
        Achievement definition = definitions.get(id);
        if (definition == null) {
            // An unknown ID is created here; the real API rejects it with
            // STATUS_ACHIEVEMENT_UNKNOWN.
            definition = operation == UNLOCK
                    ? new Achievement(id, id, Achievement.TYPE_STANDARD, 0, Achievement.STATE_REVEALED, 0)
                    : new Achievement(id, id, Achievement.TYPE_INCREMENTAL, NEW_INCREMENTAL_TOTAL_STEPS,
                            Achievement.STATE_REVEALED, 0);
            definitions.put(id, definition);
        }
        Achievement own = mine.get(id);
        if (own == null) {
            own = definition.copy();
            mine.put(id, own);
        }
        if (operation == UNLOCK) {
            own.state = Achievement.STATE_UNLOCKED;
            if (own.type == Achievement.TYPE_INCREMENTAL) {
                own.currentSteps = own.totalSteps;
            }
            return GamesStatusCodes.STATUS_OK;
        }
        if (own.type != Achievement.TYPE_INCREMENTAL) {
            return GamesStatusCodes.STATUS_ACHIEVEMENT_NOT_INCREMENTAL;
        }
        int steps = operation == INCREMENT ? own.currentSteps + numSteps : numSteps;
        own.currentSteps = Math.min(own.totalSteps, Math.max(own.currentSteps, steps));
        if (own.currentSteps >= own.totalSteps) {
            own.state = Achievement.STATE_UNLOCKED;
        }
        return GamesStatusCodes.STATUS_OK;
    }

    private Map<String, Achievement> playerProgress(GoogleApiClient client) {
        String playerId = Games.Players.getCurrentPlayerId(client);
        Map<String, Achievement> mine = progress.get(playerId);
        if (mine == null) {
            mine = new HashMap<>();
            progress.put(playerId, mine);
        }
        return mine;
    }

    private static PendingResult<UpdateAchievementResult> result(int statusCode) {
        return new PendingResult<>(new UpdateAchievementResult(status(statusCode)));
    }

    private static Status status(int statusCode) {
        return new Status(statusCode, GamesStatusCodes.getStatusString(statusCode));
    }
}
