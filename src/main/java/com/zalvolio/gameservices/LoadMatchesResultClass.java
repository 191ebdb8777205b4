/*
 * Turns a batch of turn-based matches into a TURN_BASED_MATCHES_LOADED event and refills
 * AirCommand's match list with them, in buffer order.
 */
package com.zalvolio.gameservices;

import android.app.Activity;

import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

import org.json.JSONException;
import org.json.JSONObject;

import static nativeTestsGameServices.ExConsts.*;

public class LoadMatchesResultClass extends JsonResultClass<TurnBasedMultiplayer.LoadMatchesResult> {
    public LoadMatchesResultClass(Activity activity, AirCommand air) {
        super(air, TURN_BASED_MATCHES_LOADED);
    }

    @Override
    JSONObject toJson(TurnBasedMultiplayer.LoadMatchesResult result, int status) throws JSONException {
        // The list is cleared first so that it holds only this batch.
        _air._matches.clear();
        return list(status, "matches", result.getMatches(), (TurnBasedMatch match) -> {
            _air._matches.add(match);
            // Each entry carries the match's own status, not the call's, and the current match is
            // left unchanged.
            return match(match, match.getStatus(), false);
        });
    }
}
