// Stand-in for Play games' Games; windows are Intents of its own actions.
package com.google.android.gms.games;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.gms.common.api.*;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {
    public static final String EXTRA_PLAYER_IDS = "players";
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Players Players = new Players();
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Snapshots Snapshots = new Snapshots();
    public static final Events Events = new Events();
    public static final Invitations Invitations = new Invitations();
    public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();
    public static final TurnBasedMultiplayer TurnBasedMultiplayer = new TurnBasedMultiplayer();
    public static final Quests Quests = new Quests();

    public static Intent window(String name) { return new Intent("com.google.android.gms.games.SHOW_" + name); }

    public static String getAppId(GoogleApiClient c) {
        try {
            return c.context.getPackageManager().getApplicationInfo(c.context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("com.google.android.gms.games.APP_ID");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getCurrentAccountName(GoogleApiClient c) { return c.account.name; }
    public static int getSdkVariant(GoogleApiClient c) { return 1052947; }
    public static Intent getSettingsIntent(GoogleApiClient c) { return window("SETTINGS"); }

    /**
     * Ignores the gravity, unlike Play games, which places its popups by it.
     */
    public static void setGravityForPopups(GoogleApiClient c, int gravity) {
    }

    /**
     * Only clears the client's account, unlike Play games, which signs the player out on the
     * service.
     */
    public static PendingResult<Status> signOut(GoogleApiClient c) { c.account = null; return new PendingResult<>(new Status(GamesStatusCodes.STATUS_OK)); }
}
