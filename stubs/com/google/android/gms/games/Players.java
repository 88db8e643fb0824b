// Stand-in for the game platform's Players API: the player signed in on this device.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Players {

    Players() {
    }

    // Throws IllegalStateException when the client is not connected or no player is signed in.
    public Player getCurrentPlayer(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
        Player player = Games.getSignedInPlayer();
        if (player == null) {
            throw new IllegalStateException("No player is signed in");
        }
        return player;
    }

    public String getCurrentPlayerId(GoogleApiClient client) {
        return getCurrentPlayer(client).getPlayerId();
    }
}
