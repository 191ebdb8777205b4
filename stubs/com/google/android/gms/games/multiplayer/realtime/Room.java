// Stand-in for Play games' Room: built from its RoomConfig, all connected.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.*;

import java.util.List;

public class Room extends Participatable {
    public static final int ROOM_STATUS_ACTIVE = 3;
    private final Bundle criteria;
    private final int variant;

    Room(String id, List<Participant> people, Bundle criteria, int variant) {
        super(id, people);
        this.criteria = criteria;
        this.variant = variant;
    }

    public String getRoomId() { return id; }
    public Bundle getAutoMatchCriteria() { return criteria; }
    public int getAutoMatchWaitEstimateSeconds() { return -1; }
    public int getVariant() { return variant; }
    public int getStatus() { return ROOM_STATUS_ACTIVE; }
    public String getDescription() { return getParticipantIds().toString(); }
}
