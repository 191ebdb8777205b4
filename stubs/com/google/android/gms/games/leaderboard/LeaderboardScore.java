// Stand-in for Play games' LeaderboardScore.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {
    final Player holder;
    final String tag;
    final long score, time = System.currentTimeMillis();
    int rank;

    LeaderboardScore(Player holder, long score, String tag) { this.holder = holder; this.score = score; this.tag = tag; }
    public long getRank() { return rank; }
    public long getRawScore() { return score; }
    public Player getScoreHolder() { return holder; }
    public String getScoreTag() { return tag; }
    public long getTimestampMillis() { return time; }
}
