// Stand-in for Play games' OnInvitationReceivedListener.
package com.google.android.gms.games.multiplayer;

public interface OnInvitationReceivedListener {
    void onInvitationReceived(Invitation invitation);
    void onInvitationRemoved(String invitationId);
}
