/*
 * Reports a committed saved game as SNAPSHOT_SAVE_ENDED with its unique name, id, description and
 * last-modified time.
 */
package com.zalvolio.gameservices;

import android.app.Activity;

import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.Snapshots;

import org.json.JSONException;
import org.json.JSONObject;

import static nativeTestsGameServices.ExConsts.*;

public class SnapshotCommitResultClass extends JsonResultClass<Snapshots.CommitSnapshotResult> {
    public SnapshotCommitResultClass(Activity activity, AirCommand air) {
        super(air, SNAPSHOT_SAVE_ENDED);
    }

    @Override
    JSONObject toJson(Snapshots.CommitSnapshotResult result, int status) throws JSONException {
        SnapshotMetadata m = result.getSnapshotMetadata();
        // Every field is read from the result's metadata. A null description is dropped from the
        // object, because put removes a key when given null.
        return status(status).put("uniqueName", m.getUniqueName()).put("snapshotId", m.getSnapshotId())
                .put("description", m.getDescription()).put("lastModifiedTimestamp", m.getLastModifiedTimestamp());
    }
}
