// Stand-in for Play games' Achievements: those the console defines, with the player's progress.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.*;
import com.google.android.gms.common.data.AbstractDataBuffer;
import com.google.android.gms.games.*;

import java.util.*;

import static com.google.android.gms.games.GamesStatusCodes.*;
import static com.google.android.gms.games.achievement.Achievement.*;

public class Achievements {
    public static class LoadAchievementsResult extends Status {
        final AbstractDataBuffer<Achievement> achievements = new AbstractDataBuffer<>(ALL.values());

        LoadAchievementsResult() { super(STATUS_OK); }
        public AbstractDataBuffer<Achievement> getAchievements() { return achievements; }
    }

    public static class UpdateAchievementResult extends Status {
        final String id;

        UpdateAchievementResult(int code, String id) { super(code); this.id = id; }
        public String getAchievementId() { return id; }
    }

    /**
     * Progress is held once for the process, not per account, so every player who signs in shares
     * it, unlike Play games, which keeps each player's progress on the service.
     */
    private static final Map<String, Achievement> ALL = new LinkedHashMap<>();
    public static long levelUp;

    public static void define(String id, String name, String description, int points, int totalSteps, boolean hidden) {
        ALL.put(id, new Achievement(id, name, description, points, totalSteps, hidden));
    }

    public static long xp() {
        long xp = 0;
        for (Achievement a : ALL.values()) if (a.state == STATE_UNLOCKED) xp += a.points;
        return xp;
    }

    private static PendingResult<UpdateAchievementResult> update(String id, int steps, boolean add, int state) {
        Achievement a = ALL.get(id);
        int code = a == null ? STATUS_ACHIEVEMENT_UNKNOWN : steps >= 0 && a.total == 0 ? STATUS_ACHIEVEMENT_NOT_INCREMENTAL : STATUS_OK;
        if (code == STATUS_OK) {
            long level = xp() / Players.XP_PER_LEVEL;
            if (steps >= 0) {
                a.steps = Math.min(a.total, add ? a.steps + steps : Math.max(a.steps, steps));
                if (a.steps == a.total) code = STATUS_ACHIEVEMENT_UNLOCKED;
            }
            if (state == STATE_UNLOCKED || code != STATUS_OK) a.steps = a.total;
            a.state = Math.min(a.state, code != STATUS_OK ? STATE_UNLOCKED : state);
            if (xp() / Players.XP_PER_LEVEL != level) levelUp = System.currentTimeMillis();
        }
        return new PendingResult<>(new UpdateAchievementResult(code, id));
    }

    public void unlock(GoogleApiClient c, String id) { unlockImmediate(c, id); }
    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient c, String id) { return update(id, -1, false, STATE_UNLOCKED); }
    public void reveal(GoogleApiClient c, String id) { revealImmediate(c, id); }
    public PendingResult<UpdateAchievementResult> revealImmediate(GoogleApiClient c, String id) { return update(id, -1, false, STATE_REVEALED); }
    public void increment(GoogleApiClient c, String id, int steps) { incrementImmediate(c, id, steps); }
    public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient c, String id, int steps) { return update(id, steps, true, STATE_HIDDEN); }
    public void setSteps(GoogleApiClient c, String id, int steps) { setStepsImmediate(c, id, steps); }
    public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient c, String id, int steps) { return update(id, steps, false, STATE_HIDDEN); }
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient c, boolean forceReload) { return new PendingResult<>(new LoadAchievementsResult()); }
    public Intent getAchievementsIntent(GoogleApiClient c) { return Games.window("ACHIEVEMENTS"); }
}
