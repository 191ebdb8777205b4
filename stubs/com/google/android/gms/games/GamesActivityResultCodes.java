// Stand-in for Play games' GamesActivityResultCodes.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001, RESULT_SIGN_IN_FAILED = 10002, RESULT_LICENSE_FAILED = 10003,
            RESULT_APP_MISCONFIGURED = 10004, RESULT_LEFT_ROOM = 10005, RESULT_NETWORK_FAILURE = 10006,
            RESULT_INVALID_ROOM = 10008;
}
