// Stand-in for Play services' GoogleApiAvailability.
package com.google.android.gms.common;

import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {
    public static GoogleApiAvailability getInstance() { return new GoogleApiAvailability(); }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            // Checks only installation; Play services also reports outdated, disabled or invalid
            // installs.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener listener) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).setOnCancelListener(listener).create();
    }
}
