/*
 * Exercises MyExtension end to end under Robolectric by sending it commands by name through an
 * AirHost and checking the events it dispatches. await returns a named event's payload and drain
 * lists what is queued. start sets the emulated device's Play Services and account state before
 * init, and connected also waits for the connection so later calls run against a signed-in client
 * and know the player id. Native windows are answered by taking the activity's next
 * started-for-result intent and feeding a result code back through the activity shadow, which
 * drives the extension's activity-result handling. The @After hook disposes whatever host a test
 * created.
 */
package com.zalvolio.gameservices;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.adobe.fre.FREBitmapData;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshots;
import com.zalvolio.example.AirHost;
import com.zalvolio.example.GameServicesExample;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Robolectric supplies the Android framework that the extension's activity, dialogs, account
 * manager and bitmaps need, without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
    private AirHost host;
    /**
     * Payload of the CONNECTION_SUCCESS event captured by connected; later assertions compare it
     * with the player id reported in AUTH and in score submissions.
     */
    private String playerId;

    /**
     * Device state has to be set before the host is built and init is sent, because init reports
     * availability at once through INIT ("0" with Play Services, "1" without, in these tests).
     */
    private AirHost start(boolean playServices, boolean account) {
        GameServicesExample.device(playServices, account);
        host = new AirHost(new MyExtension(), false);
        host.call("init");
        return host;
    }

    /**
     * Blocks on CONNECTION_SUCCESS so that callers start from a connected client, and keeps the
     * success payload as the player id.
     */
    private AirHost connected() {
        start(true, true).call("connectt");
        playerId = host.await("CONNECTION_SUCCESS");
        return host;
    }

    /**
     * Parses an event payload as a JSON object, so the event must carry JSON or this throws.
     */
    private JSONObject json(String event) throws Exception {
        return new JSONObject(host.await(event));
    }

    /**
     * Each call consumes one recorded start, so the native window must already have been opened by
     * a command.
     */
    private Intent window() {
        return shadowOf(host.activity).getNextStartedActivityForResult().intent;
    }

    /**
     * Simulates the user closing the latest native window with the given code; data may be null,
     * as most tests pass.
     */
    private void answer(int resultCode, Intent data) {
        Intent started = window();
        shadowOf(host.activity).receiveResult(started, resultCode, data);
    }

    /**
     * Shorthand for commands whose FREObject reply holds a Boolean.
     */
    private boolean bool(String command, Object... args) {
        return host.call(command, args).getAsBool();
    }

    @After
    public void dispose() {
        // The null check covers a test that fails before start assigned a host.
        if (host != null) host.call("dispose");
    }

    @Test
    public void initReportsAvailabilityShowsDemoAndDisposeStopsListening() {
        // A device with Play Services and an account reports "0" here.
        assertEquals("0", start(true, true).await("INIT"));
        // isTestVersion opens a dialog, and its title is read through the shadow of the latest
        // dialog.
        host.call("isTestVersion");
        assertEquals("This is a DEMO", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        // After dispose the settings window is still started and answered, but no
        // SETTING_WINDOW_DISMISSED event may follow, which shows the extension has stopped
        // listening.
        host.call("dispose");
        host.call("Games_getSettingsIntent");
        answer(Activity.RESULT_CANCELED, null);
        assertFalse(host.drain().contains("SETTING_WINDOW_DISMISSED"));
    }

    @Test
    public void connectionStates() {
        start(true, true).call("connectt");
        // Read before the success event is awaited, so the client is still connecting and not yet
        // connected.
        assertTrue(bool("isConnecting"));
        assertFalse(bool("isConnected"));
        assertTrue(host.await("CONNECTION_SUCCESS").startsWith("g"));
        assertTrue(bool("isConnected"));
        // A simulated service disconnect drops the connection; another CONNECTION_SUCCESS then
        // arrives with no further command, and the client is connected again.
        GoogleApiClient.serviceDisconnected();
        assertFalse(bool("isConnected"));
        assertNotNull(host.await("CONNECTION_SUCCESS"));
        assertTrue(bool("isConnected"));
        // reconnect and clearDefaultAccountAndReconnect each end in a fresh success event.
        host.call("reconnect");
        assertNotNull(host.await("CONNECTION_SUCCESS"));
        host.call("clearDefaultAccountAndReconnect");
        assertNotNull(host.await("CONNECTION_SUCCESS"));
        // Both disconnect and signOut leave isConnected false.
        host.call("disconnect");
        assertFalse(bool("isConnected"));
        host.call("connectt");
        assertNotNull(host.await("CONNECTION_SUCCESS"));
        host.call("signOut");
        assertFalse(bool("isConnected"));
    }

    @Test
    public void withoutPlayServicesTheErrorDialogsCancelFailsTheConnection() {
        // Without Play Services, INIT reports "1".
        assertEquals("1", start(false, true).await("INIT"));
        host.call("connectt");
        // Draining runs the pending connection work, so the error dialog is showing; cancelling it
        // must surface as CONNECTION_FAILURE with the text "Connection failed".
        host.drain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.cancel();
        assertEquals("Connection failed", host.await("CONNECTION_FAILURE"));
    }

    @Test
    public void withoutAccountSignInIsCancelledOrSucceedsOnceAnAccountIsAdded() {
        // With no account on the device, connecting opens a sign-in window; cancelling it yields
        // CONNECTION_CANCELED.
        start(true, false).call("connectt");
        host.drain();
        answer(Activity.RESULT_CANCELED, null);
        assertNotNull(host.await("CONNECTION_CANCELED"));
        host.call("connectt");
        host.drain();
        // Adding a Google account to the shadow AccountManager before answering RESULT_OK lets the
        // retried sign-in succeed, and that account then becomes the current account name.
        shadowOf(AccountManager.get(host.activity)).addAccount(new Account("grace@gmail.com", "com.google"));
        answer(Activity.RESULT_OK, null);
        assertTrue(host.await("CONNECTION_SUCCESS").startsWith("g"));
        assertEquals("grace@gmail.com", host.call("Games_getCurrentAccountName").getAsString());
    }

    @Test
    public void failureResultCodesOfAnyWindowFailTheConnection() {
        connected();
        // The arrays are parallel: each code answers one achievements window and must be reported
        // as a CONNECTION_FAILURE named by the entry at the same index, for example 10004 becomes
        // RESULT_APP_MISCONFIGURED.
        String[] names = {"RESULT_APP_MISCONFIGURED", "RESULT_SIGN_IN_FAILED", "RESULT_LICENSE_FAILED", "RESULT_NETWORK_FAILURE", "RESULT_RECONNECT_REQUIRED"};
        int[] codes = {10004, 10002, 10003, 10006, 10001};
        for (int i = 0; i < codes.length; i++) {
            host.call("achievements_showNativeWindow");
            answer(codes[i], null);
            assertEquals(names[i], host.await("CONNECTION_FAILURE"));
        }
        // After these window failures the client is no longer connected.
        assertFalse(bool("isConnected"));
    }

    @Test
    public void getAuthGivesTheAccountsTokenAndNothingWhenNotConnected() throws Exception {
        // AUTH holds the account name, the same player id as the connection payload, and a token
        // longer than 20 characters.
        connected().call("getAuth");
        JSONObject auth = json("AUTH");
        assertEquals("ada.lovelace@gmail.com", auth.getString("accountName"));
        assertEquals(playerId, auth.getString("playerId"));
        assertTrue(auth.getString("token").length() > 20);
        // When disconnected, the same request still answers, but with an empty JSON object.
        host.call("disconnect");
        host.call("getAuth");
        assertEquals("{}", host.await("AUTH"));
    }

    @Test
    public void listenersRegisterOnlyWhenConnected() {
        start(true, true).call("connectt");
        // While still connecting, each register command returns false; after the success event
        // each kind registers and unregisters with true.
        for (String kind : new String[] {"Invitation", "MatchUpdate", "QuestUpdate"}) assertFalse(bool("register" + kind + "Listener"));
        host.await("CONNECTION_SUCCESS");
        for (String kind : new String[] {"Invitation", "MatchUpdate", "QuestUpdate"}) {
            assertTrue(bool("register" + kind + "Listener"));
            assertTrue(bool("unregister" + kind + "Listener"));
        }
    }

    @Test
    public void gamesClient() {
        connected();
        assertEquals("731542068942", host.call("Games_getAppId").getAsString());
        assertEquals("ada.lovelace@gmail.com", host.call("Games_getCurrentAccountName").getAsString());
        assertEquals(1052947, host.call("Games_getSdkVariant").getAsInt());
        host.call("Games_setGravityForPopups", 2);
        // Answering the settings window with RESULT_OK reports SETTING_WINDOW_DISMISSED.
        host.call("Games_getSettingsIntent");
        answer(Activity.RESULT_OK, null);
        assertNotNull(host.await("SETTING_WINDOW_DISMISSED"));
    }

    /**
     * Issues a fresh achievements_load on every call, so the result reflects updates made since
     * the last call, and returns the matching entry or null when no id matches.
     */
    private JSONObject achievement(String id) throws Exception {
        host.call("achievements_load", true);
        JSONArray all = json("ACHIEVEMENTS_LOADED").getJSONArray("achievements");
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("achievementId").equals(id)) return all.getJSONObject(i);
        return null;
    }

    @Test
    public void achievements() throws Exception {
        connected().call("achievements_showNativeWindow");
        answer(Activity.RESULT_CANCELED, null);
        assertNotNull(host.await("ACHIEVEMENTS_WINDOW_DISMISSED"));
        // ten_games starts in state 2 before any update.
        assertEquals(2, achievement("ten_games").getInt("state"));
        host.call("achievements_reveal", "ten_games", false);
        host.call("achievements_increment", "ten_games", 3, false);
        // Only this last call passes true, and the ACHIEVEMENT_UPDATED that is awaited reports
        // status 0.
        host.call("achievements_setSteps", "ten_games", 5, true);
        assertEquals(0, json("ACHIEVEMENT_UPDATED").getInt("status"));
        // After an increment of 3 and then setSteps 5, the steps read 5 rather than 8, so setSteps
        // replaces the count; the state moves from 2 to 1.
        JSONObject steps = achievement("ten_games");
        assertEquals(1, steps.getInt("state"));
        assertEquals(5, steps.getInt("currentSteps"));
        host.call("achievements_unlock", "first_win", false);
        // Unlocking moves first_win to state 0.
        assertEquals(0, achievement("first_win").getInt("state"));
        host.call("achievements_reveal", "first_win", true);
        assertEquals(0, json("ACHIEVEMENT_UPDATED").getInt("status"));
    }

    @Test
    public void incrementalAchievementUnlocksAtItsTotalAndUnknownIdsFail() throws Exception {
        // Increments of 4 and then 7 make 11, but currentSteps reads 10, so the count stops at the
        // total and the achievement unlocks (state 0); that update reports status 3003 and names
        // the achievement.
        connected().call("achievements_increment", "ten_games", 4, true);
        assertEquals(0, json("ACHIEVEMENT_UPDATED").getInt("status"));
        host.call("achievements_increment", "ten_games", 7, true);
        JSONObject updated = json("ACHIEVEMENT_UPDATED");
        assertEquals(3003, updated.getInt("status"));
        assertEquals("ten_games", updated.getString("achievementId"));
        JSONObject a = achievement("ten_games");
        assertEquals(0, a.getInt("state"));
        assertEquals(10, a.getInt("currentSteps"));
        // Unlocking an unknown id reports 3001, and incrementing first_win reports 3002.
        host.call("achievements_unlock", "no_such", true);
        assertEquals(3001, json("ACHIEVEMENT_UPDATED").getInt("status"));
        host.call("achievements_increment", "first_win", 1, true);
        assertEquals(3002, json("ACHIEVEMENT_UPDATED").getInt("status"));
    }

    @Test
    public void leaderboards() throws Exception {
        connected();
        // Returns false before any score page has been loaded, and true after loadTopScores below.
        assertFalse(bool("leaderboards_loadMoreScores", 0));
        host.call("leaderboards_showNativeWindow", "high_scores", 2, 0);
        answer(Activity.RESULT_CANCELED, null);
        host.call("leaderboards_showNativeWindowAll");
        answer(Activity.RESULT_CANCELED, null);
        // Both awaits come after both windows are answered, so each window kind must emit its own
        // LEADERBOARD_WINDOW_DISMISSED on cancel.
        assertNotNull(host.await("LEADERBOARD_WINDOW_DISMISSED"));
        assertNotNull(host.await("LEADERBOARD_WINDOW_DISMISSED"));
        host.call("leaderboards_submitScore", "high_scores", 300, "lvl2", false);
        host.call("leaderboards_submitScore", "high_scores", 200, "lvl1", true);
        JSONObject submitted = json("LEADERBOARD_SCORE_SUBMITTED");
        // The awaited submission reports newBest false together with the connected player's id,
        // and the stored score stays 300 with tag lvl2, the higher of the two submissions.
        assertFalse(submitted.getBoolean("newBest"));
        assertEquals(playerId, submitted.getString("playerId"));
        host.call("leaderboards_loadCurrentPlayerScore", "high_scores", 2, 0);
        JSONObject score = json("LEADERBOARD_PLAYER_SCORE_LOADED").getJSONObject("score");
        assertEquals(300, score.getLong("rawScore"));
        assertEquals("lvl2", score.getString("scoreTag"));
        // Metadata loaded with "" includes the "High scores" board, while "other" yields an empty
        // list.
        host.call("leaderboards_loadMetadata", "", true);
        assertEquals("High scores", json("LEADERBOARD_METADATA_LOADED").getJSONArray("leaderboards").getJSONObject(0).getString("displayName"));
        host.call("leaderboards_loadMetadata", "other", true);
        assertEquals(0, json("LEADERBOARD_METADATA_LOADED").getJSONArray("leaderboards").length());
        host.call("leaderboards_loadPlayerCenteredScores", "high_scores", 2, 0, 5, true);
        assertEquals(1, json("LEADERBOARD_SCORES_LOADED").getJSONArray("scores").getJSONObject(0).getInt("rank"));
        // With 1 as the last numeric argument the page starts at 300; the following loadMoreScores
        // succeeds with an empty page.
        host.call("leaderboards_loadTopScores", "high_scores", 2, 0, 1, true);
        assertEquals(300, json("LEADERBOARD_SCORES_LOADED").getJSONArray("scores").getJSONObject(0).getLong("rawScore"));
        assertTrue(bool("leaderboards_loadMoreScores", 0));
        assertEquals(0, json("LEADERBOARD_SCORES_LOADED").getJSONArray("scores").length());
        // An unknown leaderboard id reports status 1 instead of a scores list.
        host.call("leaderboards_loadTopScores", "unknown", 2, 0, 1, true);
        assertEquals(1, json("LEADERBOARD_SCORES_LOADED").getInt("status"));
    }

    private void save(String name, String content) {
        // Only the name and content vary between saves; the description, the 4x2 cover built from
        // three bytes and the numeric arguments are fixed.
        host.call("snapshot_save", name, content, "d", FREBitmapData.newBitmapData(4, 2, false, new Byte[] {1, 2, 3}), 7.0, 1000.0, -1);
    }

    private String load(String name) throws Exception {
        host.call("snapshot_load", name);
        // The content sits at snapshot.data.content in the SNAPSHOT_LOAD_ENDED payload.
        return json("SNAPSHOT_LOAD_ENDED").getJSONObject("snapshot").getJSONObject("data").getString("content");
    }

    @Test
    public void savedGames() throws Exception {
        connected().call("snapshot_showNativeWindow", "Saves", true, true, 5);
        // Cancelling the saved-games window yields SNAPSHOT_WINDOW_CANCELED.
        answer(Activity.RESULT_CANCELED, null);
        assertNotNull(host.await("SNAPSHOT_WINDOW_CANCELED"));
        save("g8", "level 4");
        assertEquals(0, json("SNAPSHOT_SAVE_ENDED").getInt("status"));
        assertEquals("level 4", load("g8"));
        host.call("snapshot_showNativeWindow", "Saves", true, true, 5);
        // The metadata handed back is the first snapshot from a direct load, which the assertion
        // shows is g8, and the extension reports the pick by its name.
        answer(Activity.RESULT_OK, new Intent().putExtra(Snapshots.EXTRA_SNAPSHOT_METADATA, Games.Snapshots.load(null, true).await().getSnapshots().get(0)));
        assertEquals("g8", host.await("SNAPSHOT_WINDOW_PICK"));
        host.call("snapshot_showNativeWindow", "Saves", true, true, 5);
        // The EXTRA_SNAPSHOT_NEW flag is reported as SNAPSHOT_WINDOW_NEW instead of a pick.
        answer(Activity.RESULT_OK, new Intent().putExtra(Snapshots.EXTRA_SNAPSHOT_NEW, true));
        assertNotNull(host.await("SNAPSHOT_WINDOW_NEW"));
        host.call("snapshot_getList", true);
        assertTrue(host.await("SNAPSHOT_GET_LIST").contains("\"g8\""));
        // The first delete reports 0; deleting g8 again reports 4000.
        host.call("snapshot_delete", "g8");
        assertEquals(0, json("SNAPSHOT_DELETE_ENDED").getInt("status"));
        host.call("snapshot_delete", "g8");
        assertEquals(4000, json("SNAPSHOT_DELETE_ENDED").getInt("status"));
        // The reported size limits must equal the values from Games.Snapshots.
        assertEquals(Games.Snapshots.getMaxDataSize(null), host.call("snapshot_maxDataSize").getAsInt());
        assertEquals(Games.Snapshots.getMaxCoverImageSize(null), host.call("snapshot_maxCoverImageSize").getAsInt());
    }

    @Test
    public void aSaveOpenedBeforeAnotherCommitConflictsUntilResolved() throws Exception {
        // With no conflict pending, resolving reports an error message instead of a result.
        connected().call("snapshot_resolveConflict", "c0", "x");
        assertEquals("no conflict found to resolve!", host.await("SNAPSHOT_CONFLICT_RESOLVING_ERROR"));
        // The paused executor holds each background save until runAll, so both race saves are
        // queued before either runs.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        save("race", "phone");
        save("race", "tablet");
        background.runAll();
        host.await("SNAPSHOT_SAVE_ENDED");
        host.await("SNAPSHOT_SAVE_ENDED");
        save("race", "again");
        background.runAll();
        // The third save reports SNAPSHOT_SAVE_CONFLICTED, with "phone" as the server copy and
        // "tablet" as the conflicting copy.
        JSONObject conflict = json("SNAPSHOT_SAVE_CONFLICTED");
        assertEquals("phone", conflict.getJSONObject("serverSnapshot").getJSONObject("data").getString("content"));
        assertEquals("tablet", conflict.getJSONObject("conflictingSnapshot").getJSONObject("data").getString("content"));
        // Resolving needs the conflictId from that payload; the resolution runs only when the
        // executor is flushed again.
        host.call("snapshot_resolveConflict", conflict.getString("conflictId"), "merged");
        background.runAll();
        assertEquals(0, json("SNAPSHOT_CONFLICT_RESOLVING_ENDED").getInt("status"));
        // Clears the override before the final load, which is awaited without a runAll; the load
        // returns the merged content.
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertEquals("merged", load("race"));
    }

    @Test
    public void player() throws Exception {
        // Unlocking first_win and reconnecting come before the reads, which then show 150 XP
        // inside level 2's 100 to 200 range, with level 3 next.
        connected().call("achievements_unlock", "first_win", false);
        host.call("disconnect");
        host.call("connectt");
        host.await("CONNECTION_SUCCESS");
        assertEquals("ada.lovelace", host.call("player_displayName", playerId).getAsString());
        assertEquals("Apprentice", host.call("player_title", playerId).getAsString());
        assertEquals(150, host.call("player_xp", playerId).getAsInt());
        assertTrue(host.call("player_lastLevelUpTimestamp", playerId).getAsDouble() > 0);
        // Compared through JSONObject.toString on both sides, so the key order of the JSON must
        // match exactly.
        assertEquals(new JSONObject("{levelNumber:2,minXp:100,maxXp:200}").toString(), host.call("player_currLevelInfo", playerId).getAsString());
        assertEquals(3, new JSONObject(host.call("player_nextLevelInfo", playerId).getAsString()).getInt("levelNumber"));
        // An unknown player id gives a null FREObject.
        assertNull(host.call("player_displayName", "g_other"));
    }

    @Test
    public void events() throws Exception {
        // The increments of 2 and 3 add up to 5 for games_played.
        connected().call("events_increment", "games_played", 2);
        host.call("events_increment", "games_played", 3);
        host.call("events_load", true);
        JSONObject event = json("EVENTS_LOADED").getJSONArray("events").getJSONObject(0);
        assertEquals(5, event.getLong("value"));
        assertEquals("Games played", event.getString("name"));
        // Loading by ids skips the unknown "other", leaving one event.
        host.call("events_loadByIds", false, new String[] {"games_played", "other"});
        assertEquals(1, json("EVENTS_LOADED").getJSONArray("events").length());
    }

    @Test
    public void loadImgFromUriWritesThePng() throws Exception {
        // Writes a 6x3 PNG to one temp file and asks the extension to copy it to another path,
        // then decodes the path it reports to confirm a width of 6.
        File in = File.createTempFile("icon", ".png"), out = File.createTempFile("copy", ".png");
        try (FileOutputStream stream = new FileOutputStream(in)) {
            Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        start(true, true).call("loadImgFromUri", "icon1", out.getPath(), "file", "", in.getPath());
        JSONObject loaded = json("IMAGE_LOADED");
        assertEquals("icon1", loaded.getString("id"));
        assertEquals(0, loaded.getInt("status"));
        assertEquals(6, BitmapFactory.decodeFile(loaded.getString("path")).getWidth());
    }

    @Test
    public void lifecycle() {
        // The first queued event is skipped (subList starts at 1), and the next eight must be the
        // lifecycle events in order; restart alone produces RESTARTED, STARTED and RESUMED through
        // the resume.
        start(true, true).controller.pause().stop().restart().resume().pause().stop().destroy();
        assertEquals(Arrays.asList("ACTIVITY_PAUSED", "ACTIVITY_STOPPED", "ACTIVITY_RESTARTED", "ACTIVITY_STARTED", "ACTIVITY_RESUMED",
                "ACTIVITY_PAUSED", "ACTIVITY_STOPPED", "ACTIVITY_DESTROYED"), host.drain().subList(1, 9));
    }
}
