// Stand-in for Play games' Leaderboards: those the console defines, with each player's best.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.*;
import com.google.android.gms.common.data.AbstractDataBuffer;
import com.google.android.gms.games.*;

import java.util.*;

import static com.google.android.gms.games.GamesStatusCodes.*;

public class Leaderboards {
    public static final int PAGE_DIRECTION_NEXT = 0;

    public static class SubmitScoreResult extends LoadPlayerScoreResult {
        final boolean newBest;

        SubmitScoreResult(int code, LeaderboardScore score, boolean newBest) { super(code, score); this.newBest = newBest; }
        public boolean isNewBest() { return newBest; }
    }

    public static class LoadPlayerScoreResult extends Status {
        final LeaderboardScore score;

        LoadPlayerScoreResult(int code, LeaderboardScore score) { super(code); this.score = score; }
        public LeaderboardScore getScore() { return score; }
    }

    public static class LeaderboardMetadataResult extends Status {
        final AbstractDataBuffer<Leaderboard> boards;

        LeaderboardMetadataResult(Collection<Leaderboard> boards) { super(STATUS_OK); this.boards = new AbstractDataBuffer<>(boards); }
        public AbstractDataBuffer<Leaderboard> getLeaderboards() { return boards; }
    }

    public static class LoadScoresResult extends Status {
        final LeaderboardScoreBuffer scores;

        LoadScoresResult(int code, LeaderboardScoreBuffer scores) { super(code); this.scores = scores; }
        public Leaderboard getLeaderboard() { return scores.board; }
        public LeaderboardScoreBuffer getScores() { return scores; }
    }

    private static final Map<String, Leaderboard> BOARDS = new LinkedHashMap<>();

    public static void define(String id, String name) { BOARDS.put(id, new Leaderboard(id, name)); }

    private static LeaderboardScore mine(GoogleApiClient c, Leaderboard board) {
        for (LeaderboardScore s : board.scores) if (s.holder.getPlayerId().equals(Games.Players.getCurrentPlayer(c).getPlayerId())) return s;
        return null;
    }

    public void submitScore(GoogleApiClient c, String id, long score, String tag) { submitScoreImmediate(c, id, score, tag); }

    public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient c, String id, long score, String tag) {
        Leaderboard board = BOARDS.get(id);
        if (board == null) return new PendingResult<>(new SubmitScoreResult(STATUS_INTERNAL_ERROR, null, false));
        LeaderboardScore best = mine(c, board), mine = new LeaderboardScore(Games.Players.getCurrentPlayer(c), score, tag);
        // Higher scores always rank first and only a higher one counts as a new best, whereas Play
        // games follows the score order each board sets.
        boolean newBest = best == null || score > best.score;
        if (newBest) {
            board.scores.remove(best);
            board.scores.add(mine);
            board.scores.sort((a, b) -> Long.compare(b.score, a.score));
            for (int i = 0; i < board.scores.size(); i++) board.scores.get(i).rank = i + 1;
        }
        return new PendingResult<>(new SubmitScoreResult(STATUS_OK, mine, newBest));
    }

    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient c, String id, int span, int collection) {
        Leaderboard board = BOARDS.get(id);
        return new PendingResult<>(new LoadPlayerScoreResult(board == null ? STATUS_INTERNAL_ERROR : STATUS_OK, board == null ? null : mine(c, board)));
    }

    private static PendingResult<LoadScoresResult> page(Leaderboard board, int from, int max) {
        if (board == null) return new PendingResult<>(new LoadScoresResult(STATUS_INTERNAL_ERROR, null));
        int size = board.scores.size();
        from = Math.max(0, Math.min(from, size));
        return new PendingResult<>(new LoadScoresResult(STATUS_OK, new LeaderboardScoreBuffer(board, from, board.scores.subList(from, Math.min(size, from + max)))));
    }

    /**
     * Ignores span and collection, unlike Play games, which loads scores of the asked time span
     * and of the public or social collection.
     */
    public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient c, String id, int span, int collection, int max, boolean reload) {
        return page(BOARDS.get(id), 0, max);
    }

    public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient c, String id, int span, int collection, int max, boolean reload) {
        Leaderboard board = BOARDS.get(id);
        LeaderboardScore mine = board == null ? null : mine(c, board);
        return page(board, mine == null ? 0 : mine.rank - 1 - max / 2, max);
    }

    public PendingResult<LoadScoresResult> loadMoreScores(GoogleApiClient c, LeaderboardScoreBuffer buffer, int max, int direction) {
        return page(buffer.board, direction == PAGE_DIRECTION_NEXT ? buffer.from + buffer.getCount() : buffer.from - max, max);
    }

    public PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(GoogleApiClient c, boolean reload) {
        return new PendingResult<>(new LeaderboardMetadataResult(BOARDS.values()));
    }

    public PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(GoogleApiClient c, String id, boolean reload) {
        return new PendingResult<>(new LeaderboardMetadataResult(BOARDS.containsKey(id) ? Collections.singleton(BOARDS.get(id)) : Collections.emptySet()));
    }

    public Intent getLeaderboardIntent(GoogleApiClient c, String id, int span, int collection) { return Games.window("LEADERBOARD"); }
    public Intent getAllLeaderboardsIntent(GoogleApiClient c) { return Games.window("LEADERBOARDS"); }
}
