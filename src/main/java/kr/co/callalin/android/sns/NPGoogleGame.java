/*
 * Wraps a Google Play Games GoogleApiClient behind the NXAuthPlugin interface and reports each
 * outcome to an NXAuthListener as an integer code, a message and an optional Bundle. The
 * constructor reads the games app ID from manifest meta-data and builds the client, and many
 * operations do nothing unless that ID is present. Sign-in is asynchronous: login calls connect,
 * then onConnected, onConnectionFailed or the RC_SIGN_IN branch of onActivityResult reports to the
 * stored loginListener, steered by three shared boolean flags. Load calls serialize copied data to
 * JSON strings in the result Bundle, and caught exceptions go to onExecutionError, which rebuilds
 * the client.
 */
package kr.co.callalin.android.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.games.stats.Stats;
import com.google.android.gms.games.video.Videos;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXJsonUtil;

/**
 * Registers itself as the client's connection callbacks and failure listener in createApiClient,
 * so every connection event from the library comes back to onConnected, onConnectionSuspended or
 * onConnectionFailed on this object.
 */
public class NPGoogleGame extends NXAuthPlugin implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	/**
	 * Returned by getServiceName and also put under KEY_SNS_NAME in the Bundle built by
	 * getAccessToken.
	 */
	public static final String SERVICE_NAME = "googlegame";

	public static final String STR_GOOGLEGAME_NOT_SUPPORTED = "Google play game service is not supported.";
	public static final String STR_GOOGLEGAME_NOT_CONNECTED = "Not connected to google play game service.";
	public static final String STR_GOOGLEGAME_ALREADY_SCREEN_CAPTURE = "Google screen capture function is already running.";
	public static final String STR_GOOGLEGAME_PLAYER_STATS_NULL = "There is no google player stats data.";

	/**
	 * Wrapper that loadAchievementData fills with the copied achievements and serializes whole
	 * with NXJsonUtil before storing it under KEY_ACH_LIST.
	 */
	public class NPGPlusAcheivementResult
	{
		public List<NPGoogleGameAchievement> acheivements;
	}

	/**
	 * Wrapper that loadCurrentPlayerLeaderboardScore serializes under KEY_PLAYER_SCORE; it is only
	 * serialized when the service returned a score.
	 */
	public class NPGPlusLeaderboardScoreResult
	{
		public NPGoogleGameLeaderboardScore score;
	}

	/**
	 * The "Immediate" methods and the failure path of screenCapture forward the service's own
	 * status codes instead of these constants, so callers can receive codes from both sets.
	 */
	public static final int SUCCESS = 0;
	public static final int CODE_GOOGLEGAME_SIGN_IN_FAILED = 10002;
	public static final int CODE_GOOGLEGAME_RECONNECT_REQUIRED = 10001;
	public static final int CODE_GOOGLEGAME_LICENSE_FAILED = 10003;
	public static final int CODE_GOOGLEGAME_APP_MISCONFIGURED = 10004;
	public static final int CODE_GOOGLEGAME_LEFT_ROOM = 10005;
	public static final int CODE_GOOGLEGAME_NETWORK_FAILURE = 10006;
	public static final int CODE_GOOGLEGAME_SEND_REQUEST_FAILED = 10007;
	public static final int CODE_GOOGLEGAME_INVALID_ROOM = 10008;

	// error code
	public static final int CODE_GOOGLEGAME_GET_PERSON_FAILED = 90601;
	public static final int CODE_GOOGLEGAME_GET_TOKEN_FAILED = 90602;
	public static final int CODE_GOOGLEGAME_GET_USERINFO_CONNECT_FAILED = 90603;
	public static final int CODE_GOOGLEGAME_GET_FRIENDS_CONNECT_FAILED = 90604;
	public static final int CODE_GOOGLEGAME_GAME_LOAD_ACHEIVE_FAIL = 90605;
	public static final int CODE_GOOGLEGAME_GET_FRIENDS_LOAD_DATA_FAILED = 90606;
	public static final int CODE_GOOGLEGAME_EXPIRE_TOKEN = 90607;
	public static final int CODE_GOOGLEGAME_LOGIN_GET_USERINFO_FAIL = 90608;
	public static final int CODE_GOOGLEGAME_GET_USERINFO_FAIL = 90609;
	public static final int CODE_GOOGLEGAME_LOGIN_FAIL = 90610;
	/**
	 * Reported both when the client is not connected and by onExecutionError for any exception
	 * raised while calling the Games API.
	 */
	public static final int CODE_GOOGLEGAME_NOT_CONNECTED = 90611;
	public static final int CODE_GOOGLEGAME_RECOVERABLE_ERROR = 90612;
	public static final int CODE_GOOGLEGAME_NOT_SUPPORT_DEVICE = 90613;
	public static final int CODE_GOOGLEGAME_LOAD_CURRENT_PLAYER_SCORE_FAIL = 90614;
	public static final int CODE_GOOGLEGAME_CAPTURE_STATE_ALREADY_START = 90615;
	public static final int CODE_GOOGLEGAME_PLAYER_STATS_FAIL = 90616;
	public static final int CODE_GOOGLEGAME_PLAYER_STATS_NULL = 90617;

	/**
	 * Bundle key under which getUserInfo stores the player's last-played-with timestamp, converted
	 * to a string.
	 */
	private static final String LAST_PLAYED_WITH_TIMESTAMP = "lastPlayedWithTimeStamp";

	/**
	 * Request code passed to startResolutionForResult; onActivityResult acts only on this code, so
	 * the host activity must forward its results with it unchanged.
	 */
	public static final int RC_SIGN_IN = 9011;

	public static final int REQUEST_PLAY_SERVICES_RESOLUTION = 9012;
	private static final String KEY_CONNECTION_RESULT = "connectionResult";
	/**
	 * REQUEST_ACHIEVEMENTS, REQUEST_LEADERBOARD and REQUEST_SCREEN_CAPTURE only tag the UI
	 * activities started by the show and capture methods; onActivityResult ignores them.
	 */
	public static final int REQUEST_ACHIEVEMENTS = 9013;

	public static final int REQUEST_LEADERBOARD = 9014;
	public static final int REQUEST_SCREEN_CAPTURE = 9015;

	// google play service 불가능한 상태 일경우 쓰는 code 값..
	public static final int SERVICE_MISSING = 1;

	/**
	 * Replaced by createApiClient after a logout or execution error; a freshly built client is not
	 * connected, so login has to run again before Games calls can work.
	 */
	private GoogleApiClient mGoogleApiClient;

	/**
	 * Set by login and notified by onConnected, by onConnectionFailed when no resolution exists,
	 * and by onActivityResult on cancel; it is never cleared, so a later reconnect, for example
	 * after a suspension, calls it again.
	 */
	private NXAuthListener loginListener;

	/* Is there a ConnectionResult resolution in progress? */
	private boolean mResolvingConnectionFailure = false;

	/* Should we automatically resolve ConnectionResults when possible? */
	private boolean mAutoStartSignInflow = true;

	/* Keep track of the sign-in button click state
	*/
	private boolean mSignInClicked = false;

	/**
	 * Stays null when the manifest has no games app ID or the package lookup fails, which makes
	 * hasGplusAppID false.
	 */
	private String gplusAppID;

	/**
	 * Parent activity for startResolutionForResult and the popup anchor for rebuilt clients; login
	 * replaces it with the activity it is given.
	 */
	private Activity activity;

	public NPGoogleGame (Activity activity)
	{
		super(activity.getApplicationContext());

		this.activity = activity;

		if (gplusAppID == null)
		{
			try
			{
				// Reads the meta-data of the app's own package; the games app ID is taken from the
				// com.google.android.gms.games.APP_ID entry.
				ApplicationInfo ai = applicationContext.getPackageManager().getApplicationInfo(
						applicationContext.getPackageName(), PackageManager.GET_META_DATA);
				Bundle bundle = ai.metaData;
				// A manifest with no meta-data at all leaves ai.metaData null, and no app ID.
				gplusAppID = bundle == null ? null : bundle.getString("com.google.android.gms.games.APP_ID");
			}
			catch (PackageManager.NameNotFoundException e)
			{
				gplusAppID = null;
			}
		}
		// The client is built even without an app ID, so isConnected and the other methods always
		// find a non-null mGoogleApiClient.
		createApiClient(activity);
	}

	/**
	 * Builds the client from the application context with the Games API and games scope, and
	 * anchors library popups to the given activity's content view; called from the constructor,
	 * the logout error path and onExecutionError.
	 */
	private void createApiClient(Activity activity)
	{
		// builds the GoogleApiClient.
		mGoogleApiClient = new GoogleApiClient.Builder(activity.getApplicationContext()).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(Games.API)
				.addScope(Games.SCOPE_GAMES).setViewForPopups(activity.getWindow().getDecorView().findViewById(android.R.id.content)).build();
	}

	/**
	 * Both a null ID and an empty string count as missing, so either one makes the gated methods
	 * fall through silently or report 90400.
	 */
	private boolean hasGplusAppID()
	{
		return gplusAppID != null && !"".equals(gplusAppID);
	}

	/**
	 * Has three outcomes: with no app ID it reports 90400 at once; when already connected it
	 * reports success at once without storing the listener; otherwise it stores the activity and
	 * listener and starts an asynchronous connect.
	 */
	@Override
	public void login(Activity activity, NXAuthListener listener)
	{

		if (hasGplusAppID() == false)
		{
			if (listener != null)
				listener.onResult(90400, STR_GOOGLEGAME_NOT_SUPPORTED, null);
		}
		else
		{
			if (isConnected())
			{
				if (listener != null) listener.onResult(SUCCESS, "success", null);
			}
			else
			{
				this.activity = activity;
				loginListener = listener;
				// Setting this lets onConnectionFailed start a resolution even after the automatic
				// sign-in attempt has already been used up.
				mSignInClicked = true; // Set the flag to true

				mGoogleApiClient.connect();
			}
		}
	}

	/**
	 * Clears mSignInClicked first so a later connection failure is not resolved unless the
	 * automatic flow is still pending.
	 */
	@Override
	public void logout(Context applicationContext, final NXAuthListener listener)
	{
		mSignInClicked = false;

		if (isConnected())
		{
			NXLog.debug("hasConnectd Games.API " + mGoogleApiClient.hasConnectedApi(Games.API));
			NXLog.debug("getAppid " + Games.getAppId(mGoogleApiClient));

			try
			{
				// The client is disconnected only inside the callback, after the sign-out result
				// arrives; success is reported whatever status the sign-out returned.
				Games.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
					@Override
					public void onResult(Status status)
					{
						mGoogleApiClient.disconnect();
						if (listener != null) listener.onResult(SUCCESS, "", null);
					}
				});
			}
			catch (Exception ex)
			{
				NXLog.debug(ex.toString());
				// On an exception the client is rebuilt instead of disconnected, and the listener
				// still receives SUCCESS.
				createApiClient(activity);

				if (listener != null) listener.onResult(SUCCESS, "", null);
			}
		}
		else
		{
			NXLog.debug("not connected");
			if (listener != null) listener.onResult(CODE_GOOGLEGAME_NOT_CONNECTED, STR_GOOGLEGAME_NOT_CONNECTED, null);
		}
	}

	/**
	 * Disconnects without signing out, unlike logout; with no app ID the listener is never called.
	 */
	public void disconnect(NXAuthListener listener)
	{
		if (hasGplusAppID())
		{
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
			{
				mGoogleApiClient.disconnect();

				if (listener != null) listener.onResult(SUCCESS, "", null);
			}
			else
			{
				NXLog.debug("mGoogleApiClient null");

				if (listener != null) listener.onResult(CODE_GOOGLEGAME_NOT_CONNECTED, STR_GOOGLEGAME_NOT_CONNECTED, null);
			}
		}
	}

	/**
	 * Returns an empty string rather than null when the client is not connected.
	 */
	public String getGcId()
	{
		if (isConnected())
		{
			return Games.Players.getCurrentPlayerId(mGoogleApiClient);
		}
		return "";
	}

	/**
	 * Calls the listener without a null check, so a listener must be supplied; the id is logged
	 * after the listener has run.
	 */
	@Override
	public void getUserInfo(Context applicationContext, NXAuthListener listener)
	{
		if (isConnected())
		{
			Player p = Games.Players.getCurrentPlayer(mGoogleApiClient);

			Bundle resultData = new Bundle();
			resultData.putString("KEY_ID", Games.Players.getCurrentPlayerId(mGoogleApiClient));
			resultData.putString("KEY_PERSON_NAME", p.getName());
			// A missing icon becomes an empty string so the Bundle never holds a null picture URL.
			resultData.putString("KEY_PICTURE_URL", p.getIconImageUri() == null ? "" : "" + p.getIconImageUri().toString());
			resultData.putString(LAST_PLAYED_WITH_TIMESTAMP, "" + p.getLastPlayedWithTimestamp());
			listener.onResult(SUCCESS, "", resultData);
		}
		else
		{
			listener.onResult(CODE_GOOGLEGAME_NOT_CONNECTED, "api client not connected", null);
		}

		NXLog.debug("getUserInfo " + getGcId());
	}

	/**
	 * Always reports 90400 with "not supported" and no friend data.
	 */
	@Override
	public void getFriends(Context applicationContext, boolean load, NXAuthFriendsListener listener)
	{
		listener.onResult(90400, "not supported", false, null);
	}

	/**
	 * Reports SUCCESS with a fixed token string and the service name, whether or not the client is
	 * connected.
	 */
	@Override
	public void getAccessToken(Context applicationContext, NXAuthListener listener)
	{
		Bundle bundle = new Bundle();
		bundle.putString("KEY_SNS_NAME", SERVICE_NAME);
		bundle.putString("KEY_ACCESSTOKEN", "GoogleGame_Token");
		listener.onResult(SUCCESS, "", bundle);
	}

	@Override
	public void isConnect(Context applicationContext, NXAuthListener listener)
	{
		if (isConnected() == true) listener.onResult(SUCCESS, "", null);
		else listener.onResult(CODE_GOOGLEGAME_NOT_CONNECTED, "not connected", null);
	}

	/**
	 * Relies on mGoogleApiClient being non-null, which the constructor guarantees by always
	 * building a client.
	 */
	@Override
	public boolean isConnected()
	{
		return mGoogleApiClient.isConnected();
	}

	@Override
	public String getServiceName()
	{
		return SERVICE_NAME;
	}

	/**
	 * Fire-and-forget: no listener is taken, so an exception only triggers onExecutionError, which
	 * rebuilds the client.
	 */
	public void unlockAchievement(Activity activity, String achievementID)
	{
		NXLog.debug("achievementID " + achievementID);

		try
		{
			// Re-anchors library popups to the activity passed in, so the unlock notification
			// appears over the current screen.
			Games.setViewForPopups(mGoogleApiClient, activity.getWindow().getDecorView().findViewById(android.R.id.content));
			Games.Achievements.unlock(mGoogleApiClient, achievementID);
		}
		catch (Exception ex)
		{
			onExecutionError(ex, null);
		}
	}

	/**
	 * Same as unlockAchievement, but waits for the server result and forwards its status code
	 * together with the text from GamesStatusCodes.getStatusString.
	 */
	public void unlockAchievementImmediate(Activity activity, String achievementID, final NXAuthListener listener)
	{
		NXLog.debug("achievementID " + achievementID);

		try
		{
			Games.setViewForPopups(mGoogleApiClient, activity.getWindow().getDecorView().findViewById(android.R.id.content));
			PendingResult<Achievements.UpdateAchievementResult> pendingResult = Games.Achievements.unlockImmediate(mGoogleApiClient, achievementID);
			pendingResult.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {

				@Override
				public void onResult(Achievements.UpdateAchievementResult result)
				{
					if (listener != null) listener.onResult(result.getStatus().getStatusCode(), GamesStatusCodes.getStatusString(result.getStatus().getStatusCode()), null);
				}
			});
		}
		catch (Exception ex)
		{
			onExecutionError(ex, listener);
		}
	}

	/**
	 * Unlike the unlock methods it does not re-anchor popups, so any notification uses whatever
	 * view was last set on the client.
	 */
	public void incrementAchievement(Activity activity, String achievementID, int numsteps)
	{
		NXLog.debug("achievementID " + achievementID);

		try
		{
			Games.Achievements.increment(mGoogleApiClient, achievementID, numsteps);
		}
		catch (Exception ex)
		{
			onExecutionError(ex, null);
		}
	}

	/**
	 * Forwards the raw service status code and its string to the optional listener once the server
	 * answers.
	 */
	public void incrementAchievementImmediate(Activity activity, String achievementID, int numsteps, final NXAuthListener listener)
	{
		NXLog.debug("achieveMentID " + achievementID);

		try
		{
			PendingResult<Achievements.UpdateAchievementResult> pendingResult = Games.Achievements.incrementImmediate(mGoogleApiClient, achievementID, numsteps);
			pendingResult.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {

				@Override
				public void onResult(Achievements.UpdateAchievementResult result)
				{
					if (listener != null) listener.onResult(result.getStatus().getStatusCode(), GamesStatusCodes.getStatusString(result.getStatus().getStatusCode()), null);
				}
			});
		}
		catch (Exception ex)
		{
			onExecutionError(ex, listener);
		}

	}

	/**
	 * Fire-and-forget like incrementAchievement; failures surface only through onExecutionError.
	 */
	public void setStepsAchievement(Activity activity, String achievementID, int steps)
	{
		NXLog.debug("achievementID " + achievementID);

		try
		{
			Games.Achievements.setSteps(mGoogleApiClient, achievementID, steps);
		}
		catch (Exception ex)
		{
			onExecutionError(ex, null);
		}
	}

	/**
	 * Immediate form of setStepsAchievement, forwarding the service status to the optional
	 * listener.
	 */
	public void setStepsAchievementImmediate(Activity activity, String achievementID, int steps, final NXAuthListener listener)
	{
		NXLog.debug("achievementID " + achievementID);

		try
		{
			PendingResult<Achievements.UpdateAchievementResult> pendingResult = Games.Achievements.setStepsImmediate(mGoogleApiClient, achievementID, steps);
			pendingResult.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {

				@Override
				public void onResult(Achievements.UpdateAchievementResult result)
				{
					if (listener != null) listener.onResult(result.getStatus().getStatusCode(), GamesStatusCodes.getStatusString(result.getStatus().getStatusCode()), null);
				}
			});
		}
		catch (Exception ex)
		{
			onExecutionError(ex, listener);
		}
	}

	/**
	 * Only notifies loginListener; it runs for every successful connect, including reconnects
	 * started by onConnectionSuspended or onActivityResult.
	 */
	@Override
	public void onConnected(Bundle connectionHint)
	{
		NXLog.debug("NPGoogleGame, onConnected");
		if (loginListener != null) loginListener.onResult(SUCCESS, "", null);
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		NXLog.debug("NPGoogleGame, onConnectionSuspended");
		// Reconnects at once; when that succeeds, onConnected notifies loginListener again.
		mGoogleApiClient.connect();
	}

	/**
	 * Example: the first failure at startup meets mAutoStartSignInflow true and starts a
	 * resolution; a later failure with no login call meets both flags false and is dropped without
	 * notifying any listener.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
		NXLog.debug("NPGoogleGame, onConnectionFailed");
		if (!mResolvingConnectionFailure)
		{
			if (mSignInClicked || mAutoStartSignInflow)
			{
				mAutoStartSignInflow = false;
				mSignInClicked = false;
				mResolvingConnectionFailure = true;
				if (connectionResult.hasResolution()) {
					try {
						// The resolution runs as an activity started from the stored activity, so
						// its result returns to the host activity, which must pass it to
						// onActivityResult.
						connectionResult.startResolutionForResult(activity, RC_SIGN_IN);
					}
					catch (IntentSender.SendIntentException e) {
						// Try connecting again
						mGoogleApiClient.connect();
						mResolvingConnectionFailure = false;
					}
				}
				else
				{
					// Without a resolution the listener receives the library's ConnectionResult
					// error code and message instead of one of the class constants.
					if (loginListener != null) loginListener.onResult(connectionResult.getErrorCode(), connectionResult.getErrorMessage(), null);
					mResolvingConnectionFailure = false;
				}
			}
		}
	}

	/**
	 * For RC_SIGN_IN it clears both flags; RESULT_OK triggers a new connect whose outcome reaches
	 * loginListener through onConnected, and any other result reports 90401 "user cancel".
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == RC_SIGN_IN)
		{
			mSignInClicked = false;
			mResolvingConnectionFailure = false;
			if (resultCode == Activity.RESULT_OK)
			{
				mGoogleApiClient.connect();
			}
			else
			{
				if (loginListener != null) loginListener.onResult(90401, "user cancel", null);
			}
		}
	}

	/**
	 * Passes reload to the library to choose between a fresh server fetch and cached data, and
	 * requires a non-null listener because the callback calls it without a check.
	 */
	public void loadAchievementData(Activity activity, boolean reload, final NXAuthListener listener)
	{
		try
		{
			PendingResult<Achievements.LoadAchievementsResult> pendingResult = Games.Achievements.load(mGoogleApiClient, reload);
			pendingResult.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {

				@Override
				public void onResult(Achievements.LoadAchievementsResult result)
				{
					if (result.getStatus().isSuccess() == true)
					{
						AchievementBuffer aBuffer = result.getAchievements();

						NPGPlusAcheivementResult achResult = new NPGPlusAcheivementResult();

						ArrayList<NPGoogleGameAchievement> achArray = new ArrayList<>();
						NPGoogleGameAchievement ach = null;

						// Copies each entry into a plain NPGoogleGameAchievement so the data
						// outlives the buffer and can be serialized.
						for (Achievement ac : aBuffer)
						{
							ach = new NPGoogleGameAchievement();
							NXLog.debug(ac.toString());

							ach.achievementID = ac.getAchievementId();
							ach.name = ac.getName();
							ach.type = ac.getType();
							ach.state = ac.getState();

							// 타입에 따라 Step 이 다르니깐 incr인지만 구별해서 값을 넣어준다.
							if (ac.getType() == Achievement.TYPE_INCREMENTAL)
							{
								ach.currentSteps = ac.getCurrentSteps();
								ach.totalSteps = ac.getTotalSteps();
							}
							achArray.add(ach);
						}

						// Closed after all entries have been copied, because the Achievement
						// objects read from the buffer and must not be used once it is released.
						aBuffer.close();

						achResult.acheivements = achArray;

						String achResultJson = NXJsonUtil.toJsonString(achResult);
						NXLog.debug(achResultJson);

						Bundle bundle = new Bundle();
						bundle.putString("KEY_ACH_LIST", achResultJson);

						listener.onResult(SUCCESS, "", bundle);
					}
					else
					{
						NXLog.debug("loadAchievementData error message:" + result.getStatus().getStatusMessage());
						listener.onResult(CODE_GOOGLEGAME_GAME_LOAD_ACHEIVE_FAIL, result.getStatus().getStatusMessage(), null);
					}
				}
			});
		}
		catch (Exception ex)
		{
			onExecutionError(ex, listener);
		}
	}

	/**
	 * Opens the library's achievements screen; success calls no listener, and without an app ID
	 * nothing happens at all.
	 */
	public void showAchievement(Activity activity, NXAuthListener listener)
	{
		if (hasGplusAppID())
		{
			try
			{
				activity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
			}
			catch (Exception ex)
			{
				onExecutionError(ex, listener);
			}
		}
	}

	// 현재기기 가장 최대 점수 저장
	public void submitScore(Activity activity, String leaderBoardID, long score)
	{
		// Fire-and-forget: gated on the app ID, with failures going only to onExecutionError.
		NXLog.debug("leaderBoardID " + leaderBoardID + " " + score);

		if (hasGplusAppID())
		{
			try
			{
				Games.Leaderboards.submitScore(mGoogleApiClient, leaderBoardID, score);
			}
			catch (Exception ex)
			{
				onExecutionError(ex, null);
			}
		}
	}

	/**
	 * Immediate form of submitScore; the optional listener receives the service status code and
	 * its string once the server responds.
	 */
	public void submitScoreImmediate(Activity activity, String leaderBoardID, long score, final NXAuthListener listener)
	{
		NXLog.debug("leaderBoardID " + leaderBoardID + " " + score);

		if (hasGplusAppID())
		{
			try
			{
				PendingResult<Leaderboards.SubmitScoreResult> submitResults = Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, leaderBoardID, score);
				submitResults.setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>() {

					@Override
					public void onResult(Leaderboards.SubmitScoreResult result)
					{
						if (listener != null) listener.onResult(result.getStatus().getStatusCode(), GamesStatusCodes.getStatusString(result.getStatus().getStatusCode()), null);
					}
				});
			}
			catch (Exception ex)
			{
				onExecutionError(ex, listener);
			}
		}
	}

	/**
	 * Opens the screen for one leaderboard; the listener is used only when starting the activity
	 * throws.
	 */
	public void showLeaderBoard(Activity activity, String leadboardId, NXAuthListener listener)
	{
		NXLog.debug("leaderBoardID " + leadboardId);

		if (hasGplusAppID())
		{
			try
			{
				activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, leadboardId), REQUEST_LEADERBOARD);
			}
			catch (Exception ex)
			{
				onExecutionError(ex, listener);
			}

		}
	}

	/**
	 * Opens the list of all leaderboards under the same REQUEST_LEADERBOARD request code as
	 * showLeaderBoard.
	 */
	public void showAllLeaderBoard(Activity activity, NXAuthListener listener)
	{
		if (hasGplusAppID())
		{
			try
			{
				activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), REQUEST_LEADERBOARD);
			}
			catch (Exception ex)
			{
				onExecutionError(ex, listener);
			}
		}
	}

	/**
	 * timeSpan and leaderboardCollection are passed through unchanged to the library; the listener
	 * must be non-null because the callback calls it without a check.
	 */
	public void loadCurrentPlayerLeaderboardScore(Activity activity, String leaderBoardID, int timeSpan, int leaderboardCollection, final NXAuthListener listener)
	{
		if (hasGplusAppID())
		{
			try
			{
				PendingResult<Leaderboards.LoadPlayerScoreResult> results = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mGoogleApiClient, leaderBoardID, timeSpan, leaderboardCollection);
				results.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {

					@Override
					public void onResult(Leaderboards.LoadPlayerScoreResult result)
					{
						if (result.getStatus().isSuccess() == true)
						{
							NPGPlusLeaderboardScoreResult leaderResult = new NPGPlusLeaderboardScoreResult();

							LeaderboardScore ls = result.getScore();

							// A player without a score still gets SUCCESS, with an empty string
							// under KEY_PLAYER_SCORE, so callers must treat "" as no score rather
							// than as JSON.
							if (ls != null)
							{
								NXLog.debug("current score:" + ls.toString());
								NPGoogleGameLeaderboardScore score = new NPGoogleGameLeaderboardScore();

								score.displayRank = ls.getDisplayRank();
								score.displayScore = ls.getDisplayScore();
								score.rank = ls.getRank();
								score.rawScore = ls.getRawScore();
								score.scoreHolderDisplayName = ls.getScoreHolderDisplayName();
								// Missing image URIs become empty strings, matching the icon
								// handling in getUserInfo.
								score.scoreHolderHiResImageUrl = ls.getScoreHolder().getHiResImageUri() == null ? "" : ls.getScoreHolder().getHiResImageUri().toString();
								score.scoreHolderIconImageUrl = ls.getScoreHolder().getIconImageUri() == null ? "" : ls.getScoreHolder().getIconImageUri().toString();
								score.scoreTag = ls.getScoreTag();
								score.timestampMillis = ls.getTimestampMillis();

								leaderResult.score = score;

								String resultScoreJson = NXJsonUtil.toJsonString(leaderResult);
								NXLog.debug("" + resultScoreJson);

								Bundle bundle = new Bundle();
								bundle.putString("KEY_PLAYER_SCORE", resultScoreJson);
								listener.onResult(SUCCESS, "", bundle);
							}
							else
							{
								NXLog.debug("current score null");
								Bundle bundle = new Bundle();
								bundle.putString("KEY_PLAYER_SCORE", "");
								listener.onResult(SUCCESS, "", bundle);
							}
						}
						else
						{
							NXLog.debug("loadCurrentPlayerLeaderboardScore error message:" + result.getStatus().getStatusMessage());
							listener.onResult(CODE_GOOGLEGAME_LOAD_CURRENT_PLAYER_SCORE_FAIL, result.getStatus().getStatusMessage(), null);
						}
					}
				});
			}
			catch (Exception ex)
			{
				onExecutionError(ex, listener);
			}
		}
	}

	/**
	 * First asks for the capture state and opens the capture overlay only when the status
	 * succeeded and the overlay is not already visible; opening it calls no listener.
	 */
	public void screenCapture(final Activity activity, final NXAuthListener listener)
	{
		if (hasGplusAppID())
		{
			try
			{
				PendingResult<Videos.CaptureStateResult> results = Games.Videos.getCaptureState(mGoogleApiClient);
				results.setResultCallback(new ResultCallback<Videos.CaptureStateResult>() {
					@Override
					public void onResult(Videos.CaptureStateResult result) {
						if (result.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS)
						{
							if (result.getStatus().isSuccess() && !result.getCaptureState().isOverlayVisible())
							{
								Intent videoIntent = Games.Videos.getCaptureOverlayIntent(mGoogleApiClient);
								activity.startActivityForResult(videoIntent, REQUEST_SCREEN_CAPTURE);
							}
							else
							{
								// Reached when the overlay is already visible, reported as
								// CODE_GOOGLEGAME_CAPTURE_STATE_ALREADY_START.
								if (listener != null)
									listener.onResult(CODE_GOOGLEGAME_CAPTURE_STATE_ALREADY_START, STR_GOOGLEGAME_ALREADY_SCREEN_CAPTURE, null);
							}
						}
						else
						{
							// Any status other than CommonStatusCodes.SUCCESS is forwarded as the
							// raw code with its message.
							if (listener != null)
								listener.onResult(result.getStatus().getStatusCode(), "" + result.getStatus().getStatusMessage(), null);
						}
					}
				});
			}
			catch (Exception ex)
			{
				onExecutionError(ex, listener);
			}
		}
	}

	/**
	 * isForceUpdate is passed to the library to choose a fresh load; unlike the other load methods
	 * the listener here is optional.
	 */
	public void getPlayerStats(boolean isForceUpdate,final NXAuthListener listener)
	{
		if(hasGplusAppID()==true)
		{
			try
			{
				PendingResult<Stats.LoadPlayerStatsResult> statsResult = Games.Stats.loadPlayerStats(mGoogleApiClient, isForceUpdate);
				statsResult.setResultCallback(new ResultCallback<Stats.LoadPlayerStatsResult>()
				{
					@Override
					public void onResult(Stats.LoadPlayerStatsResult loadPlayerStatsResult)
					{
						if(loadPlayerStatsResult.getStatus().isSuccess()==true)
						{
							PlayerStats ps = loadPlayerStatsResult.getPlayerStats();

							// A successful load with no stats object is reported as
							// CODE_GOOGLEGAME_PLAYER_STATS_NULL, separately from a failed status.
							if(ps!=null)
							{
								NXLog.debug("player stats is not null");
								NPGooglePlayerStats gps = new NPGooglePlayerStats();
								gps.averageSessionLength = ps.getAverageSessionLength();
								gps.churnProbability = ps.getChurnProbability();
								gps.daysSinceLastPlayed = ps.getDaysSinceLastPlayed();
								gps.highSpenderProbability = ps.getHighSpenderProbability();
								gps.numberOfPurchases = ps.getNumberOfPurchases();
								gps.numberOfSessions = ps.getNumberOfSessions();
								gps.sessionPercentile = ps.getSessionPercentile();
								gps.spendPercentile = ps.getSpendPercentile();
								gps.spendProbability = ps.getSpendProbability();
								gps.totalSpendNext28Days = ps.getTotalSpendNext28Days();

								String statsResultjson  = NXJsonUtil.toJsonString(gps);
								NXLog.debug(""+statsResultjson);

								Bundle bundle = new Bundle();
								bundle.putString("KEY_PLAYER_STATS",statsResultjson);

								if(listener!=null)
									listener.onResult(SUCCESS,"",bundle);
							}
							else
							{
								NXLog.debug("player stats is null");
								if(listener!=null)
									listener.onResult(CODE_GOOGLEGAME_PLAYER_STATS_NULL,STR_GOOGLEGAME_PLAYER_STATS_NULL,null);
							}
						}
						else
						{
							NXLog.debug("get player stats error message:"+loadPlayerStatsResult.getStatus().getStatusMessage());
							if(listener!=null)
								listener.onResult(CODE_GOOGLEGAME_PLAYER_STATS_FAIL,loadPlayerStatsResult.getStatus().getStatusMessage(),null);
						}
					}
				});
			}
			catch(Exception ex)
			{
				onExecutionError(ex,listener);
			}
		}
	}

	/**
	 * Shared catch handler: every exception maps to CODE_GOOGLEGAME_NOT_CONNECTED, and the client
	 * is rebuilt with the stored activity, so the caller must log in again before the next Games
	 * call.
	 */
	private void onExecutionError(Exception ex, NXAuthListener listener)
	{
		NXLog.debug(ex.toString());

		createApiClient(activity);

		if (listener != null) listener.onResult(CODE_GOOGLEGAME_NOT_CONNECTED, STR_GOOGLEGAME_NOT_CONNECTED, null);
	}
}
