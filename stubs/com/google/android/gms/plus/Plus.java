// Stand-in for Play services' Plus: its API and scope.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.*;

public final class Plus {
    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
}
