/*
 * Base callback for Play Games API results. onResult asks the subclass to turn the result and its
 * status code into JSON, then sends that JSON as a string, under the event name given at
 * construction, through the extension's shared context. Helpers build the common payload shapes: a
 * status alone, a status plus an array built from a data buffer, or a turn-based match.
 */
package com.zalvolio.gameservices;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.data.AbstractDataBuffer;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static nativeTestsGameServices.ExConsts.*;

abstract class JsonResultClass<R extends Result> implements ResultCallback<R> {
    final AirCommand _air;
    private final String _event;

    JsonResultClass(AirCommand air, String event) {
        _air = air;
        _event = event;
    }

    interface ToJson<T> {
        JSONObject of(T item) throws JSONException;
    }

    abstract JSONObject toJson(R result, int status) throws JSONException;

    <T> JSONObject list(int status, String key, AbstractDataBuffer<T> buffer, ToJson<T> toJson) throws JSONException {
        JSONArray arr = new JSONArray();
        for (T item : buffer) {
            arr.put(toJson.of(item));
        }
        // Releases the buffer only after every item has been converted into the array.
        buffer.release();
        return status(status).put(key, arr);
    }

    JSONObject status(int status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    JSONObject match(TurnBasedMatch match, int status, boolean makeCurrent) {
        if (makeCurrent && match != null && status == GamesStatusCodes.STATUS_OK) _air._currMatch = match;
        return _air.matchToJsonObject(match == null ? null : match.getMatchId(), status);
    }

    @Override
    public void onResult(@NonNull R result) {
        JSONObject obj = new JSONObject();
        try {
            // If the conversion throws, the empty object is still dispatched, so the listener gets
            // an event with no status key.
            obj = toJson(result, result.getStatus().getStatusCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (DEBUGGING) Log.i(TAG, _event + ": " + obj);
        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(_event, obj.toString());
    }
}
