/*
 * Converts loaded leaderboard scores into a LEADERBOARD_SCORES_LOADED event with the leaderboard's
 * id and name and one entry per score. It reuses the converters of the metadata and player-score
 * classes.
 */
package com.zalvolio.gameservices;

import android.app.Activity;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static nativeTestsGameServices.ExConsts.*;

public class LeaderboardLoadScoresResultClass extends JsonResultClass<Leaderboards.LoadScoresResult> {
    public LeaderboardLoadScoresResultClass(Activity activity, AirCommand air) {
        super(air, LEADERBOARD_SCORES_LOADED);
    }

    @Override
    JSONObject toJson(Leaderboards.LoadScoresResult result, int status) throws JSONException {
        // The score buffer is kept on AirCommand rather than released here. When no buffer comes
        // back, only the status is sent.
        _air.scoresBuffer = result.getScores();
        if (_air.scoresBuffer == null) return status(status);
        JSONArray arr = new JSONArray();
        for (LeaderboardScore score : _air.scoresBuffer) {
            arr.put(LoadPlayerScoreLeaderboardsResultClass.scoreToJson(score));
        }
        return status(status).put("leaderboard", LeaderboardMetadataResultClass.leaderboardToJson(result.getLeaderboard())).put("scores", arr);
    }
}
