// Stand-in for Play games' Invitation from another player.
package com.google.android.gms.games.multiplayer;

import java.util.List;

public class Invitation extends Participatable {
    public static final int INVITATION_TYPE_REAL_TIME = 0, INVITATION_TYPE_TURN_BASED = 1;
    public final int type, variant;

    Invitation(String id, int type, int variant, Participant inviter) {
        super(id, List.of(inviter));
        this.type = type;
        this.variant = variant;
    }

    public String getInvitationId() { return id; }
    public int getInvitationType() { return type; }
    public Participant getInviter() { return people.get(0); }
}
