// Stand-in for the game platform's Stats API: every player's stats are those of a new player (all zeros).
package com.google.android.gms.games.stats;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

// Every call needs a connected client with a signed-in player, else IllegalStateException.
public final class Stats {

    public static final class LoadPlayerStatsResult implements Result {

        private final Status status;
        private final PlayerStats playerStats;

        LoadPlayerStatsResult(Status status, PlayerStats playerStats) {
            this.status = status;
            this.playerStats = playerStats;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public PlayerStats getPlayerStats() {
            return playerStats;
        }
    }

    public Stats() {
    }

    /**
     * forceReload is ignored; the real call then fetches fresh stats from the server.
     */
    public PendingResult<LoadPlayerStatsResult> loadPlayerStats(GoogleApiClient client, boolean forceReload) {
        Games.Players.getCurrentPlayer(client);
        return new PendingResult<>(new LoadPlayerStatsResult(new Status(GamesStatusCodes.STATUS_OK,
                GamesStatusCodes.getStatusString(GamesStatusCodes.STATUS_OK)), new PlayerStats()));
    }
}
