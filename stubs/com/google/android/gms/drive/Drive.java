// Stand-in for Play services' Drive: its API and scopes.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.*;

public final class Drive {
    public static final Api API = new Api();
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file"), SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");
}
