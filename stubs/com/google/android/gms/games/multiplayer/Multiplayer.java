// Stand-in for Play games' Multiplayer: extras of its windows.
package com.google.android.gms.games.multiplayer;

public final class Multiplayer {
    public static final String EXTRA_INVITATION = "invitation", EXTRA_TURN_BASED_MATCH = "turnbased_match", EXTRA_MIN_AUTOMATCH_PLAYERS = "min_automatch_players",
            EXTRA_MAX_AUTOMATCH_PLAYERS = "max_automatch_players", EXTRA_EXCLUSIVE_BIT_MASK = "exclusive_bit_mask";
}
