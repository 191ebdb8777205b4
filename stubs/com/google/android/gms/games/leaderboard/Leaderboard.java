// Stand-in for Play games' Leaderboard.
package com.google.android.gms.games.leaderboard;

import java.util.*;

public class Leaderboard {
    final String id, name;
    final List<LeaderboardScore> scores = new ArrayList<>();

    Leaderboard(String id, String name) { this.id = id; this.name = name; }
    public String getLeaderboardId() { return id; }
    public String getDisplayName() { return name; }
}
