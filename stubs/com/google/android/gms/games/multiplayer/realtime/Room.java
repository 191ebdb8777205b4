// Stand-in for Play games' Room: built from its RoomConfig; each listener call gets a copy of the room as it then stands.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.*;

import java.util.*;

public class Room extends Participatable {
    public static final int ROOM_STATUS_CONNECTING = 2, ROOM_STATUS_ACTIVE = 3;
    private final Bundle criteria;
    private final int variant;
    int slots;
    boolean connected;

    Room(String id, List<Participant> people, Bundle criteria, int variant, int slots) {
        super(id, people);
        this.criteria = criteria;
        this.variant = variant;
        this.slots = slots;
    }

    Room copy() {
        List<Participant> people = new ArrayList<>();
        for (Participant p : this.people) people.add(new Participant(p.playerId, p.name, p.status));
        Room r = new Room(id, people, criteria, variant, slots);
        r.connected = connected;
        r.created = created;
        return r;
    }

    public String getRoomId() { return id; }
    public Bundle getAutoMatchCriteria() { return criteria; }
    public int getAutoMatchWaitEstimateSeconds() { return -1; }
    public int getVariant() { return variant; }
    /**
     * Gives only CONNECTING or ACTIVE; the real Room can also report inviting, auto-matching and
     * deleted states.
     */
    public int getStatus() { return connected ? ROOM_STATUS_ACTIVE : ROOM_STATUS_CONNECTING; }
    public String getDescription() { return getParticipantIds().toString(); }
}
