/*
 * Drives the real-time, turn-based, invitation, quest and connection-hint paths of MyExtension
 * under Robolectric through AirHost. The @Before hook sets up a device with Play Services and an
 * account, connects, and stores the local participant id as "p_" plus the connection payload, the
 * form participant ids take in events. Peers, invitations, opponent turns and quests are simulated
 * with static helpers on the Play Games classes, for example RealTimeMultiplayer.answer,
 * Invitations.receive, TurnBasedMultiplayer.theirTurn and Quests.define. Results come back as
 * events awaited by the ExConsts names. The helpers flatten JSON payloads and match properties
 * into space-separated strings, so one assertion can compare many fields.
 */
package com.zalvolio.gameservices;

import static nativeTestsGameServices.ExConsts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREObject;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.multiplayer.*;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.turnbased.*;
import com.google.android.gms.games.quest.*;
import com.google.android.gms.games.snapshot.*;
import com.zalvolio.example.AirHost;
import com.zalvolio.example.GameServicesExample;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {
    /**
     * Invitation types passed to Invitations.receive; payloads report them as invitationType 0 for
     * RT and 1 for TB.
     */
    private static final int RT = Invitation.INVITATION_TYPE_REAL_TIME, TB = Invitation.INVITATION_TYPE_TURN_BASED;
    private AirHost host;
    /**
     * Local participant id, compared with creator, pending and participant ids in the assertions.
     */
    private String me;

    @Before
    public void connect() {
        GameServicesExample.device(true, true);
        host = new AirHost(new MyExtension(), false);
        host.call("init");
        host.call("connectt");
        // The success payload is the player id, and prefixing "p_" gives the local participant id,
        // just as g_ann appears as p_g_ann.
        me = "p_" + host.await(CONNECTION_SUCCESS);
    }

    @After
    public void dispose() {
        // Runs after every test, since @Before always builds the host.
        host.call("dispose");
    }

    private JSONObject json(String e) throws Exception {
        return new JSONObject(host.await(e));
    }

    /**
     * Each key is a dotted path; every segment but the last descends into a nested object, so
     * "room.variant" reads o.room.variant. Arrays are rendered by ids as bracketed lists, and the
     * values are joined with spaces. A missing key throws JSONException.
     */
    private static String vals(JSONObject o, String... keys) throws Exception {
        List<String> out = new ArrayList<>();
        for (String key : keys) {
            JSONObject at = o;
            String[] path = key.split("\\.");
            for (int i = 0; i < path.length - 1; i++) at = at.getJSONObject(path[i]);
            Object v = at.get(path[path.length - 1]);
            out.add(v instanceof JSONArray ? ids((JSONArray) v, null) : v.toString());
        }
        return String.join(" ", out);
    }

    /**
     * Produces List.toString output such as [p_g_ann, p_g_bob]; with a key, each element must be
     * an object and that field is taken, otherwise each element is read as a string.
     */
    private static String ids(JSONArray array, String key) throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) ids.add(key == null ? array.getString(i) : array.getJSONObject(i).getString(key));
        return ids.toString();
    }

    /**
     * Calls a turnBasedMatch_ command; the match id is normally the first argument.
     */
    private FREObject m(String property, Object... args) {
        return host.call("turnBasedMatch_" + property, args);
    }

    /**
     * Tries each property as a string first; when getAsString throws ClassCastException, names
     * starting with "can" or "is" are read as booleans and the rest as ints. For example, props(a,
     * "status", "canRematch") gives "2 true" after a finished match.
     */
    private String props(String id, String... names) {
        StringBuilder out = new StringBuilder();
        for (String name : names) {
            FREObject o = m(name, id);
            try {
                out.append(o.getAsString());
            } catch (ClassCastException e) {
                out.append(name.matches("can.*|is.*") ? o.getAsBool() : o.getAsInt());
            }
            out.append(' ');
        }
        return out.toString().trim();
    }

    private Intent window() {
        return shadowOf(host.activity).getNextStartedActivityForResult().intent;
    }

    private void answer(int resultCode, Intent data) {
        shadowOf(host.activity).receiveResult(window(), resultCode, data);
    }

    private String createRoom(String... invited) throws Exception {
        // The fixed arguments come back in the connected room as min_automatch_players 1,
        // max_automatch_players 1, exclusive_bit_mask 5 and variant 2; the invitees follow.
        host.call("realTime_createRoom", 1, 1, 5, 2, invited);
        return json(REAL_TIME_ROOM_CREATIED).getJSONObject("room").getString("roomId");
    }

    /**
     * Returns the event name of the next ROOM_STATUS_UPDATED, plus its participant ids when
     * present, for example "onPeerJoined [p_g_ann]".
     */
    private String status() throws Exception {
        JSONObject o = json(ROOM_STATUS_UPDATED);
        return o.getString("event") + (o.has("participantIds") ? " " + ids(o.getJSONArray("participantIds"), null) : "");
    }

    /**
     * True only when a message logged under TAG, as captured by ShadowLog, equals the text
     * exactly.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TAG)) if (item.msg.equals(message)) return true;
        return false;
    }

    /**
     * Defines an event whose id, name and description are all the event string, then a quest with
     * that target and reward on it; its milestone is claimed later as the quest id plus "_m1".
     */
    private static Quest quest(String id, String event, int target, String reward) {
        Events.define(event, event, event, true);
        return Quests.define(id, id, event, target, reward, 3600000);
    }

    /**
     * Returns the new match id from TURN_BASED_MATCH_INITIATED; the variant is the only argument
     * that changes between calls.
     */
    private String createMatch(int variant, String... invited) throws Exception {
        host.call("turnBasedMatch_createMatch", 1, 2, 0, variant, invited);
        return json(TURN_BASED_MATCH_INITIATED).getString("matchId");
    }

    @Test
    public void realTimeRoom_withTwoInvitedPlayers() throws Exception {
        host.call("showNativeWindowInvitePlayers", 1, 2, 6, 4);
        answer(Activity.RESULT_OK, new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<>(Arrays.asList("g_ann", "g_bob")))
                .putExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 1));
        // The payload is a result index, "|||" and then JSON, so substring(4) keeps only the JSON;
        // it echoes the picked invitees, the automatch minimum, and the bitmask 6 and variant 4
        // given to the window.
        JSONObject picked = new JSONObject(host.await(INVITING_PLAYERS_RESULT).substring(4));
        assertEquals("[g_ann, g_bob] 1 6 4", vals(picked, "invitees", "minAutoMatchPlayers", "bitmask", "variant"));

        String id = createRoom("g_ann", "g_bob");
        // Creating a room with two invitees emits connecting, then invited (with both peers), then
        // auto-matching, in that order.
        assertEquals("onRoomConnecting onPeerInvitedToRoom [p_g_ann, p_g_bob] onRoomAutoMatching", status() + " " + status() + " " + status());
        // Ann accepts and Bob declines; the status events follow in the order of the answers.
        RealTimeMultiplayer.answer("p_g_ann", true);
        RealTimeMultiplayer.answer("p_g_bob", false);
        assertEquals("onPeerJoined [p_g_ann] onPeersConnected [p_g_ann] onPeerDeclined [p_g_bob]", status() + " " + status() + " " + status());
        // Bob's participant status reads 3 after he declines.
        assertEquals("g_bob 3", vals(new JSONObject(host.call("getParticipant", "p_g_bob").getAsString()), "displayName", "status"));
        // With a slot still open for auto-matching, the room has not connected yet.
        assertFalse(host.drain().contains(REAL_TIME_ROOM_CONNECTED));
        // Filling the auto-match slot connects the room, and the P2P connection is logged.
        RealTimeMultiplayer.autoMatch("g_cy", "Cy");
        assertEquals("onPeerJoined [p_g_cy] onPeersConnected [p_g_cy] onConnectedToRoom", status() + " " + status() + " " + status());
        JSONObject room = json(REAL_TIME_ROOM_CONNECTED).getJSONObject("room");
        // The local player is both creator and local participant, and the room keeps the creation
        // arguments.
        assertEquals(id + " [" + me + ", p_g_ann, p_g_bob, p_g_cy] " + me + " " + me + " 1 1 5 2", vals(room, "roomId", "participantIds", "creatorId", "localParticipantId",
                "min_automatch_players", "max_automatch_players", "exclusive_bit_mask", "variant"));
        assertTrue(logged("onP2PConnected"));

        // The token returned by the reliable send is repeated in MESSAGE_SENT with status 0.
        int token = host.call("realTime_sendReliableMsg", "hi", id, "p_g_ann").getAsInt();
        assertEquals(token + " 0 p_g_ann", vals(json(MESSAGE_SENT), "tokenId", "status", "recipientParticipantId"));
        // An empty recipient list returns 0; a list naming p_g_dee, who is not in the room,
        // returns 7001.
        assertEquals(0, host.call("realTime_sendUnreliableMsg", "x", id, new String[0]).getAsInt());
        assertEquals(7001, host.call("realTime_sendUnreliableMsg", "x", id, new String[] {"p_g_ann", "p_g_dee"}).getAsInt());
        RealTimeMultiplayer.receive("p_g_cy", "hello".getBytes(), false);
        assertEquals("hello p_g_cy false", vals(json(MESSAGE_RECEIVED), "messageData", "senderParticipantId", "isReliable"));
        RealTimeMultiplayer.peerLeaves("p_g_ann");
        assertEquals("onPeerLeft [p_g_ann] onPeersDisconnected [p_g_ann]", status() + " " + status());
        assertTrue(logged("onP2PDisconnected"));

        // After leaving, a late message from Cy emits no MESSAGE_RECEIVED and unreliable sends
        // return 7002.
        host.call("realTime_leaveRoom", id);
        assertEquals("0 " + id, vals(json(REAL_TIME_ROOM_LEFT), "status", "roomId"));
        assertEquals("onDisconnectedFromRoom", status());
        RealTimeMultiplayer.receive("p_g_cy", "late".getBytes(), true);
        assertFalse(host.drain().contains(MESSAGE_RECEIVED));
        assertEquals(7002, host.call("realTime_sendUnreliableMsg", "x", id, new String[0]).getAsInt());
        // Joining through Dee's invitation makes Dee the creator, with the invitation's variant 7
        // and Dee listed before the local player.
        Invitation dee = Invitations.receive("g_dee", "Dee", RT, 7);
        host.call("realTime_joinRoom", dee.getInvitationId());
        assertEquals("p_g_dee 7 [p_g_dee, " + me + "]", vals(json(REAL_TIME_ROOM_JOINED), "room.creatorId", "room.variant", "room.participantIds"));
        assertEquals("onRoomConnecting onConnectedToRoom", status() + " " + status());
        assertEquals(0, json(REAL_TIME_ROOM_CONNECTED).getInt("status"));
        // Joining the same invitation a second time returns only status 6004.
        host.call("realTime_joinRoom", dee.getInvitationId());
        assertEquals("{\"status\":6004}", host.await(REAL_TIME_ROOM_JOINED));
    }

    @Test
    public void invitations_fromTwoPlayers() throws Exception {
        assertTrue(host.call("registerInvitationListener").getAsBool());
        Invitation ann = Invitations.receive("g_ann", "Ann", RT, 1), bob = Invitations.receive("g_bob", "Bob", TB, 2);
        // The events arrive in the order the invitations were received, with the RT and TB types
        // as 0 and 1.
        assertEquals("Ann 0", vals(json(INVITATION_RECEIVED), "inviter.displayName", "invitationType"));
        assertEquals("Bob 1", vals(json(INVITATION_RECEIVED), "inviter.displayName", "invitationType"));
        host.call("invitations_load", 0);
        String loaded = ids(json(INVITATIONS_LOADED).getJSONArray("invitations"), "invitationId");
        assertTrue(loaded, loaded.contains(ann.getInvitationId()) && loaded.contains(bob.getInvitationId()));

        host.call("invitations_showNativeWindow");
        // Picking an invitation in the window emits INVITATION_RECEIVED again for that invitation.
        answer(Activity.RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_INVITATION, bob));
        assertEquals(bob.getInvitationId(), json(INVITATION_RECEIVED).getString("invitationId"));
        host.call("invitations_showNativeWindow");
        answer(Activity.RESULT_CANCELED, null);
        // Cancelling the invitation window gives an empty payload.
        assertEquals("", host.await(INVITATION_WINDOW_DISMISSED));

        // Declining the real-time invitation and dismissing the turn-based one each emit
        // INVITATION_REMOVED with that id.
        host.call("realTime_declineInvitation", ann.getInvitationId());
        assertEquals(ann.getInvitationId(), host.await(INVITATION_REMOVED));
        host.call("turnBasedMatch_dismissInvitation", bob.getInvitationId());
        assertEquals(bob.getInvitationId(), host.await(INVITATION_REMOVED));
    }

    @Test
    public void matchProperties_withTwoInvitedPlayers() throws Exception {
        String id = createMatch(4, "g_ann", "g_bob");
        FREArray participants = (FREArray) m("getParticipantIds", id);
        // The local player is listed first, and index 2 holds Bob, the second invitee.
        assertEquals(me + " p_g_bob", participants.getObjectAt(0).getAsString() + " " + participants.getObjectAt(2).getAsString());
        // A fresh match has the local player as creator and pending participant, turnStatus 1,
        // status 1, the given variant 4, 2 open auto-match slots, and match number and version 1.
        assertEquals(me + " " + me + " 1 1 4 2 1 1 false false", props(id, "creatorId", "pendingParticipantId", "turnStatus", "status", "variant",
                "availableAutoMatchSlots", "matchNumber", "version", "canRematch", "isLocallyModified"));
        assertEquals("p_g_ann 1", m("getParticipantId", id, "g_ann").getAsString() + " " + m("getParticipantStatus", id, "p_g_bob").getAsInt());
        assertEquals("Match 1 with g_ann p_g_ann", props(id, "description", "descriptionParticipantId"));
        assertEquals("g_ann", new JSONObject(m("descriptionParticipant", id).getAsString()).getString("displayName"));
        // data is null until a turn is taken.
        assertNull(m("data", id));

        // The results JSON gives Bob a result, and the turn passes to Ann; afterwards data is
        // "move1", version 2, turnStatus 2 and Bob's participant status 5.
        host.call("turnBasedMatch_takeTurn", id, "move1", "[{\"participantId\":\"p_g_bob\",\"result\":1,\"placing\":3}]", "p_g_ann");
        assertEquals("0 " + id, vals(json(TURN_BASED_MATCH_UPDATED), "status", "matchId"));
        assertEquals("move1 2 2 " + me + " p_g_ann", props(id, "data", "version", "turnStatus", "lastUpdaterId", "pendingParticipantId"));
        assertEquals(5, m("getParticipantStatus", id, "p_g_bob").getAsInt());
    }

    @Test
    public void matchActions_onTwoMatches() throws Exception {
        host.call("registerMatchUpdateListener");
        String a = createMatch(1, "g_ann");
        Invitation bob = Invitations.receive("g_bob", "Bob", TB, 2);
        // Accepting Bob's invitation starts match b, with Bob as creator and the invitation's
        // variant 2.
        host.call("turnBasedMatch_acceptInvitation", bob.getInvitationId());
        String b = json(TURN_BASED_MATCH_INITIATED).getString("matchId");
        assertEquals("p_g_bob 2 1", props(b, "creatorId", "variant", "turnStatus"));

        // After our turn goes to Ann, theirTurn simulates her move back: data "d2", version 3 and
        // turnStatus 1 again. The returned match is used later as the inbox pick.
        host.call("turnBasedMatch_takeTurn", a, "d1", "[]", "p_g_ann");
        assertEquals(0, json(TURN_BASED_MATCH_UPDATED).getInt("status"));
        TurnBasedMatch match = TurnBasedMultiplayer.theirTurn(a, "p_g_ann", "d2".getBytes());
        assertEquals(a, json(TURN_BASED_MATCH_RECEIVED).getString("matchId"));
        assertEquals("d2 3 p_g_ann 1", props(a, "data", "version", "lastUpdaterId", "turnStatus"));
        // Finishing with Ann's result sets status 2, allows a rematch and gives Ann participant
        // status 5.
        host.call("turnBasedMatch_finishMatchWithData", a, "end", "[{\"participantId\":\"p_g_ann\",\"result\":0,\"placing\":1}]");
        assertEquals(0, json(TURN_BASED_MATCH_UPDATED).getInt("status"));
        assertEquals("2 true 5", props(a, "status", "canRematch") + " " + m("getParticipantStatus", a, "p_g_ann").getAsInt());

        // The first rematch makes match number 2 carrying the old data as previousMatchData; a
        // second rematch of the same match reports 6505.
        host.call("turnBasedMatch_rematch", a);
        String c = json(TURN_BASED_MATCH_INITIATED).getString("matchId");
        assertEquals("2 end", props(c, "matchNumber", "previousMatchData"));
        host.call("turnBasedMatch_rematch", a);
        assertEquals(6505, json(TURN_BASED_MATCH_INITIATED).getInt("status"));
        // Cancelling the rematch and leaving b each report status 0 with the match id.
        host.call("turnBasedMatch_cancelMatch", c);
        assertEquals("0 " + c, vals(json(TURN_BASED_MATCH_CANCEL), "status", "matchId"));
        host.call("turnBasedMatch_leaveMatchWithNullParticipant", b);
        assertEquals("0 " + b, vals(json(TURN_BASED_MATCH_LEFT), "status", "matchId"));

        // Picking a match in the inbox emits TURN_BASED_MATCH_AVAILABLE for it.
        host.call("turnBasedMatch_showNativeWindowInbox");
        answer(Activity.RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_TURN_BASED_MATCH, match));
        assertEquals(a, json(TURN_BASED_MATCH_AVAILABLE).getString("matchId"));
        // After dismissal, the match loads with status 6506 only.
        host.call("turnBasedMatch_dismissMatch", a);
        assertEquals(a, host.await(TURN_BASED_MATCH_REMOVED));
        host.call("turnBasedMatch_loadMatch", a);
        assertEquals("{\"status\":6506}", host.await(TURN_BASED_MATCH_LOADED));
        assertEquals(128 * 1024, host.call("turnBasedMatch_maxMatchDataSize").getAsInt());
    }

    @Test
    public void quests_twoAcceptedAdvancedClaimedAndLoaded() throws Exception {
        Quest kill = quest("q_kill", "kills", 3, "sword");
        quest("q_coin", "coins", 5, "chest");
        host.call("registerQuestUpdateListener");
        host.call("Quests_accept", "q_kill");
        // Accepting q_kill reports state 3 and a milestone at 0 of 3.
        assertEquals("0 3 0 3", vals(json(QUESTS_ACCEPT_RESULT), "status", "quest.state", "quest.currentMilestone.currentProgress", "quest.currentMilestone.targetProgress"));
        host.call("Quests_accept", "q_coin");
        assertEquals(0, json(QUESTS_ACCEPT_RESULT).getInt("status"));

        // Five coins meet q_coin's target of 5, so QUESTS_COMPLETED names it with state 4; two
        // kills of three do not complete q_kill, which stays accepted below.
        host.call("events_increment", "kills", 2);
        host.call("events_increment", "coins", 5);
        assertEquals("q_coin 4 5", vals(json(QUESTS_COMPLETED), "questId", "state", "currentMilestone.currentProgress"));
        host.call("Quests_load", new int[] {Quest.STATE_ACCEPTED}, 1, true);
        String loaded = ids(json(QUESTS_LOADED).getJSONArray("quests"), "questId");
        assertTrue(loaded, loaded.contains("q_kill") && !loaded.contains("q_coin"));
        // The quests come back in the order given, and q_kill's progress is 2.
        host.call("Quests_loadByIds", new String[] {"q_coin", "q_kill"}, false);
        JSONArray both = json(QUESTS_LOADED).getJSONArray("quests");
        assertEquals("[q_coin, q_kill] 2", ids(both, "questId") + " " + vals(both.getJSONObject(1), "currentMilestone.currentProgress"));

        // The first claim reports milestone state 4 and the reward "chest"; claiming the same
        // milestone again gives status 8000.
        host.call("Quests_claim", "q_coin", "q_coin_m1");
        assertEquals("0 4 chest", vals(json(QUESTS_CLAIM_RESULT), "status", "milestone.state", "milestone.completionRewardData"));
        host.call("Quests_claim", "q_coin", "q_coin_m1");
        assertEquals("{\"status\":8000}", host.await(QUESTS_CLAIM_RESULT));

        // Picking a quest in the window reports it as an accept result.
        host.call("Quests_showNativeWindowQuests", new int[] {Quest.STATE_ACCEPTED});
        answer(Activity.RESULT_OK, new Intent().putExtra(Quests.EXTRA_QUEST, kill));
        assertEquals("0 q_kill", vals(json(QUESTS_ACCEPT_RESULT), "status", "quest.questId"));
    }

    @Test
    public void realTime_withoutTheRoom() throws Exception {
        // Leaving a room the host does not know reports status 1 and an empty roomId.
        host.call("realTime_leaveRoom", "room_x");
        assertEquals("{\"status\":1,\"roomId\":\"\"}", host.await(REAL_TIME_ROOM_LEFT));
        createRoom("g_ann");
        host.drain();
        // Answers for a participant who was not invited.
        RealTimeMultiplayer.answer("p_g_zed", true);
        // Using an unknown room id gives token -1 and false from the waiting room, and no sent or
        // status events follow.
        assertEquals(-1, host.call("realTime_sendReliableMsg", "hi", "room_x", "p_g_ann").getAsInt());
        assertFalse(host.call("showNativeWaitingRoom", "room_x", 2).getAsBool());
        List<String> events = host.drain();
        assertFalse(events.contains(MESSAGE_SENT) || events.contains(ROOM_STATUS_UPDATED));
    }

    @Test
    public void waitingRoom_resultCodes() throws Exception {
        String id = createRoom("g_ann");
        // Each code is answered with the started intent as data. The reported index matches the
        // position in this array: OK 0, LEFT_ROOM 1, CANCELED 2, INVALID_ROOM 3. The room id comes
        // back for every code except INVALID_ROOM.
        int[] codes = {Activity.RESULT_OK, GamesActivityResultCodes.RESULT_LEFT_ROOM, Activity.RESULT_CANCELED, GamesActivityResultCodes.RESULT_INVALID_ROOM};
        for (int i = 0; i < codes.length; i++) {
            assertTrue(host.call("showNativeWaitingRoom", id, 2).getAsBool());
            Intent started = window();
            shadowOf(host.activity).receiveResult(started, codes[i], started);
            String[] result = host.await(WAITING_ROOM_RESULT).split("\\|\\|\\|");
            assertEquals(i + " " + (i == 3 ? "" : id), result[0] + " " + new JSONObject(result[1]).optString("roomId"));
        }
        // With null data, a cancel reports 2 and an empty JSON object.
        host.call("showNativeWaitingRoom", id, 2);
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("2|||{}", host.await(WAITING_ROOM_RESULT));
        // Dismissing the waiting room before its result arrives makes the reported index 4.
        host.call("showNativeWaitingRoom", id, 2);
        host.call("dismissNativeWaitingRoom");
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("4|||{}", host.await(WAITING_ROOM_RESULT));
    }

    @Test
    public void invitePlayersWindow_cancelled() {
        host.call("showNativeWindowInvitePlayers", 1, 2, 0, -1);
        answer(Activity.RESULT_CANCELED, null);
        // Cancelling the invite window reports 1 and an empty JSON object.
        assertEquals("1|||{}", host.await(INVITING_PLAYERS_RESULT));
    }

    @Test
    public void invitation_reachesOnlyARegisteredListener() throws Exception {
        host.call("registerInvitationListener");
        Invitation ann = Invitations.receive("g_ann", "Ann", TB, 1);
        assertEquals(ann.getInvitationId(), json(INVITATION_RECEIVED).getString("invitationId"));
        // After unregistering, Bob's invitation emits no INVITATION_RECEIVED, yet it can still be
        // accepted; the match id equals the invitation id.
        host.call("unregisterInvitationListener");
        Invitation bob = Invitations.receive("g_bob", "Bob", TB, 1);
        assertFalse(host.drain().contains(INVITATION_RECEIVED));
        host.call("turnBasedMatch_acceptInvitation", bob.getInvitationId());
        assertEquals(bob.getInvitationId(), json(TURN_BASED_MATCH_INITIATED).getString("matchId"));
    }

    @Test
    public void takeTurn_onUnknownMatchOrToAPlayerNotInIt() throws Exception {
        // An unknown match reports only status 6506.
        host.call("turnBasedMatch_takeTurn", "match_x", "d", "[]", "p_g_ann");
        assertEquals("{\"status\":6506}", host.await(TURN_BASED_MATCH_UPDATED));
        String id = createMatch(1, "g_ann");
        // A turn handed to a participant who is not in the match reports 6500 and leaves the
        // pending participant and version unchanged.
        host.call("turnBasedMatch_takeTurn", id, "d", "[]", "p_g_zed");
        assertEquals(6500, json(TURN_BASED_MATCH_UPDATED).getInt("status"));
        assertEquals(me + " 1", props(id, "pendingParticipantId", "version"));
    }

    @Test
    public void connectionHint_ofAPlayGamesNotification() throws Exception {
        String a = createMatch(1, "g_ann");
        host.call("turnBasedMatch_takeTurn", a, "d1", "[]", "p_g_ann");
        TurnBasedMatch match = TurnBasedMultiplayer.theirTurn(a, "p_g_ann", "d2".getBytes());
        host.call("snapshot_save", "hinted", "{}", "d", FREBitmapData.newBitmapData(1, 1, false, new Byte[] {0, 0, 0}), 1.0, 1.0, -1);
        host.await(SNAPSHOT_SAVE_ENDED);
        SnapshotMetadata saved = Games.Snapshots.load(null, true).await().getSnapshots().get(0);
        // A launch intent carrying one invitation, one turn-based match, one snapshot and one
        // quest.
        Intent launch = new Intent().putExtra(Multiplayer.EXTRA_INVITATION, Invitations.receive("g_bob", "Bob", RT, 1)).putExtra(Multiplayer.EXTRA_TURN_BASED_MATCH, match)
                .putExtra(Snapshots.EXTRA_SNAPSHOT_METADATA, saved).putExtra(Quests.EXTRA_QUEST, quest("q_hint", "hints", 1, "gem"));
        // Connecting with that intent set on the activity emits one event for each extra: the
        // invitation, match, snapshot name and quest.
        host.call("disconnect");
        host.activity.setIntent(launch);
        host.call("connectt");
        assertEquals("Bob " + a + " " + saved.getUniqueName() + " q_hint", vals(json(INVITATION_RECEIVED), "inviter.displayName") + " "
                + json(TURN_BASED_MATCH_AVAILABLE).getString("matchId") + " " + host.await(SNAPSHOT_RECEIVED) + " " + json(QUESTS_RECEIVED).getString("questId"));

        // With a plain intent, reconnecting emits the success event but none of the hint events.
        host.call("disconnect");
        host.activity.setIntent(new Intent());
        host.call("connectt");
        List<String> events = host.drain();
        assertTrue(events.contains(CONNECTION_SUCCESS));
        assertFalse(events.contains(INVITATION_RECEIVED) || events.contains(TURN_BASED_MATCH_AVAILABLE) || events.contains(SNAPSHOT_RECEIVED) || events.contains(QUESTS_RECEIVED));
    }

    @Test
    public void matchProperty_ofAMatchLoadedByStatus() throws Exception {
        String a = createMatch(3, "g_ann"), b = createMatch(5, "g_bob");
        // With b created after a, a's variant reads null until a load by turn status returns both
        // matches; then a reads 3 and b reads 5.
        assertNull(m("variant", a));
        host.call("turnBasedMatch_loadMatchesByStatus", 0, new int[] {TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN});
        String loaded = ids(json(TURN_BASED_MATCHES_LOADED).getJSONArray("matches"), "matchId");
        assertTrue(loaded, loaded.contains(a) && loaded.contains(b));
        assertEquals("3 5", props(a, "variant") + " " + props(b, "variant"));
    }

    @Test
    public void questsClaim_beforeTheQuestCompletes() {
        quest("q_early", "early", 4, "gem");
        host.call("Quests_accept", "q_early");
        host.await(QUESTS_ACCEPT_RESULT);
        host.call("Quests_claim", "q_early", "q_early_m1");
        // Claiming before the target of 4 is reached reports status 8001.
        assertEquals("{\"status\":8001}", host.await(QUESTS_CLAIM_RESULT));
    }

    @Test
    public void quest_completedByEventsIncrement() throws Exception {
        quest("q_play", "wins", 2, "gem");
        host.call("registerQuestUpdateListener");
        host.call("Quests_accept", "q_play");
        host.await(QUESTS_ACCEPT_RESULT);
        // One of two required wins does not complete the quest; the second completes it with
        // progress 2 and milestone state 3.
        host.call("events_increment", "wins", 1);
        assertFalse(host.drain().contains(QUESTS_COMPLETED));
        host.call("events_increment", "wins", 1);
        assertEquals("q_play 2 3", vals(json(QUESTS_COMPLETED), "questId", "currentMilestone.currentProgress", "currentMilestone.state"));
    }

    @Test
    public void activityStop_leavesTheRoomFirst() throws Exception {
        createRoom("g_ann");
        host.drain();
        host.controller.pause().stop();
        List<String> events = host.drain();
        // Stopping with a room open emits REAL_TIME_ROOM_LEFT directly before ACTIVITY_STOPPED,
        // and ACTIVITY_STOPPED appears only once.
        assertEquals(events.indexOf(REAL_TIME_ROOM_LEFT) + 1, events.indexOf(ACTIVITY_STOPPED));
        assertEquals(1, Collections.frequency(events, ACTIVITY_STOPPED));
    }
}
