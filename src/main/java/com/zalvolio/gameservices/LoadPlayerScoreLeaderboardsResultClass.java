/*
 * Converts a player's score on a leaderboard into a LEADERBOARD_PLAYER_SCORE_LOADED event.
 * scoreToJson is also used for each entry of loaded leaderboard scores.
 */
package com.zalvolio.gameservices;

import android.app.Activity;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;

import org.json.JSONException;
import org.json.JSONObject;

import static nativeTestsGameServices.ExConsts.*;

public class LoadPlayerScoreLeaderboardsResultClass extends JsonResultClass<Leaderboards.LoadPlayerScoreResult> {
    public LoadPlayerScoreLeaderboardsResultClass(Activity activity) {
        super(null, LEADERBOARD_PLAYER_SCORE_LOADED);
    }

    static JSONObject scoreToJson(LeaderboardScore score) throws JSONException {
        // The holder's display name is read through the score's holder, and the timestamp is given
        // in milliseconds.
        return new JSONObject().put("rank", score.getRank()).put("rawScore", score.getRawScore())
                .put("scoreHolderDisplayName", score.getScoreHolder().getDisplayName())
                .put("scoreTag", score.getScoreTag()).put("timestamp", score.getTimestampMillis());
    }

    @Override
    JSONObject toJson(Leaderboards.LoadPlayerScoreResult result, int status) throws JSONException {
        LeaderboardScore score = result.getScore();
        // With no score, only the status is sent and there is no score key.
        return score == null ? status(status) : status(status).put("score", scoreToJson(score));
    }
}
