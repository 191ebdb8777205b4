package com.zalvolio.gameservices;

import android.app.Activity;

import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.Quests;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static nativeTestsGameServices.ExConsts.*;

public class LoadQuestsResultClass extends JsonResultClass<Quests.LoadQuestsResult> {
    public LoadQuestsResultClass(Activity activity, AirCommand air) {
        super(air, QUESTS_LOADED);
    }

    @Override
    JSONObject toJson(Quests.LoadQuestsResult result, int status) throws JSONException {
        JSONArray arr = new JSONArray();
        for (Quest quest : result.getQuests()) {
            arr.put(_air.questToJsonObject(quest));
        }
        result.getQuests().release();
        return status(status).put("quests", arr);
    }
}
