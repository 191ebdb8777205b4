// Stand-in for Play games' RoomConfig.
package com.google.android.gms.games.multiplayer.realtime;

import static com.google.android.gms.games.multiplayer.Multiplayer.*;

import android.os.Bundle;

import java.util.ArrayList;

public class RoomConfig {
    final RoomUpdateListener update;
    final ArrayList<String> invited = new ArrayList<>();
    RoomStatusUpdateListener status;
    RealTimeMessageReceivedListener messages;
    Bundle criteria;
    int variant;
    String invitationId;

    private RoomConfig(RoomUpdateListener update) { this.update = update; }
    public static Builder builder(RoomUpdateListener l) { return new Builder(new RoomConfig(l)); }

    public static Bundle createAutoMatchCriteria(int min, int max, long exclusiveBitMask) {
        Bundle b = new Bundle();
        b.putInt(EXTRA_MIN_AUTOMATCH_PLAYERS, min);
        b.putInt(EXTRA_MAX_AUTOMATCH_PLAYERS, max);
        b.putLong(EXTRA_EXCLUSIVE_BIT_MASK, exclusiveBitMask);
        return b;
    }

    public static class Builder {
        private final RoomConfig c;

        Builder(RoomConfig c) { this.c = c; }
        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener l) { c.messages = l; return this; }
        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener l) { c.status = l; return this; }
        public Builder setAutoMatchCriteria(Bundle b) { c.criteria = b; return this; }
        public Builder setVariant(int v) { c.variant = v; return this; }
        public Builder addPlayersToInvite(ArrayList<String> ids) { c.invited.addAll(ids); return this; }
        public Builder setInvitationIdToAccept(String id) { c.invitationId = id; return this; }
        /**
         * Returns the builder's own config, not a new one as the real builder does, so later
         * setter calls still change it.
         */
        public RoomConfig build() { return c; }
    }
}
