// Stand-in for Play games' Invitations: holds those other players send.
package com.google.android.gms.games.multiplayer;

import android.content.Intent;
import android.os.*;

import com.google.android.gms.common.api.*;
import com.google.android.gms.common.data.AbstractDataBuffer;
import com.google.android.gms.games.*;

import java.util.*;

public class Invitations {
    private static final List<Invitation> HELD = new ArrayList<>();
    private static OnInvitationReceivedListener listener;
    private static int count;

    public static class LoadInvitationsResult extends Status {
        private final AbstractDataBuffer<Invitation> invitations;

        LoadInvitationsResult(List<Invitation> list) {
            super(GamesStatusCodes.STATUS_OK);
            invitations = new AbstractDataBuffer<>(list);
        }

        public AbstractDataBuffer<Invitation> getInvitations() { return invitations; }
    }

    public static Invitation receive(String inviterId, String inviterName, int type, int variant) {
        Invitation i = new Invitation("inv_" + ++count, type, variant, new Participant(inviterId, inviterName, Participant.STATUS_JOINED));
        HELD.add(i);
        OnInvitationReceivedListener l = listener;
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onInvitationReceived(i));
        return i;
    }

    public static Invitation take(String id, int type) {
        for (Invitation i : HELD) {
            if (!i.id.equals(id) || i.type != type) continue;
            HELD.remove(i);
            OnInvitationReceivedListener l = listener;
            if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onInvitationRemoved(id));
            return i;
        }
        return null;
    }

    public Intent getInvitationInboxIntent(GoogleApiClient c) { return Games.window("INVITATIONS"); }

    public PendingResult<LoadInvitationsResult> loadInvitations(GoogleApiClient c, int sortOrder) {
        // Ignores sortOrder and always lists newest first, unlike Play games, which also offers a
        // social order.
        List<Invitation> newestFirst = new ArrayList<>();
        for (Invitation i : HELD) newestFirst.add(0, i);
        return new PendingResult<>(new LoadInvitationsResult(newestFirst));
    }

    public void registerInvitationListener(GoogleApiClient c, OnInvitationReceivedListener l) { listener = l; }
    public void unregisterInvitationListener(GoogleApiClient c) { listener = null; }
}
