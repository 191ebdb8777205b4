// Stand-in for Play games' Players: XP is the points of the achievements unlocked, a level per XP_PER_LEVEL.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;

public class Players {
    public static final long XP_PER_LEVEL = 100;
    static final String[] TITLES = {"Novice", "Apprentice", "Adept", "Expert", "Master"};

    public Player getCurrentPlayer(GoogleApiClient c) {
        String name = c.account.name;
        return new Player("g" + (name.hashCode() & 0x7fffffff), name.split("@")[0], new PlayerLevelInfo(Achievements.xp(), Achievements.levelUp));
    }
}
