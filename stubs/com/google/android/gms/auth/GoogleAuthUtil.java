// Stand-in for Play services' GoogleAuthUtil: tokens derived from app, account and scope.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import java.util.UUID;

public final class GoogleAuthUtil {
    public static String getToken(Context context, Account account, String scope) {
        return "ya29." + UUID.nameUUIDFromBytes((context.getPackageName() + "|" + account.name + "|" + scope).getBytes());
    }
}
