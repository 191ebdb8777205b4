/*
 * Reports a loaded turn-based match as TURN_BASED_MATCH_LOADED.
 */
package com.zalvolio.gameservices;

import android.app.Activity;

import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

import org.json.JSONException;
import org.json.JSONObject;

import static nativeTestsGameServices.ExConsts.*;

public class LoadMatchResultClass extends JsonResultClass<TurnBasedMultiplayer.LoadMatchResult> {
    public LoadMatchResultClass(Activity activity, AirCommand air) {
        super(air, TURN_BASED_MATCH_LOADED);
    }

    @Override
    JSONObject toJson(TurnBasedMultiplayer.LoadMatchResult result, int status) throws JSONException {
        // True makes a non-null match AirCommand's current match, but only with STATUS_OK. On
        // failure the previous current match stays.
        return match(result.getMatch(), status, true);
    }
}
