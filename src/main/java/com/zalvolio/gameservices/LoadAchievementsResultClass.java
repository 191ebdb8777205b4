/*
 * Handles two jobs. As a result callback it turns loaded achievements into an ACHIEVEMENTS_LOADED
 * event with one object per achievement. loadImg fetches an image by URI, writes it to a file as
 * PNG, and reports IMAGE_LOADED with the given id and path. The image manager is created on first
 * use from the stored activity, so dispose must come after the last loadImg call.
 */
package com.zalvolio.gameservices;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;

import static nativeTestsGameServices.ExConsts.*;

public class LoadAchievementsResultClass extends JsonResultClass<Achievements.LoadAchievementsResult> {
    private Activity _activity;
    private ImageManager _imageManager;

    public LoadAchievementsResultClass(Activity activity) {
        super(null, ACHIEVEMENTS_LOADED);
        _activity = activity;
    }

    @Override
    JSONObject toJson(Achievements.LoadAchievementsResult result, int status) throws JSONException {
        return list(status, "achievements", result.getAchievements(), (Achievement a) -> new JSONObject().put("achievementId", a.getAchievementId())
                .put("name", a.getName()).put("description", a.getDescription()).put("state", a.getState()).put("type", a.getType())
                .put("xpValue", a.getXpValue()).put("currentSteps", a.getCurrentSteps()).put("totalSteps", a.getTotalSteps()));
    }

    public void loadImg(Uri uri, final String id, final String path) {
        if (_imageManager == null) _imageManager = ImageManager.create(_activity);
        _imageManager.loadImage((loadedUri, drawable, isRequestedDrawable) -> {
            // The status starts as an error code and becomes STATUS_OK only when the drawable is a
            // bitmap and compression succeeds. A non-bitmap drawable, a write failure or a failed
            // compress all report the error, with the same id and path.
            int status = GamesStatusCodes.STATUS_INTERNAL_ERROR;
            if (drawable instanceof BitmapDrawable) {
                try (FileOutputStream out = new FileOutputStream(path)) {
                    // Quality 100 is passed to compress, but PNG is lossless, so the value has no
                    // effect on the output.
                    if (((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out)) status = GamesStatusCodes.STATUS_OK;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            JSONObject obj = new JSONObject();
            try {
                obj = status(status).put("id", id).put("path", path);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (DEBUGGING) Log.i(TAG, IMAGE_LOADED + ": " + obj);
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(IMAGE_LOADED, obj.toString());
        }, uri);
    }

    public void dispose() {
        _imageManager = null;
        _activity = null;
    }
}
