/*
 * Reports a submitted leaderboard score as LEADERBOARD_SCORE_SUBMITTED with the holder's player
 * id, the raw score, the tag and whether it is a new best.
 */
package com.zalvolio.gameservices;

import android.app.Activity;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;

import org.json.JSONException;
import org.json.JSONObject;

import static nativeTestsGameServices.ExConsts.*;

public class SubmitScoreLeaderboardsResultClass extends JsonResultClass<Leaderboards.SubmitScoreResult> {
    public SubmitScoreLeaderboardsResultClass(Activity activity) {
        super(null, LEADERBOARD_SCORE_SUBMITTED);
    }

    @Override
    JSONObject toJson(Leaderboards.SubmitScoreResult result, int status) throws JSONException {
        LeaderboardScore score = result.getScore();
        // Without a score, only the status is sent. newBest comes from the result itself, not from
        // the score.
        return score == null ? status(status) : status(status).put("playerId", score.getScoreHolder().getPlayerId()).put("rawScore", score.getRawScore())
                .put("scoreTag", score.getScoreTag()).put("newBest", result.isNewBest());
    }
}
