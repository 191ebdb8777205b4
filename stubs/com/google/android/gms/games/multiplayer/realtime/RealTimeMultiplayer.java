// Stand-in for Play games' RealTimeMultiplayer: the one room the player is in.
package com.google.android.gms.games.multiplayer.realtime;

import static com.google.android.gms.games.GamesStatusCodes.*;

import android.content.Intent;
import android.os.*;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.*;

import java.util.List;

public class RealTimeMultiplayer {
    private static Room room;
    private static RoomConfig config;
    private static int rooms, tokens;

    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    public static void receive(String senderParticipantId, byte[] data, boolean reliable) {
        RealTimeMessageReceivedListener l = config.messages;
        post(() -> l.onRealTimeMessageReceived(new RealTimeMessage(senderParticipantId, data, reliable)));
    }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    private static boolean in(String roomId) { return room != null && room.id.equals(roomId); }

    public void create(GoogleApiClient c, RoomConfig cfg) { open(c, cfg, "room_" + ++rooms, null, cfg.variant); }

    public void join(GoogleApiClient c, RoomConfig cfg) {
        Invitation i = Invitations.take(cfg.invitationId, Invitation.INVITATION_TYPE_REAL_TIME);
        if (i == null) post(() -> cfg.update.onJoinedRoom(STATUS_MULTIPLAYER_ERROR_INVALID_OPERATION, null));
        else open(c, cfg, i.id, i.getInviter(), i.variant);
    }

    private void open(GoogleApiClient c, RoomConfig cfg, String id, Participant inviter, int variant) {
        Room r = room = new Room(id, Participatable.gather(c, inviter, cfg.invited, Participant.STATUS_JOINED), cfg.criteria, variant);
        config = cfg;
        post(() -> {
            if (inviter == null) cfg.update.onRoomCreated(STATUS_OK, r);
            else cfg.update.onJoinedRoom(STATUS_OK, r);
            cfg.status.onConnectedToRoom(r);
            cfg.update.onRoomConnected(STATUS_OK, r);
        });
    }

    public void leave(GoogleApiClient c, RoomUpdateListener l, String roomId) {
        int status = in(roomId) ? STATUS_OK : STATUS_INVALID_REAL_TIME_ROOM_ID;
        if (status == STATUS_OK) room = null;
        post(() -> l.onLeftRoom(status, roomId));
    }

    public int sendReliableMessage(GoogleApiClient c, ReliableMessageSentCallback cb, byte[] data, String roomId, String recipientId) {
        if (!in(roomId)) return -1;
        int token = ++tokens, status = room.getParticipant(recipientId) == null ? STATUS_REAL_TIME_MESSAGE_SEND_FAILED : STATUS_OK;
        post(() -> cb.onRealTimeMessageSent(status, token, recipientId));
        return token;
    }

    public int sendUnreliableMessage(GoogleApiClient c, byte[] data, String roomId, List<String> recipientIds) {
        if (!in(roomId)) return STATUS_INVALID_REAL_TIME_ROOM_ID;
        return room.getParticipantIds().containsAll(recipientIds) ? STATUS_OK : STATUS_REAL_TIME_MESSAGE_SEND_FAILED;
    }

    public int sendUnreliableMessageToOthers(GoogleApiClient c, byte[] data, String roomId) { return in(roomId) ? STATUS_OK : STATUS_INVALID_REAL_TIME_ROOM_ID; }

    public Intent getWaitingRoomIntent(GoogleApiClient c, Room r, int minParticipantsToStart) {
        return Games.window("REAL_TIME_WAITING_ROOM").putExtra("room", r).putExtra("min_participants_to_start", minParticipantsToStart);
    }

    public Intent getSelectOpponentsIntent(GoogleApiClient c, int min, int max, boolean allowAutomatch) {
        return Games.window("SELECT_OPPONENTS").putExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, min).putExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, max)
                .putExtra("allow_automatch", allowAutomatch);
    }

    public void declineInvitation(GoogleApiClient c, String invitationId) { Invitations.take(invitationId, Invitation.INVITATION_TYPE_REAL_TIME); }
    public void dismissInvitation(GoogleApiClient c, String invitationId) { Invitations.take(invitationId, Invitation.INVITATION_TYPE_REAL_TIME); }
}
