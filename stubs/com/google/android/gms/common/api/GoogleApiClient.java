// Stand-in for Play services' GoogleApiClient: signs in the device's first Google account.
package com.google.android.gms.common.api;

import android.accounts.*;
import android.app.Activity;
import android.content.*;
import android.os.*;

import com.google.android.gms.common.*;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.*;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
        int CAUSE_SERVICE_DISCONNECTED = 1;
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final GoogleApiClient client;

        public Builder(Context context) { client = new GoogleApiClient(context); }
        public Builder addConnectionCallbacks(ConnectionCallbacks c) { client.callbacks = c; return this; }
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) { client.failed = l; return this; }
        /**
         * Api and Scope arguments are ignored, unlike Play services, which connects only added
         * APIs and requests added scopes.
         */
        public Builder addApi(Api api) { return this; }
        public Builder addScope(Scope scope) { return this; }
        public GoogleApiClient build() {
            CLIENTS.add(client);
            return client;
        }
    }

    private static final List<GoogleApiClient> CLIENTS = new ArrayList<>();
    public final Context context;
    public Account account;
    private boolean connecting, connected;
    private ConnectionCallbacks callbacks;
    private OnConnectionFailedListener failed;

    private GoogleApiClient(Context context) { this.context = context; }

    public void connect() {
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connecting) return;
            connecting = false;
            int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            if (code == ConnectionResult.SUCCESS && accounts.length > 0) {
                account = accounts[0];
                connected = true;
                if (callbacks != null) callbacks.onConnected(hint());
                return;
            }
            if (failed != null) failed.onConnectionFailed(code != ConnectionResult.SUCCESS ? new ConnectionResult(code, null)
                    : new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Intent("com.google.android.gms.SIGN_IN")));
        });
    }

    /** The games extras that a Play games notification launched the app's activity with; null when it holds none. */
    private Bundle hint() {
        Bundle extras = context instanceof Activity ? ((Activity) context).getIntent().getExtras() : null, hint = new Bundle();
        for (String key : new String[] {Multiplayer.EXTRA_INVITATION, Multiplayer.EXTRA_TURN_BASED_MATCH, Snapshots.EXTRA_SNAPSHOT_METADATA, Quests.EXTRA_QUEST}) {
            if (extras != null && extras.containsKey(key)) hint.putParcelable(key, extras.getParcelable(key));
        }
        return hint.isEmpty() ? null : hint;
    }

    /** The Play services process goes away: each connected client loses its connection and is told why. */
    public static void serviceDisconnected() {
        for (GoogleApiClient c : CLIENTS) {
            ConnectionCallbacks cb = c.callbacks;
            if (!c.connected || cb == null) continue;
            c.connected = false;
            new Handler(Looper.getMainLooper()).post(() -> cb.onConnectionSuspended(ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED));
        }
    }

    public void reconnect() { disconnect(); connect(); }
    /**
     * Clears no stored choice: connect always picks the first Google account again.
     */
    public void clearDefaultAccountAndReconnect() { reconnect(); }
    public void disconnect() { connecting = connected = false; account = null; }
    public boolean isConnected() { return connected; }
    public boolean isConnecting() { return connecting; }
    /**
     * Both unregister methods ignore their argument and clear the single slot, whereas Play
     * services removes only the listener passed and keeps several.
     */
    public void unregisterConnectionCallbacks(ConnectionCallbacks c) { callbacks = null; }
    public void unregisterConnectionFailedListener(OnConnectionFailedListener l) { failed = null; }
}
