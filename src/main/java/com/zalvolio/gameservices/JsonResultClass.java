package com.zalvolio.gameservices;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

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

    abstract JSONObject toJson(R result, int status) throws JSONException;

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
            obj = toJson(result, result.getStatus().getStatusCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (DEBUGGING) Log.i(TAG, _event + ": " + obj);
        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(_event, obj.toString());
    }
}
