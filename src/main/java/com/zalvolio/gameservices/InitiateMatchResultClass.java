/*
 * Reports a newly initiated turn-based match as TURN_BASED_MATCH_INITIATED.
 */
package com.zalvolio.gameservices;

import android.app.Activity;

import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

import org.json.JSONException;
import org.json.JSONObject;

import static nativeTestsGameServices.ExConsts.*;

public class InitiateMatchResultClass extends JsonResultClass<TurnBasedMultiplayer.InitiateMatchResult> {
    public InitiateMatchResultClass(Activity activity, AirCommand air) {
        super(air, TURN_BASED_MATCH_INITIATED);
    }

    @Override
    JSONObject toJson(TurnBasedMultiplayer.InitiateMatchResult result, int status) throws JSONException {
        // Passing true makes the match AirCommand's current match, but only when the match is
        // non-null and the status is STATUS_OK.
        return match(result.getMatch(), status, true);
    }
}
