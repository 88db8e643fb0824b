// Stand-in for the game platform's LeaderboardScore: a player's best score on one leaderboard and its rank.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public final class LeaderboardScore {

    private final long rank;
    private final long rawScore;
    private final long timestampMillis;
    private final Player scoreHolder;

    LeaderboardScore(long rank, long rawScore, long timestampMillis, Player scoreHolder) {
        this.rank = rank;
        this.rawScore = rawScore;
        this.timestampMillis = timestampMillis;
        this.scoreHolder = scoreHolder;
    }

    public long getRank() {
        return rank;
    }

    public String getDisplayRank() {
        // Plain digits in this stub, unlike the platform, which returns a locale-formatted rank
        // string.
        return String.valueOf(rank);
    }

    public long getRawScore() {
        return rawScore;
    }

    public String getDisplayScore() {
        // Plain digits in this stub, unlike the platform, which formats the score as the
        // leaderboard is set up.
        return String.valueOf(rawScore);
    }

    public Player getScoreHolder() {
        return scoreHolder;
    }

    public String getScoreHolderDisplayName() {
        return scoreHolder.getName();
    }

    // Scores are submitted without a tag.
    public String getScoreTag() {
        return null;
    }

    public long getTimestampMillis() {
        return timestampMillis;
    }

    @Override
    public String toString() {
        return "LeaderboardScore{rank=" + rank + ", score=" + rawScore + ", holder=" + scoreHolder.getName() + "}";
    }
}
