package com.zalvolio.gameservices;

import android.app.Activity;

import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static nativeTestsGameServices.ExConsts.*;

public class LoadMatchesResultClass extends JsonResultClass<TurnBasedMultiplayer.LoadMatchesResult> {
    public LoadMatchesResultClass(Activity activity, AirCommand air) {
        super(air, TURN_BASED_MATCHES_LOADED);
    }

    @Override
    JSONObject toJson(TurnBasedMultiplayer.LoadMatchesResult result, int status) throws JSONException {
        JSONArray arr = new JSONArray();
        _air._matches.clear();
        for (TurnBasedMatch match : result.getMatches()) {
            _air._matches.add(match);
            arr.put(match(match, match.getStatus(), false));
        }
        result.getMatches().release();
        return status(status).put("matches", arr);
    }
}
