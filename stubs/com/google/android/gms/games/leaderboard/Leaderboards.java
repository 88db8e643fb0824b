// Stand-in for the game platform's Leaderboards API: each player's best score per leaderboard kept in memory.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;

import java.util.HashMap;
import java.util.Map;

// Higher is better: a submitted score replaces the player's best only when it is higher. The rank
// is 1 plus the number of players with a higher best score (1 for a single player). Time span and
// collection are not told apart. Every call needs a connected client with a signed-in player, else
// IllegalStateException.
public final class Leaderboards {

    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String ACTION_SHOW_ALL_LEADERBOARDS = "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    /**
     * Holds only a status in this stub, while the platform's result also gives the submitted score
     * data through getScoreData.
     */
    public static final class SubmitScoreResult implements Result {

        private final Status status;

        SubmitScoreResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    public static final class LoadPlayerScoreResult implements Result {

        private final Status status;
        private final LeaderboardScore score;

        LoadPlayerScoreResult(Status status, LeaderboardScore score) {
            this.status = status;
            this.score = score;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        // Null when the player has no score on this leaderboard.
        public LeaderboardScore getScore() {
            return score;
        }
    }

    private static final class Best {

        final Player holder;
        final long score;
        final long timestampMillis;

        Best(Player holder, long score, long timestampMillis) {
            this.holder = holder;
            this.score = score;
            this.timestampMillis = timestampMillis;
        }
    }

    // Leaderboard ID -> player ID -> best score.
    private final Map<String, Map<String, Best>> bestScores = new HashMap<>();

    public Leaderboards() {
    }

    /**
     * Recorded at once in this object's memory, while the platform's fire-and-forget call sends
     * the score to its servers and judges which score is better by the leaderboard's
     * configuration.
     */
    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        Player player = Games.Players.getCurrentPlayer(client);
        Map<String, Best> board = bestScores.get(leaderboardId);
        if (board == null) {
            board = new HashMap<>();
            bestScores.put(leaderboardId, board);
        }
        Best best = board.get(player.getPlayerId());
        if (best == null || score > best.score) {
            board.put(player.getPlayerId(), new Best(player, score, System.currentTimeMillis()));
        }
    }

    public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
        submitScore(client, leaderboardId, score);
        // The status is always STATUS_OK in this stub, while the platform can report failures such
        // as network errors.
        return new PendingResult<>(new SubmitScoreResult(ok()));
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        Games.Players.getCurrentPlayer(client);
        return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        Games.Players.getCurrentPlayer(client);
        return new Intent(ACTION_SHOW_ALL_LEADERBOARDS);
    }

    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
            String leaderboardId, int span, int leaderboardCollection) {
        String playerId = Games.Players.getCurrentPlayerId(client);
        Map<String, Best> board = bestScores.get(leaderboardId);
        Best mine = board == null ? null : board.get(playerId);
        LeaderboardScore score = null;
        if (mine != null) {
            long rank = 1;
            for (Best other : board.values()) {
                if (other.score > mine.score) {
                    rank++;
                }
            }
            score = new LeaderboardScore(rank, mine.score, mine.timestampMillis, mine.holder);
        }
        // Always STATUS_OK here, with no network round trip.
        return new PendingResult<>(new LoadPlayerScoreResult(ok(), score));
    }

    private static Status ok() {
        return new Status(GamesStatusCodes.STATUS_OK, GamesStatusCodes.getStatusString(GamesStatusCodes.STATUS_OK));
    }
}
