// Stand-in for Play games' ParticipantResult.
package com.google.android.gms.games.multiplayer;

public class ParticipantResult {
    public final String participantId;

    /**
     * Drops result and placing, which Play games keeps.
     */
    public ParticipantResult(String participantId, int result, int placing) { this.participantId = participantId; }
}
