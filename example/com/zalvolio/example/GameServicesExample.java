/*
 * Scripts one game-services session under Robolectric: device() shapes the phone and the console
 * data, then play() sends each extension command through AirHost and waits for its status event
 * before the next. The session runs from init and connection through achievements, leaderboards
 * and snapshots to a real-time room whose other players are driven from the test through
 * RealTimeMultiplayer's static methods.
 */
package com.zalvolio.example;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.adobe.fre.FREBitmapData;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.zalvolio.gameservices.MyExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plays a game against the Google Play games stand-in through the extension, as an AIR app would. */
@RunWith(RobolectricTestRunner.class)
public class GameServicesExample {
    /** The device (Play services installed or not, a Google account or not) and what the games console defines. */
    public static void device(boolean playServices, boolean account) {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // An empty PackageInfo only registers the package name; the two flags give four device
        // setups.
        if (playServices) shadowOf(context.getPackageManager()).installPackage(gms);
        if (account) shadowOf(AccountManager.get(context)).addAccount(new Account("ada.lovelace@gmail.com", "com.google"));
        // These definitions run whatever the two flags are.
        Achievements.define("first_win", "First win", "Win a game", 150, 0, false);
        Achievements.define("ten_games", "Ten games", "Play ten games", 50, 10, true);
        Leaderboards.define("high_scores", "High scores");
        Events.define("games_played", "Games played", "Games started", true);
    }

    @Test
    public void play() {
        device(true, true);
        AirHost host = new AirHost(new MyExtension(), true);
        host.call("init");
        // await gives up after 5 s and returns null; nothing is asserted, so the script carries on
        // either way.
        host.await("INIT");
        host.call("connectt");
        host.await("CONNECTION_SUCCESS");
        host.call("achievements_unlock", "first_win", true);
        host.await("ACHIEVEMENT_UPDATED");
        host.call("achievements_load", true);
        host.await("ACHIEVEMENTS_LOADED");
        host.call("leaderboards_submitScore", "high_scores", 4200, "level 3", true);
        host.await("LEADERBOARD_SCORE_SUBMITTED");
        host.call("leaderboards_loadTopScores", "high_scores", 2, 0, 10, true);
        host.await("LEADERBOARD_SCORES_LOADED");
        host.call("snapshot_save", "slot1", "{\"level\":3}", "Level 3", FREBitmapData.newBitmapData(1, 1, false, new Byte[] {0, 0, 0}), 30.0, 60000.0, -1);
        host.await("SNAPSHOT_SAVE_ENDED");
        host.call("snapshot_load", "slot1");
        host.await("SNAPSHOT_LOAD_ENDED");
        host.call("realTime_createRoom", 0, 0, 0, 1, new String[] {"g_ann", "g_bob"});
        host.await("REAL_TIME_ROOM_CREATIED");
        // Both invitees answer before REAL_TIME_ROOM_CONNECTED is awaited.
        RealTimeMultiplayer.answer("p_g_ann", true);
        RealTimeMultiplayer.answer("p_g_bob", true);
        host.await("REAL_TIME_ROOM_CONNECTED");
        RealTimeMultiplayer.receive("p_g_ann", "hello".getBytes(), true);
        host.await("MESSAGE_RECEIVED");
        RealTimeMultiplayer.peerLeaves("p_g_bob");
        // Collects and discards whatever events followed the peer leaving; onStatusEvent has
        // already printed them, since print is true.
        host.drain();
    }
}
