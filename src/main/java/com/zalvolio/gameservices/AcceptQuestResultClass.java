/*
 * Converts the result of accepting a quest into the payload of the QUESTS_ACCEPT_RESULT event,
 * which the base class dispatches.
 */
package com.zalvolio.gameservices;

import android.app.Activity;

import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.Quests;

import org.json.JSONException;
import org.json.JSONObject;

import static nativeTestsGameServices.ExConsts.*;

public class AcceptQuestResultClass extends JsonResultClass<Quests.AcceptQuestResult> {
    public AcceptQuestResultClass(Activity activity, AirCommand air) {
        super(air, QUESTS_ACCEPT_RESULT);
    }

    @Override
    JSONObject toJson(Quests.AcceptQuestResult result, int status) throws JSONException {
        Quest quest = result.getQuest();
        // With a null quest, put removes the key, so the event then holds only the status.
        return status(status).put("quest", quest == null ? null : _air.questToJsonObject(quest));
    }
}
