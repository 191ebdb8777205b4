/*
 * Converts loaded leaderboard metadata into a LEADERBOARD_METADATA_LOADED event whose leaderboards
 * array lists each board's id and display name.
 */
package com.zalvolio.gameservices;

import android.app.Activity;

import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.Leaderboards;

import org.json.JSONException;
import org.json.JSONObject;

import static nativeTestsGameServices.ExConsts.*;

public class LeaderboardMetadataResultClass extends JsonResultClass<Leaderboards.LeaderboardMetadataResult> {
    public LeaderboardMetadataResultClass(Activity activity) {
        // No AirCommand is passed, since nothing in this class reads it.
        super(null, LEADERBOARD_METADATA_LOADED);
    }

    /**
     * The scores result class shares this converter, so both events describe a leaderboard with
     * the same two keys.
     */
    static JSONObject leaderboardToJson(Leaderboard leaderboard) throws JSONException {
        return new JSONObject().put("leaderboardId", leaderboard.getLeaderboardId()).put("displayName", leaderboard.getDisplayName());
    }

    @Override
    JSONObject toJson(Leaderboards.LeaderboardMetadataResult result, int status) throws JSONException {
        return list(status, "leaderboards", result.getLeaderboards(), LeaderboardMetadataResultClass::leaderboardToJson);
    }
}
