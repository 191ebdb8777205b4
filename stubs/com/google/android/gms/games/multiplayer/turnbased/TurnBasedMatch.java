// Stand-in for Play games' TurnBasedMatch as stored; the turn status follows.
package com.google.android.gms.games.multiplayer.turnbased;

import com.google.android.gms.games.multiplayer.*;

import java.util.List;

public class TurnBasedMatch extends Participatable {
    public static final int MATCH_STATUS_ACTIVE = 1, MATCH_STATUS_COMPLETE = 2, MATCH_STATUS_CANCELED = 4;
    public static final int MATCH_TURN_STATUS_INVITED = 0, MATCH_TURN_STATUS_MY_TURN = 1, MATCH_TURN_STATUS_THEIR_TURN = 2, MATCH_TURN_STATUS_COMPLETE = 3;
    final Participant me;
    final int variant, number, slots;
    long updated = System.currentTimeMillis();
    int status = MATCH_STATUS_ACTIVE, version = 1;
    byte[] data, previous;
    String pending, updater, rematch;

    TurnBasedMatch(String id, List<Participant> people, boolean invited, int variant, int number, int slots) {
        super(id, people);
        me = people.get(invited ? 1 : 0);
        pending = me.getParticipantId();
        updater = getCreatorId();
        this.variant = variant;
        this.number = number;
        this.slots = slots;
    }

    void update(String by, byte[] d) {
        updater = by;
        if (d != null) data = d;
        version++;
        updated = System.currentTimeMillis();
    }

    public String getMatchId() { return id; }
    public boolean canRematch() { return status == MATCH_STATUS_COMPLETE && rematch == null; }
    public int getParticipantStatus(String participantId) { return getParticipant(participantId).status; }
    public int getAvailableAutoMatchSlots() { return slots; }
    public byte[] getData() { return data; }

    public Participant getDescriptionParticipant() {
        for (Participant p : people) if (p != me) return p;
        return null;
    }

    public String getDescriptionParticipantId() {
        Participant p = getDescriptionParticipant();
        return p == null ? null : p.getParticipantId();
    }

    public String getDescription() {
        Participant p = getDescriptionParticipant();
        return "Match " + number + (p == null ? "" : " with " + p.name);
    }

    public long getLastUpdatedTimestamp() { return updated; }
    public String getLastUpdaterId() { return updater; }
    public int getMatchNumber() { return number; }
    public String getPendingParticipantId() { return pending; }
    public byte[] getPreviousMatchData() { return previous; }
    public String getRematchId() { return rematch; }
    public int getStatus() { return status; }

    public int getTurnStatus() {
        if (status != MATCH_STATUS_ACTIVE || me.status > Participant.STATUS_JOINED) return MATCH_TURN_STATUS_COMPLETE;
        if (me.status == Participant.STATUS_INVITED) return MATCH_TURN_STATUS_INVITED;
        return me.getParticipantId().equals(pending) ? MATCH_TURN_STATUS_MY_TURN : MATCH_TURN_STATUS_THEIR_TURN;
    }

    public int getVariant() { return variant; }
    public int getVersion() { return version; }
    /**
     * Always false in this stub; the real match returns true while it holds local changes not yet
     * sent to the server.
     */
    public boolean isLocallyModified() { return false; }
}
