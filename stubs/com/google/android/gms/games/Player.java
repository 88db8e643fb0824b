// Stand-in for the game platform's Player: the ID, name and image URIs given to Games.signInPlayer.
package com.google.android.gms.games;

import android.net.Uri;

public final class Player {

    private final String playerId;
    private final String name;
    private final Uri iconImageUri;
    private final Uri hiResImageUri;

    Player(String playerId, String name, Uri iconImageUri, Uri hiResImageUri) {
        this.playerId = playerId;
        this.name = name;
        this.iconImageUri = iconImageUri;
        this.hiResImageUri = hiResImageUri;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getName() {
        return name;
    }

    public Uri getIconImageUri() {
        return iconImageUri;
    }

    public Uri getHiResImageUri() {
        return hiResImageUri;
    }

    // Nobody else plays on this device, so there is no "last played with" time.
    public long getLastPlayedWithTimestamp() {
        return -1;
    }
}
