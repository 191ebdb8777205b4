/*
 * Converts loaded multiplayer invitations into an INVITATIONS_LOADED payload with an invitations
 * array.
 */
package com.zalvolio.gameservices;

import android.app.Activity;

import com.google.android.gms.games.multiplayer.Invitations;

import org.json.JSONException;
import org.json.JSONObject;

import static nativeTestsGameServices.ExConsts.*;

public class LoadInvitationsResultClass extends JsonResultClass<Invitations.LoadInvitationsResult> {
    public LoadInvitationsResultClass(Activity activity, AirCommand air) {
        super(air, INVITATIONS_LOADED);
    }

    @Override
    JSONObject toJson(Invitations.LoadInvitationsResult result, int status) throws JSONException {
        // AirCommand converts each invitation, and list adds the status and releases the buffer
        // after the last one.
        return list(status, "invitations", result.getInvitations(), _air::invitationToJsonObject);
    }
}
