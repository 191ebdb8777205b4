// Stand-in for Play games' Participant: a player in a room, match or invitation.
package com.google.android.gms.games.multiplayer;

public class Participant {
    public static final int STATUS_INVITED = 1, STATUS_JOINED = 2, STATUS_DECLINED = 3, STATUS_LEFT = 4, STATUS_FINISHED = 5;
    public final String playerId, name;
    public int status;

    public Participant(String playerId, String name, int status) {
        this.playerId = playerId;
        this.name = name;
        this.status = status;
    }

    public String getDisplayName() { return name; }
    /**
     * The same in every room, unlike Play games, whose participant ids belong to one room or
     * match.
     */
    public String getParticipantId() { return "p_" + playerId; }
    public int getStatus() { return status; }
    public boolean isConnectedToRoom() { return status == STATUS_JOINED; }
}
