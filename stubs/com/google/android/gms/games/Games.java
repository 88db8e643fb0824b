// Stand-in for the game platform's entry point: the device's signed-in player kept in memory, and the static API objects.
package com.google.android.gms.games;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.stats.Stats;
import com.google.android.gms.games.video.Videos;

public final class Games {

    // Action of the sign-in Intent started by ConnectionResult.startResolutionForResult.
    public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";

    // Manifest meta-data holding the game's app ID.
    public static final String APP_ID_META_DATA = "com.google.android.gms.games.APP_ID";

    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("games");

    public static final Players Players = new Players();
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Videos Videos = new Videos();
    public static final Stats Stats = new Stats();

    private static Player signedInPlayer;

    private Games() {
    }

    // Signs a player in on this device (the host's answer to the sign-in screen, or a test's setup).
    public static void signInPlayer(String playerId, String displayName) {
        signInPlayer(playerId, displayName, null, null);
    }

    public static void signInPlayer(String playerId, String displayName, Uri iconImageUri, Uri hiResImageUri) {
        signedInPlayer = new Player(playerId, displayName, iconImageUri, hiResImageUri);
    }

    // The player signed in on this device, or null.
    public static Player getSignedInPlayer() {
        return signedInPlayer;
    }

    public static String getAppId(GoogleApiClient client) {
        Context context = client.getContext();
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData == null ? null : ai.metaData.getString(APP_ID_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // Signs the player out of this device; the client stays connected until disconnect().
    public static PendingResult<Status> signOut(GoogleApiClient client) {
        Players.getCurrentPlayer(client);
        signedInPlayer = null;
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS,
                GamesStatusCodes.getStatusString(CommonStatusCodes.SUCCESS)));
    }

    public static void setViewForPopups(GoogleApiClient client, View view) {
        client.setViewForPopups(view);
    }
}
