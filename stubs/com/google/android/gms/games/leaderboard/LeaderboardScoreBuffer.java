// Stand-in for Play games' LeaderboardScoreBuffer.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public class LeaderboardScoreBuffer extends AbstractDataBuffer<LeaderboardScore> {
    final Leaderboard board;
    final int from;

    LeaderboardScoreBuffer(Leaderboard board, int from, List<LeaderboardScore> items) { super(items); this.board = board; this.from = from; }
}
