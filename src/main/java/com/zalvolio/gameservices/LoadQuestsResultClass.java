/*
 * Converts loaded quests into a QUESTS_LOADED payload with a quests array.
 */
package com.zalvolio.gameservices;

import android.app.Activity;

import com.google.android.gms.games.quest.Quests;

import org.json.JSONException;
import org.json.JSONObject;

import static nativeTestsGameServices.ExConsts.*;

public class LoadQuestsResultClass extends JsonResultClass<Quests.LoadQuestsResult> {
    public LoadQuestsResultClass(Activity activity, AirCommand air) {
        super(air, QUESTS_LOADED);
    }

    @Override
    JSONObject toJson(Quests.LoadQuestsResult result, int status) throws JSONException {
        // Each quest goes through AirCommand's converter, and list releases the buffer afterwards.
        return list(status, "quests", result.getQuests(), _air::questToJsonObject);
    }
}
