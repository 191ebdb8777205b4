/*
 * Converts loaded game events into an EVENTS_LOADED payload with an events array.
 */
package com.zalvolio.gameservices;

import android.app.Activity;

import com.google.android.gms.games.event.Events;

import org.json.JSONException;
import org.json.JSONObject;

import static nativeTestsGameServices.ExConsts.*;

public class LoadEventsResultClass extends JsonResultClass<Events.LoadEventsResult> {
    public LoadEventsResultClass(Activity activity, AirCommand air) {
        super(air, EVENTS_LOADED);
    }

    @Override
    JSONObject toJson(Events.LoadEventsResult result, int status) throws JSONException {
        // AirCommand converts each event, and list releases the buffer afterwards.
        return list(status, "events", result.getEvents(), _air::eventToJsonObject);
    }
}
