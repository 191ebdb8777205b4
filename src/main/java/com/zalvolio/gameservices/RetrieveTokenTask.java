/*
 * Fetches an OAuth token for the account on a background thread. It then reports an AUTH event on
 * the main thread with the token, the account name, and the player's id and display name.
 */
package com.zalvolio.gameservices;

import android.accounts.Account;
import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;

import org.json.JSONException;
import org.json.JSONObject;

import static nativeTestsGameServices.ExConsts.*;

public class RetrieveTokenTask extends AsyncTask<String, Void, String> {
    private final Activity _activity;
    private final Account _account;
    private final Player _player;

    public RetrieveTokenTask(Activity activity, AirCommand air, Account account, Player player) {
        _activity = activity;
        _account = account;
        _player = player;
    }

    @Override
    protected String doInBackground(String... params) {
        // The scope string is the profile scope prefixed with oauth2:, the form the auth utility
        // expects when asking for an OAuth 2 token.
        return GoogleAuthUtil.getToken(_activity, _account, "oauth2:" + Scopes.PROFILE);
    }

    @Override
    protected void onPostExecute(String token) {
        JSONObject obj = new JSONObject();
        try {
            // The status here is the constant STATUS_OK, and the event is sent even if building
            // the JSON throws partway through.
            obj.put("status", GamesStatusCodes.STATUS_OK).put("token", token).put("accountName", _account.name)
                    .put("playerId", _player.getPlayerId()).put("displayName", _player.getDisplayName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (DEBUGGING) Log.i(TAG, AUTH + ": " + obj);
        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(AUTH, obj.toString());
    }
}
