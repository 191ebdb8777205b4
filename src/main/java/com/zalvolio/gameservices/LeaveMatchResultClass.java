/*
 * Reports the match returned after leaving a turn-based game as TURN_BASED_MATCH_LEFT.
 */
package com.zalvolio.gameservices;

import android.app.Activity;

import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

import org.json.JSONException;
import org.json.JSONObject;

import static nativeTestsGameServices.ExConsts.*;

public class LeaveMatchResultClass extends JsonResultClass<TurnBasedMultiplayer.LeaveMatchResult> {
    public LeaveMatchResultClass(Activity activity, AirCommand air) {
        super(air, TURN_BASED_MATCH_LEFT);
    }

    @Override
    JSONObject toJson(TurnBasedMultiplayer.LeaveMatchResult result, int status) throws JSONException {
        // False keeps AirCommand's current match unchanged. The JSON is built from the match id
        // and the status, with a null id if no match came back.
        return match(result.getMatch(), status, false);
    }
}
