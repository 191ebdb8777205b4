// Stand-in for Play services' ConnectionResult.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.*;

public class ConnectionResult {
    public static final int SUCCESS = 0, SERVICE_MISSING = 1, SIGN_IN_REQUIRED = 4;
    final int code;
    final Intent resolution;

    public ConnectionResult(int code, Intent resolution) { this.code = code; this.resolution = resolution; }
    public int getErrorCode() { return code; }
    public boolean hasResolution() { return resolution != null; }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // Starts a plain intent, whereas Play services sends the resolution's PendingIntent.
        activity.startActivityForResult(resolution, requestCode);
    }
}
