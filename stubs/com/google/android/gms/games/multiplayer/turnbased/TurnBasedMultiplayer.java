// Stand-in for Play games' TurnBasedMultiplayer: the player's matches.
package com.google.android.gms.games.multiplayer.turnbased;

import static com.google.android.gms.games.GamesStatusCodes.*;
import static com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch.*;

import android.content.Intent;
import android.os.*;

import com.google.android.gms.common.api.*;
import com.google.android.gms.common.data.AbstractDataBuffer;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.*;

import java.util.*;

public class TurnBasedMultiplayer {
    /**
     * Matches live only in this process's memory, while the real service keeps them on its
     * servers, so they are gone when the process ends.
     */
    private static final Map<String, TurnBasedMatch> MATCHES = new LinkedHashMap<>();
    private static OnTurnBasedMatchUpdateReceivedListener listener;
    private static int count;

    public static class MatchResult implements Result {
        Status status;
        TurnBasedMatch match;
        String id;

        public Status getStatus() { return status; }
        public TurnBasedMatch getMatch() { return match; }
    }

    public static class InitiateMatchResult extends MatchResult {}
    public static class UpdateMatchResult extends MatchResult {}
    public static class LeaveMatchResult extends MatchResult {}
    public static class LoadMatchResult extends MatchResult {}

    public static class CancelMatchResult extends MatchResult {
        public String getMatchId() { return id; }
    }

    public static class LoadMatchesResult extends Status {
        private final AbstractDataBuffer<TurnBasedMatch> matches;

        LoadMatchesResult(List<TurnBasedMatch> l) {
            super(STATUS_OK);
            matches = new AbstractDataBuffer<>(l);
        }

        public AbstractDataBuffer<TurnBasedMatch> getMatches() { return matches; }
    }

    /**
     * Test hook with no counterpart in the library: it records another participant's move, hands
     * the turn back to this player and posts onTurnBasedMatchReceived on the main thread. It
     * expects a known match and participant.
     */
    public static TurnBasedMatch theirTurn(String id, String participantId, byte[] data) {
        TurnBasedMatch m = MATCHES.get(id);
        m.getParticipant(participantId).status = Participant.STATUS_JOINED;
        m.pending = m.me.getParticipantId();
        m.update(participantId, data);
        tell(l -> l.onTurnBasedMatchReceived(m));
        return m;
    }

    private static void tell(java.util.function.Consumer<OnTurnBasedMatchUpdateReceivedListener> call) {
        OnTurnBasedMatchUpdateReceivedListener l = listener;
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> call.accept(l));
    }

    private static <R extends MatchResult> PendingResult<R> answer(R r, TurnBasedMatch m, String id, int status) {
        r.match = m;
        r.id = id;
        r.status = new Status(status);
        return new PendingResult<>(r);
    }

    private static int check(TurnBasedMatch m, int turnStatus) {
        return m == null ? STATUS_MATCH_NOT_FOUND : turnStatus < 0 || m.getTurnStatus() == turnStatus ? STATUS_OK : STATUS_MATCH_ERROR_INVALID_PARTICIPANT_STATE;
    }

    private static PendingResult<InitiateMatchResult> start(GoogleApiClient c, String id, Participant inviter, List<String> invited, int variant, int number, int slots) {
        TurnBasedMatch m = new TurnBasedMatch(id, Participatable.gather(c, inviter, invited, Participant.STATUS_INVITED), inviter != null, variant, number, slots);
        MATCHES.put(id, m);
        return answer(new InitiateMatchResult(), m, id, STATUS_OK);
    }

    public PendingResult<InitiateMatchResult> createMatch(GoogleApiClient c, TurnBasedMatchConfig cfg) {
        Bundle b = cfg.criteria;
        return start(c, "match_" + ++count, null, cfg.invited, cfg.variant, 1, b == null ? 0 : b.getInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS));
    }

    public PendingResult<InitiateMatchResult> acceptInvitation(GoogleApiClient c, String invitationId) {
        Invitation i = Invitations.take(invitationId, Invitation.INVITATION_TYPE_TURN_BASED);
        if (i == null) return answer(new InitiateMatchResult(), null, null, STATUS_MULTIPLAYER_ERROR_INVALID_OPERATION);
        return start(c, i.id, i.getInviter(), new ArrayList<>(), i.variant, 1, 0);
    }

    public PendingResult<InitiateMatchResult> rematch(GoogleApiClient c, String id) {
        TurnBasedMatch old = MATCHES.get(id);
        int s = old == null ? STATUS_MATCH_NOT_FOUND : old.rematch != null ? STATUS_MATCH_ERROR_ALREADY_REMATCHED : old.canRematch() ? STATUS_OK : STATUS_MATCH_ERROR_INVALID_MATCH_STATE;
        if (s != STATUS_OK) return answer(new InitiateMatchResult(), old, id, s);
        List<String> players = new ArrayList<>();
        for (Participant p : old.people) players.add(p.playerId);
        PendingResult<InitiateMatchResult> r = start(c, old.rematch = "match_" + ++count, null, players, old.variant, old.number + 1, old.slots);
        MATCHES.get(old.rematch).previous = old.data;
        return r;
    }

    public PendingResult<UpdateMatchResult> takeTurn(GoogleApiClient c, String id, byte[] d, String pending) { return play(id, d, List.of(), false, pending); }
    public PendingResult<UpdateMatchResult> takeTurn(GoogleApiClient c, String id, byte[] d, String pending, List<ParticipantResult> r) { return play(id, d, r, false, pending); }
    public PendingResult<UpdateMatchResult> finishMatch(GoogleApiClient c, String id) { return play(id, null, List.of(), true, null); }
    public PendingResult<UpdateMatchResult> finishMatch(GoogleApiClient c, String id, byte[] d, List<ParticipantResult> r) { return play(id, d, r, true, null); }

    private static PendingResult<UpdateMatchResult> play(String id, byte[] d, List<ParticipantResult> results, boolean finish, String pending) {
        TurnBasedMatch m = MATCHES.get(id);
        int s = check(m, MATCH_TURN_STATUS_MY_TURN);
        for (ParticipantResult r : results) if (s == STATUS_OK && m.getParticipant(r.participantId) == null) s = STATUS_MATCH_ERROR_INVALID_MATCH_RESULTS;
        if (s == STATUS_OK && pending != null && m.getParticipant(pending) == null) s = STATUS_MATCH_ERROR_INVALID_PARTICIPANT_STATE;
        if (s == STATUS_OK) {
            for (ParticipantResult r : results) m.getParticipant(r.participantId).status = Participant.STATUS_FINISHED;
            if (finish) {
                m.me.status = Participant.STATUS_FINISHED;
                m.status = MATCH_STATUS_COMPLETE;
            } else m.pending = pending;
            m.update(m.me.getParticipantId(), d);
        }
        return answer(new UpdateMatchResult(), m, id, s);
    }

    public PendingResult<LeaveMatchResult> leaveMatch(GoogleApiClient c, String id) { return leave(id, MATCH_TURN_STATUS_THEIR_TURN, null); }
    public PendingResult<LeaveMatchResult> leaveMatchDuringTurn(GoogleApiClient c, String id, String pending) { return leave(id, MATCH_TURN_STATUS_MY_TURN, pending); }

    private static PendingResult<LeaveMatchResult> leave(String id, int turnStatus, String pending) {
        TurnBasedMatch m = MATCHES.get(id);
        int s = check(m, turnStatus);
        if (s == STATUS_OK) {
            if (turnStatus == MATCH_TURN_STATUS_MY_TURN) m.pending = pending;
            m.me.status = Participant.STATUS_LEFT;
            m.update(m.me.getParticipantId(), null);
        }
        return answer(new LeaveMatchResult(), m, id, s);
    }

    public PendingResult<CancelMatchResult> cancelMatch(GoogleApiClient c, String id) {
        TurnBasedMatch m = MATCHES.get(id);
        if (m != null) {
            m.status = MATCH_STATUS_CANCELED;
            m.update(m.me.getParticipantId(), null);
        }
        return answer(new CancelMatchResult(), m, id, check(m, -1));
    }

    public void dismissMatch(GoogleApiClient c, String id) {
        if (MATCHES.remove(id) != null) tell(l -> l.onTurnBasedMatchRemoved(id));
    }

    public PendingResult<LoadMatchResult> loadMatch(GoogleApiClient c, String id) { return answer(new LoadMatchResult(), MATCHES.get(id), id, check(MATCHES.get(id), -1)); }

    /**
     * Ignores invitationSortOrder, which the real call uses to order invitations; matches come
     * back in creation order.
     */
    public PendingResult<LoadMatchesResult> loadMatchesByStatus(GoogleApiClient c, int invitationSortOrder, int[] turnStatuses) {
        List<TurnBasedMatch> found = new ArrayList<>();
        for (TurnBasedMatch m : MATCHES.values()) for (int t : turnStatuses) if (m.getTurnStatus() == t) found.add(m);
        return new PendingResult<>(new LoadMatchesResult(found));
    }

    /**
     * Fixed at 128 KiB here; the real call asks the games service for its limit.
     */
    public int getMaxMatchDataSize(GoogleApiClient c) { return 128 * 1024; }
    public Intent getInboxIntent(GoogleApiClient c) { return Games.window("MULTIPLAYER_INBOX"); }
    public Intent getSelectOpponentsIntent(GoogleApiClient c, int min, int max, boolean auto) { return Games.RealTimeMultiplayer.getSelectOpponentsIntent(c, min, max, auto); }
    /**
     * Decline and dismiss both only remove the invitation here; in the library a decline tells the
     * inviter and a dismiss does not.
     */
    public void declineInvitation(GoogleApiClient c, String id) { Invitations.take(id, Invitation.INVITATION_TYPE_TURN_BASED); }
    public void dismissInvitation(GoogleApiClient c, String id) { Invitations.take(id, Invitation.INVITATION_TYPE_TURN_BASED); }
    public void registerMatchUpdateListener(GoogleApiClient c, OnTurnBasedMatchUpdateReceivedListener l) { listener = l; }
    public void unregisterMatchUpdateListener(GoogleApiClient c) { listener = null; }
}
