/*
 * Converts a milestone-claim result into the QUESTS_CLAIM_RESULT payload, adding the quest and the
 * milestone only on success.
 */
package com.zalvolio.gameservices;

import android.app.Activity;

import com.google.android.gms.games.quest.Quests;

import org.json.JSONException;
import org.json.JSONObject;

import static nativeTestsGameServices.ExConsts.*;

public class ClaimMilestoneResultClass extends JsonResultClass<Quests.ClaimMilestoneResult> {
    public ClaimMilestoneResultClass(Activity activity, AirCommand air) {
        super(air, QUESTS_CLAIM_RESULT);
    }

    @Override
    JSONObject toJson(Quests.ClaimMilestoneResult result, int status) throws JSONException {
        JSONObject obj = status(status);
        // This checks the result's own status rather than the status argument, but onResult takes
        // both from the same result. On failure AirCommand's converters are not called, and only
        // the status is sent.
        if (result.getStatus().isSuccess()) {
            obj.put("quest", _air.questToJsonObject(result.getQuest()));
            obj.put("milestone", _air.milestoneToJsonObject(result.getMilestone()));
        }
        return obj;
    }
}
