/*
 * Reports an achievement update as ACHIEVEMENT_UPDATED with its status and the achievement's id.
 */
package com.zalvolio.gameservices;

import android.app.Activity;

import com.google.android.gms.games.achievement.Achievements;

import org.json.JSONException;
import org.json.JSONObject;

import static nativeTestsGameServices.ExConsts.*;

public class UpdateAchievementsResultClass extends JsonResultClass<Achievements.UpdateAchievementResult> {
    public UpdateAchievementsResultClass(Activity activity) {
        super(null, ACHIEVEMENT_UPDATED);
    }

    @Override
    JSONObject toJson(Achievements.UpdateAchievementResult result, int status) throws JSONException {
        // The id is added whatever the status, unlike the classes that send only a status on
        // failure.
        return status(status).put("achievementId", result.getAchievementId());
    }
}
