/*
 * Drives NPGoogleGame in a Robolectric activity and checks what each listener answer carries, with
 * the tests setting the signed-in player on the Games class directly. Each test first signs a
 * player in on the device and then logs the plugin in. Requests go through call, which hands a
 * fresh Answer to the plugin and blocks until its onResult has run. Screens the plugin opens are
 * read back from the host activity's shadow as intents started for a result. setUp clears the
 * Games sign-in state and builds a new host and plugin, so no player or connection carries over
 * between tests.
 */
package kr.co.callalin.android.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.video.Videos;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.Hosts;

@RunWith(RobolectricTestRunner.class)
public class NPGoogleGameTest {

    /** One listener answer, waited for on the main looper. */
    static class Answer implements NXAuthListener {
        /**
         * Stays null until onResult runs, which is what await polls for; a boxed Integer lets a
         * real code of 0 count as an answer.
         */
        Integer code;
        String message;
        Bundle extras;

        @Override
        public void onResult(int resultCode, String resultMessage, Bundle data) {
            code = resultCode;
            message = resultMessage;
            extras = data;
        }

        /**
         * Returns this so a request and the read of its answer fit in one expression, as in
         * call(...).code.
         */
        Answer await() {
            Hosts.await(() -> code != null);
            return this;
        }
    }

    private Activity host;
    private NPGoogleGame plugin;

    @Before
    public void setUp() {
        // Resets the signed-in player kept on Games, so a test that never calls login starts
        // signed out, as callsWhenNotConnectedAnswerNotConnected needs.
        Hosts.clear(Games.class, "signedInPlayer");
        host = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = new NPGoogleGame(host);
    }

    /** Signs the player in on the device, then logs the plugin in as the program does. */
    private void login(String playerId) {
        // The icon and hi-res URIs are built from the id, so later assertions can tell whose
        // images a profile or score carries.
        Games.signInPlayer(playerId, "Kim", Uri.parse("content://games/icon/" + playerId),
                Uri.parse("content://games/hires/" + playerId));
        // The plugin's login answers 0 here because a player is already signed in on the device;
        // tests call this helper before any request that needs the connection.
        assertEquals(0, (int) call(a -> plugin.login(host, a)).code);
    }

    /**
     * The request must pass its Answer to the plugin as the listener, or await has no answer to
     * wait for.
     */
    private Answer call(java.util.function.Consumer<Answer> request) {
        Answer answer = new Answer();
        request.accept(answer);
        return answer.await();
    }

    /**
     * Takes the next intent started for a result off the host's list, so each call consumes one
     * screen; it returns null once none is left.
     */
    private ShadowActivity.IntentForResult started() {
        return shadowOf(host).getNextStartedActivityForResult();
    }

    @Test
    public void userInfoAndIdAreThePlayers() {
        login("p-info");
        Bundle info = call(a -> plugin.getUserInfo(host, a)).extras;
        assertEquals("p-info", info.getString("KEY_ID"));
        assertEquals("Kim", info.getString("KEY_PERSON_NAME"));
        assertEquals("content://games/icon/p-info", info.getString("KEY_PICTURE_URL"));
        // getGcId returns the same player id synchronously, without a listener.
        assertEquals("p-info", plugin.getGcId());
        // The access token is this fixed string, not one issued per player.
        assertEquals("GoogleGame_Token", call(a -> plugin.getAccessToken(host, a)).extras.getString("KEY_ACCESSTOKEN"));
    }

    /**
     * Scans the list by achievementID and fails with the missing id instead of returning null, so
     * a lost achievement names itself in the failure.
     */
    private static JSONObject byId(JSONArray list, String id) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (id.equals(list.getJSONObject(i).getString("achievementID"))) {
                return list.getJSONObject(i);
            }
        }
        throw new AssertionError(id + " not loaded");
    }

    @Test
    public void achievementsAreUpdatedLoadedAndShown() throws Exception {
        login("p-ach");
        // These three calls take no listener; their effect shows only in the list loaded below.
        plugin.unlockAchievement(host, "ach-first-win");
        plugin.incrementAchievement(host, "ach-coins", 30);
        plugin.setStepsAchievement(host, "ach-levels", 40);
        assertEquals(0, (int) call(a -> plugin.unlockAchievementImmediate(host, "ach-boss", a)).code);
        // ach-coins now holds 30 from the plain increment plus 20 from this one, the 50 checked
        // below.
        assertEquals(0, (int) call(a -> plugin.incrementAchievementImmediate(host, "ach-coins", 20, a)).code);
        Answer steps = call(a -> plugin.setStepsAchievementImmediate(host, "ach-levels", 100, a));
        assertEquals("STATUS_OK", steps.message);
        // ach-boss was unlocked as a plain achievement, so incrementing it answers the Games
        // status for a non-incremental achievement instead of 0.
        assertEquals(GamesStatusCodes.STATUS_ACHIEVEMENT_NOT_INCREMENTAL, (int) call(a -> plugin.incrementAchievementImmediate(host, "ach-boss", 1, a)).code);

        String json = call(a -> plugin.loadAchievementData(host, true, a)).extras.getString("KEY_ACH_LIST");
        JSONArray list = new JSONObject(json).getJSONArray("acheivements");
        JSONObject first = byId(list, "ach-first-win");
        // In the Games API, type 0 is a standard achievement and state 0 is unlocked; the
        // incremental ach-coins at 50 of 100 steps stays at state 1, revealed.
        assertEquals(0, first.getInt("type"));
        assertEquals(0, first.getInt("state"));
        JSONObject coins = byId(list, "ach-coins");
        assertEquals(1, coins.getInt("state"));
        assertEquals(50, coins.getInt("currentSteps"));
        assertEquals(100, coins.getInt("totalSteps"));
        JSONObject levels = byId(list, "ach-levels");
        // Setting ach-levels to 100 steps, reached from 40, leaves it unlocked.
        assertEquals(0, levels.getInt("state"));
        assertEquals(100, levels.getInt("currentSteps"));
        assertEquals(0, byId(list, "ach-boss").getInt("state"));

        // A null listener is accepted here; the result is the started intent, checked by its
        // request code and action.
        plugin.showAchievement(host, null);
        ShadowActivity.IntentForResult shown = started();
        assertEquals(NPGoogleGame.REQUEST_ACHIEVEMENTS, shown.requestCode);
        assertEquals(Achievements.ACTION_SHOW_ACHIEVEMENTS, shown.intent.getAction());
    }

    @Test
    public void leaderboardsKeepTheBestScoreAndAreShown() throws Exception {
        login("p-lb");
        plugin.submitScore(host, "lb-stage", 500);
        // The scores go in as 500, then 800, then 300; the stored score stays at the best, 800,
        // not the last one sent.
        assertEquals(0, (int) call(a -> plugin.submitScoreImmediate(host, "lb-stage", 800, a)).code);
        plugin.submitScore(host, "lb-stage", 300);

        String json = call(a -> plugin.loadCurrentPlayerLeaderboardScore(host, "lb-stage", 2, 0, a))
                .extras.getString("KEY_PLAYER_SCORE");
        JSONObject score = new JSONObject(json).getJSONObject("score");
        assertEquals(800, score.getLong("rawScore"));
        assertEquals("800", score.getString("displayScore"));
        assertEquals(1, score.getLong("rank"));
        assertEquals("Kim", score.getString("scoreHolderDisplayName"));
        assertEquals("content://games/hires/p-lb", score.getString("scoreHolderHiResImageUrl"));
        assertEquals("content://games/icon/p-lb", score.getString("scoreHolderIconImageUrl"));
        // A leaderboard with no score for the player answers an empty string rather than JSON.
        assertEquals("", call(a -> plugin.loadCurrentPlayerLeaderboardScore(host, "lb-none", 2, 0, a))
                .extras.getString("KEY_PLAYER_SCORE"));

        // Ada is signed in on the device without plugin.login; her 42 ranks below the 800, and
        // since she signed in without image URIs her score carries empty image URLs.
        Games.signInPlayer("p-ada", "Ada");
        plugin.submitScore(host, "lb-stage", 42);
        JSONObject ada = new JSONObject(call(a -> plugin.loadCurrentPlayerLeaderboardScore(host, "lb-stage", 2, 0, a))
                .extras.getString("KEY_PLAYER_SCORE")).getJSONObject("score");
        assertEquals(2, ada.getLong("rank"));
        assertEquals("", ada.getString("scoreHolderHiResImageUrl"));
        assertEquals("", ada.getString("scoreHolderIconImageUrl"));

        plugin.showLeaderBoard(host, "lb-stage", null);
        ShadowActivity.IntentForResult one = started();
        assertEquals(NPGoogleGame.REQUEST_LEADERBOARD, one.requestCode);
        assertEquals("lb-stage", one.intent.getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));
        plugin.showAllLeaderBoard(host, null);
        ShadowActivity.IntentForResult all = started();
        assertEquals(NPGoogleGame.REQUEST_LEADERBOARD, all.requestCode);
        assertEquals(Leaderboards.ACTION_SHOW_ALL_LEADERBOARDS, all.intent.getAction());
    }

    @Test
    public void screenCaptureOpensTheOverlay() {
        login("p-video");
        Answer answer = new Answer();
        plugin.screenCapture(host, answer);
        // The overlay may start after screenCapture returns, so the test waits with peek, which
        // leaves the intent in place for started() to take.
        Hosts.await(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult overlay = started();
        assertEquals(NPGoogleGame.REQUEST_SCREEN_CAPTURE, overlay.requestCode);
        assertEquals(Videos.ACTION_SHOW_CAPTURE_OVERLAY, overlay.intent.getAction());
        // The listener has not been answered by the time the overlay opens.
        assertNull(answer.code);
    }

    @Test
    public void playerStatsComeAsJson() throws Exception {
        login("p-stats");
        String json = call(a -> plugin.getPlayerStats(true, a)).extras.getString("KEY_PLAYER_STATS");
        JSONObject stats = new JSONObject(json);
        // A player with no recorded play reports zero sessions and zero churn probability.
        assertEquals(0, stats.getInt("numberOfSessions"));
        assertEquals(0.0, stats.getDouble("churnProbability"), 0.0);
    }

    @Test
    public void logoutAndDisconnectLeaveThePluginNotConnected() {
        login("p-out");
        assertEquals(0, (int) call(a -> plugin.logout(host, a)).code);
        assertFalse(plugin.isConnected());
        assertNull(Games.getSignedInPlayer());
        // Once logged out, both isConnect and a second logout answer not-connected instead of 0.
        assertEquals(NPGoogleGame.CODE_GOOGLEGAME_NOT_CONNECTED, (int) call(a -> plugin.isConnect(host, a)).code);
        assertEquals(NPGoogleGame.CODE_GOOGLEGAME_NOT_CONNECTED, (int) call(a -> plugin.logout(host, a)).code);

        // Logs back in with the same id so disconnect starts from a connected plugin.
        login("p-out");
        assertEquals(0, (int) call(a -> plugin.disconnect(a)).code);
        assertEquals(NPGoogleGame.CODE_GOOGLEGAME_NOT_CONNECTED, (int) call(a -> plugin.isConnect(host, a)).code);
        assertEquals(NPGoogleGame.CODE_GOOGLEGAME_NOT_CONNECTED, (int) call(a -> plugin.disconnect(a)).code);
        // After disconnect the player id falls back to the empty string.
        assertEquals("", plugin.getGcId());
    }

    /** The rule: a call that needs the connection answers 90611 and leaves a fresh client. */
    @Test
    public void callsWhenNotConnectedAnswerNotConnected() throws Exception {
        // Reads the private mGoogleApiClient by reflection to compare the client object before and
        // after the failed calls.
        java.lang.reflect.Field client = NPGoogleGame.class.getDeclaredField("mGoogleApiClient");
        client.setAccessible(true);
        Object before = client.get(plugin);
        assertEquals(NPGoogleGame.CODE_GOOGLEGAME_NOT_CONNECTED, (int) call(a -> plugin.getUserInfo(host, a)).code);
        assertEquals(NPGoogleGame.CODE_GOOGLEGAME_NOT_CONNECTED, (int) call(a -> plugin.loadAchievementData(host, false, a)).code);
        // A different object now sits in the field, so the not-connected calls replaced the
        // client.
        assertNotSame(before, client.get(plugin));
        assertEquals(NPGoogleGame.CODE_GOOGLEGAME_NOT_CONNECTED, (int) call(a -> plugin.showAchievement(host, a)).code);
        assertEquals(NPGoogleGame.CODE_GOOGLEGAME_NOT_CONNECTED, (int) call(a -> plugin.getPlayerStats(false, a)).code);
        // showAchievement answered not-connected without starting the achievements screen.
        assertNull(started());
    }
}
