// Stand-in for Play games' Participatable: has participants, the creator first; Parcelable in process only.
package com.google.android.gms.games.multiplayer;

import android.os.*;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.*;

import java.util.*;

public abstract class Participatable implements Parcelable {
    public final String id;
    public final List<Participant> people;
    protected long created = System.currentTimeMillis();

    protected Participatable(String id, List<Participant> people) {
        this.id = id;
        this.people = people;
    }

    public static List<Participant> gather(GoogleApiClient c, Participant inviter, List<String> invited, int status) {
        Player me = Games.Players.getCurrentPlayer(c);
        List<Participant> people = new ArrayList<>();
        if (inviter != null) people.add(inviter);
        people.add(new Participant(me.getPlayerId(), me.getDisplayName(), Participant.STATUS_JOINED));
        for (String id : invited) if (!id.equals(me.getPlayerId())) people.add(new Participant(id, id, status));
        return people;
    }

    public String getCreatorId() { return people.get(0).getParticipantId(); }
    public long getCreationTimestamp() { return created; }

    public Participant getParticipant(String participantId) {
        for (Participant p : people) if (p.getParticipantId().equals(participantId)) return p;
        return null;
    }

    public String getParticipantId(String playerId) {
        for (Participant p : people) if (p.playerId.equals(playerId)) return p.getParticipantId();
        return null;
    }

    public ArrayList<String> getParticipantIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (Participant p : people) ids.add(p.getParticipantId());
        return ids;
    }

    public int describeContents() { return 0; }
    /**
     * Writes only the id, so the object can't be rebuilt from the parcel, unlike the parceling in
     * Play games.
     */
    public void writeToParcel(Parcel out, int flags) { out.writeString(id); }
}
