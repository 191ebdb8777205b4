/*
 * Reports the match returned by a turn update as TURN_BASED_MATCH_UPDATED.
 */
package com.zalvolio.gameservices;

import android.app.Activity;

import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

import org.json.JSONException;
import org.json.JSONObject;

import static nativeTestsGameServices.ExConsts.*;

public class UpdateMatchResultClass extends JsonResultClass<TurnBasedMultiplayer.UpdateMatchResult> {
    public UpdateMatchResultClass(Activity activity, AirCommand air) {
        super(air, TURN_BASED_MATCH_UPDATED);
    }

    @Override
    JSONObject toJson(TurnBasedMultiplayer.UpdateMatchResult result, int status) throws JSONException {
        // False leaves AirCommand's current match as it was, unlike the initiate and load
        // callbacks. Only the id and the status feed the JSON.
        return match(result.getMatch(), status, false);
    }
}
