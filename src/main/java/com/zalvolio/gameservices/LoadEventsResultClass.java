package com.zalvolio.gameservices;

import android.app.Activity;

import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.event.Events;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static nativeTestsGameServices.ExConsts.*;

public class LoadEventsResultClass extends JsonResultClass<Events.LoadEventsResult> {
    public LoadEventsResultClass(Activity activity, AirCommand air) {
        super(air, EVENTS_LOADED);
    }

    @Override
    JSONObject toJson(Events.LoadEventsResult result, int status) throws JSONException {
        JSONArray arr = new JSONArray();
        for (Event event : result.getEvents()) {
            arr.put(_air.eventToJsonObject(event));
        }
        result.getEvents().release();
        return status(status).put("events", arr);
    }
}
