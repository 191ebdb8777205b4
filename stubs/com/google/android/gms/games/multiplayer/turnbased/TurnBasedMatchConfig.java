// Stand-in for Play games' TurnBasedMatchConfig.
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Bundle;

import java.util.ArrayList;

public class TurnBasedMatchConfig {
    final ArrayList<String> invited = new ArrayList<>();
    Bundle criteria;
    int variant;

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private final TurnBasedMatchConfig c = new TurnBasedMatchConfig();
        public Builder setAutoMatchCriteria(Bundle b) { c.criteria = b; return this; }
        public Builder setVariant(int v) { c.variant = v; return this; }
        public Builder addInvitedPlayers(ArrayList<String> ids) { c.invited.addAll(ids); return this; }
        /**
         * Returns the builder's own config, unlike the real builder, which makes a new one.
         */
        public TurnBasedMatchConfig build() { return c; }
    }
}
