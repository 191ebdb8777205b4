// Stand-in for Play games' RealTimeMultiplayer: the one room the player is in; the other players' devices are the static calls.
package com.google.android.gms.games.multiplayer.realtime;

import static com.google.android.gms.games.GamesStatusCodes.*;

import android.content.Intent;
import android.os.*;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.*;

import java.util.*;
import java.util.function.BiConsumer;

public class RealTimeMultiplayer {
    private static Room room;
    private static Participant me;
    private static RoomConfig config;
    private static int rooms, tokens;

    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    public static void receive(String senderParticipantId, byte[] data, boolean reliable) {
        if (room == null) return;
        RealTimeMessageReceivedListener l = config.messages;
        post(() -> l.onRealTimeMessageReceived(new RealTimeMessage(senderParticipantId, data, reliable)));
    }

    /** An invited player accepts (true) or declines (false) on their device; false if no one by that id is still invited. */
    public static boolean answer(String participantId, boolean accept) {
        Participant p = room == null ? null : room.getParticipant(participantId);
        if (p == null || p.status != Participant.STATUS_INVITED) return false;
        if (accept) joined(p);
        else {
            p.status = Participant.STATUS_DECLINED;
            tell((s, r) -> s.onPeerDeclined(r, List.of(participantId)));
            ready();
        }
        return true;
    }

    /** The service matches a player into a free auto-match slot; false if none is free. */
    public static boolean autoMatch(String playerId, String name) {
        if (room == null || room.slots == 0) return false;
        room.slots--;
        Participant p = new Participant(playerId, name, Participant.STATUS_INVITED);
        room.people.add(p);
        joined(p);
        return true;
    }

    /** A player in the room leaves it on their device; false if no other player by that id is in it. */
    public static boolean peerLeaves(String participantId) {
        Participant p = room == null ? null : room.getParticipant(participantId);
        if (p == null || p == me || p.status != Participant.STATUS_JOINED) return false;
        p.status = Participant.STATUS_LEFT;
        List<String> ids = List.of(participantId);
        tell((s, r) -> {
            s.onPeerLeft(r, ids);
            s.onPeersDisconnected(r, ids);
            s.onP2PDisconnected(participantId);
        });
        return true;
    }

    private static void joined(Participant p) {
        p.status = Participant.STATUS_JOINED;
        List<String> ids = List.of(p.getParticipantId());
        tell((s, r) -> {
            s.onPeerJoined(r, ids);
            s.onPeersConnected(r, ids);
            s.onP2PConnected(ids.get(0));
        });
        ready();
    }

    /** Connects the room once no one is still invited and no auto-match slot is free. */
    private static void ready() {
        if (room.connected || room.slots > 0 || !invited().isEmpty()) return;
        room.connected = true;
        RoomUpdateListener u = config.update;
        tell((s, r) -> {
            s.onConnectedToRoom(r);
            u.onRoomConnected(STATUS_OK, r);
        });
    }

    private static List<String> invited() {
        List<String> ids = new ArrayList<>();
        for (Participant p : room.people) if (p.status == Participant.STATUS_INVITED) ids.add(p.getParticipantId());
        return ids;
    }

    private static void tell(BiConsumer<RoomStatusUpdateListener, Room> call) {
        Room r = room.copy();
        RoomStatusUpdateListener s = config.status;
        post(() -> call.accept(s, r));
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
        Bundle b = cfg.criteria;
        room = new Room(id, Participatable.gather(c, inviter, cfg.invited, Participant.STATUS_INVITED), b, variant, b == null ? 0 : b.getInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS));
        me = room.people.get(inviter == null ? 0 : 1);
        config = cfg;
        List<String> invited = invited();
        tell((s, r) -> {
            if (inviter == null) cfg.update.onRoomCreated(STATUS_OK, r);
            else cfg.update.onJoinedRoom(STATUS_OK, r);
            s.onRoomConnecting(r);
            if (!invited.isEmpty()) s.onPeerInvitedToRoom(r, invited);
            if (r.slots > 0) s.onRoomAutoMatching(r);
        });
        ready();
    }

    /**
     * Only forgets the room and tells no other participant, unlike Play games, where peers hear
     * that this player left.
     */
    public void leave(GoogleApiClient c, RoomUpdateListener l, String roomId) {
        int status = in(roomId) ? STATUS_OK : STATUS_INVALID_REAL_TIME_ROOM_ID;
        if (status == STATUS_OK) room = null;
        post(() -> l.onLeftRoom(status, roomId));
    }

    /**
     * Sends nothing and ignores data, only reporting whether the recipient is in the room, unlike
     * Play games, which delivers the message to that participant.
     */
    public int sendReliableMessage(GoogleApiClient c, ReliableMessageSentCallback cb, byte[] data, String roomId, String recipientId) {
        if (!in(roomId)) return -1;
        int token = ++tokens, status = room.getParticipant(recipientId) == null ? STATUS_REAL_TIME_MESSAGE_SEND_FAILED : STATUS_OK;
        post(() -> cb.onRealTimeMessageSent(status, token, recipientId));
        return token;
    }

    /**
     * Ignores data and only checks that each recipient is in the room, unlike Play games, which
     * sends it.
     */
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

    /**
     * Only drops the invitation here, unlike Play games, which also tells the inviter's room that
     * it was declined.
     */
    public void declineInvitation(GoogleApiClient c, String invitationId) { Invitations.take(invitationId, Invitation.INVITATION_TYPE_REAL_TIME); }
    public void dismissInvitation(GoogleApiClient c, String invitationId) { Invitations.take(invitationId, Invitation.INVITATION_TYPE_REAL_TIME); }
}
