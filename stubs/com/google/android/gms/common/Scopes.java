// Stand-in for Play services' Scopes.
package com.google.android.gms.common;

public final class Scopes {
    public static final String PROFILE = "profile";
}
