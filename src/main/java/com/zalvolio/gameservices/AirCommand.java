/*
 * Bridges ActionScript calls to Google Play Games services. call() takes a command name as its
 * first argument, maps it to the commands enum, and does one of two things: it returns a value at
 * once, or it starts a Games API request whose outcome arrives later as a status event on
 * MyExtension.AS3_CONTEXT. The same object is registered for many callbacks: activity results,
 * activity lifecycle states, GoogleApiClient connection callbacks, real-time room and message
 * callbacks, invitations, turn-based match updates and quest updates, and it turns each one into a
 * JSON or delimited string event. Fields shared between commands and callbacks link the two sides:
 * the client, current room, current match, current player, pending snapshot conflict and
 * leaderboard paging state. The init command must run before connectt, because connect() builds
 * the client from the builder that init() creates.
 */
package com.zalvolio.gameservices;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerLevel;
import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.google.android.gms.games.quest.Milestone;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.zalvolio.Conversions;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static nativeTestsGameServices.ExConsts.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as both the FREFunction entry point and the listener for every asynchronous
 * source it starts, so callbacks can read and update the same room, match and player fields the
 * commands use.
 */
public class AirCommand implements FREFunction, ActivityResultCallback, StateChangeCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        RealTimeMessageReceivedListener,
        RoomStatusUpdateListener,
        RoomUpdateListener,
        OnInvitationReceivedListener,
        OnTurnBasedMatchUpdateReceivedListener,
        QuestUpdateListener {

    /**
     * call() matches the incoming ActionScript string against these constants with valueOf, so
     * each constant must equal the sent string exactly; an unknown string throws
     * IllegalArgumentException before any case runs. The grouping comments below only mirror the
     * switch sections in call().
     */
    private enum commands {
        init,
        isTestVersion,
        dispose,

        loadImgFromUri,

        connectt,
        reconnect,
        clearDefaultAccountAndReconnect,
        disconnect,
        signOut,
        isConnected,
        isConnecting,
        getAuth,
        registerInvitationListener,
        unregisterInvitationListener,
        registerMatchUpdateListener,
        unregisterMatchUpdateListener,
        registerQuestUpdateListener,
        unregisterQuestUpdateListener,

        // Games Client
        Games_getAppId,
        Games_getCurrentAccountName,
        Games_getSdkVariant,
        Games_getSettingsIntent,
        Games_setGravityForPopups,

        // Achievements
        achievements_showNativeWindow,
        achievements_load,
        achievements_increment,
        achievements_reveal,
        achievements_setSteps,
        achievements_unlock,

        // Leaderboards
        leaderboards_showNativeWindow,
        leaderboards_showNativeWindowAll,
        leaderboards_submitScore,
        leaderboards_loadCurrentPlayerScore,
        leaderboards_loadMetadata,
        leaderboards_loadPlayerCenteredScores,
        leaderboards_loadMoreScores,
        leaderboards_loadTopScores,

        // Snapshot
        snapshot_showNativeWindow,
        snapshot_save,
        snapshot_load,
        snapshot_getList,
        snapshot_resolveConflict,
        snapshot_delete,
        snapshot_maxCoverImageSize,
        snapshot_maxDataSize,

        // Real Time Player
        realTime_createRoom,
        realTime_joinRoom,
        showNativeWaitingRoom,
        dismissNativeWaitingRoom,
        realTime_leaveRoom,
        showNativeWindowInvitePlayers,
        getParticipant,
        realTime_declineInvitation,
        realTime_dismissInvitation,
        realTime_sendReliableMsg,
        realTime_sendUnreliableMsg,

        // Invitatin Client
        invitations_showNativeWindow,
        invitations_load,

        // Player Client
        player_displayName,
        player_lastLevelUpTimestamp,
        player_title,
        player_xp,
        player_currLevelInfo,
        player_nextLevelInfo,

        // Turn Based Match
        turnBasedMatch_canRematch,
        turnBasedMatch_getParticipant,
        turnBasedMatch_getParticipantId,
        turnBasedMatch_getParticipantIds,
        turnBasedMatch_getParticipantStatus,
        turnBasedMatch_availableAutoMatchSlots,
        turnBasedMatch_creationTimestamp,
        turnBasedMatch_creatorId,
        turnBasedMatch_data,
        turnBasedMatch_description,
        turnBasedMatch_descriptionParticipant,
        turnBasedMatch_descriptionParticipantId,
        turnBasedMatch_lastUpdatedTimestamp,
        turnBasedMatch_lastUpdaterId,
        turnBasedMatch_matchNumber,
        turnBasedMatch_pendingParticipantId,
        turnBasedMatch_previousMatchData,
        turnBasedMatch_rematchId,
        turnBasedMatch_status,
        turnBasedMatch_turnStatus,
        turnBasedMatch_variant,
        turnBasedMatch_version,
        turnBasedMatch_isLocallyModified,
        // Turn Based Match Client Interface
        showNativeWindowSelectOpponents,
        turnBasedMatch_createMatch,
        turnBasedMatch_maxMatchDataSize,
        turnBasedMatch_acceptInvitation,
        turnBasedMatch_declineInvitation,
        turnBasedMatch_dismissInvitation,
        turnBasedMatch_cancelMatch,
        turnBasedMatch_dismissMatch,
        turnBasedMatch_finishMatch,
        turnBasedMatch_finishMatchWithData,
        turnBasedMatch_leaveMatchWithNullParticipant,
        turnBasedMatch_leaveMatchWithEmptyParticipant,
        turnBasedMatch_leaveMatchWithParticipant,
        turnBasedMatch_showNativeWindowInbox,
        turnBasedMatch_loadMatch,
        turnBasedMatch_loadMatchesByStatus,
        turnBasedMatch_rematch,
        turnBasedMatch_takeTurn,

        // Events Client Interface
        events_increment,
        events_load,
        events_loadByIds,

        // Quest Client Interface
        Quests_accept,
        Quests_claim,
        Quests_showNativeWindowQuest,
        Quests_showNativeWindowQuests,
        Quests_load,
        Quests_loadByIds,
        Quests_showStateChangedPopup
    }

    /**
     * These result-callback objects are rebuilt on every call() with the current activity, so an
     * asynchronous result is handled by the instance created for the command that started it.
     */
    private InitiateMatchResultClass _initiateMatchResultClass;
    private UpdateMatchResultClass _updateMatchResultClass;
    private LeaveMatchResultClass _leaveMatchResultClass;

    private LeaderboardLoadScoresResultClass _leaderboardLoadScoresResultClass;
    private LeaderboardMetadataResultClass _leaderboardMetadataResultClass;
    private LoadPlayerScoreLeaderboardsResultClass _loadPlayerScoreLeaderboardsResultClass;
    private SubmitScoreLeaderboardsResultClass _submitScoreLeaderboardsResultClass;

    private UpdateAchievementsResultClass _updateAchievementResultClass;

    private LoadInvitationsResultClass _loadInvitationsResultClass;

    private LoadAchievementsResultClass _loadAchievementResultClass;

    private SnapshotCommitResultClass _snapshotCommitResultClass;
    /**
     * Holds the last open result that came back with STATUS_SNAPSHOT_CONFLICT;
     * snapshot_resolveConflict reads it and checks its conflict id, and snapshot save, load and
     * delete reset it to null when they start, so only the newest conflict can be resolved.
     */
    public Snapshots.OpenSnapshotResult conflictedResult;

    /**
     * Read by leaderboards_loadMoreScores as the buffer to page from; that command refuses to run
     * while this is null, and dispose clears it.
     */
    public LeaderboardScoreBuffer scoresBuffer;
    /**
     * Page size of the last top or player-centered score load; -1 means no such load has run yet,
     * which blocks leaderboards_loadMoreScores. dispose sets it back to -1.
     */
    public int scoreLoadCount;

    /**
     * Last match picked in the inbox, passed in the connection hint or pushed by a match update;
     * verifyMatch checks it before searching _matches.
     */
    public TurnBasedMatch _currMatch;
    public List<TurnBasedMatch> _matches;
    /**
     * These flags remember which listeners the ActionScript side asked for, so onConnected can
     * register them again after every connect or reconnect; disconnect unregisters the listeners
     * at the service but leaves the flags set.
     */
    private boolean _haveInvitationListener, _haveMatchUpdateListener, _haveQuestUpdateListener;

    private GoogleApiAvailability _googleAvailability;
    private GoogleApiClient.Builder _clientBuilder;
    private GoogleApiClient _client;
    /**
     * _isResolvingConnectionFailure is true while a resolution activity with request code 5000 is
     * open, so further onConnectionFailed calls do not start a second one; onActivityResult,
     * connect and reconnect clear it. The dialog flags are set by the test-version dialog.
     */
    private boolean _isResolvingConnectionFailure, isDialogCalled, isDialogClicked;

    /**
     * Replaced by every room callback and by room creation, join and connection on success, and
     * set to null in onLeftRoom; the waiting room, getParticipant, reliable messages and the
     * forced leave on STOPPED all depend on it.
     */
    private Room _currRoom;
    /**
     * Cached once per connection in onConnected and cleared by disconnect; findPlayer and
     * roomToJsonObject read it.
     */
    private Player _currPlayer;

    /**
     * Vertical popup gravity chosen through Games_setGravityForPopups; it is OR-ed with
     * CENTER_HORIZONTAL whenever it is applied, and onConnected applies it again on each
     * connection.
     */
    private int _gravity;
    /**
     * Set when the STOPPED state forced a room leave, so onLeftRoom knows to send the
     * ACTIVITY_STOPPED event it held back, then clears it.
     */
    private boolean _isForceLeave;

    private Activity _activity;
    private AndroidActivityWrapper _aaw;

    /**
     * Tells onActivityResult that the waiting room was closed by dismissNativeWaitingRoom and not
     * by the user, which turns any result into code 4.
     */
    private boolean _waitingRoomFinishedFromCode;

    /**
     * Bitmask and variant given when an opponent picker is opened; onActivityResult for request
     * code 50000 copies them from these fields into the INVITING_PLAYERS_RESULT payload next to
     * the picked invitees.
     */
    private int _invitePlayersBitmask;
    private int _invitePlayersVariant;

    private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;

    /**
     * Sets the defaults the rest of the class depends on: no room, no match, scoreLoadCount -1,
     * top gravity and variant -1. It also registers with the activity wrapper so activity results
     * and lifecycle states reach this object until dispose removes the registration.
     */
    public AirCommand() {
        isDialogCalled = false;
        isDialogClicked = false;
        _isResolvingConnectionFailure = false;
        _waitingRoomFinishedFromCode = false;
        scoreLoadCount = -1;
        _currRoom = null;
        _currMatch = null;
        _matches = new ArrayList<TurnBasedMatch>();
        _haveInvitationListener = false;
        _haveMatchUpdateListener = false;
        _haveQuestUpdateListener = false;
        _gravity = Gravity.TOP;
        _isForceLeave = false;
        _invitePlayersBitmask = 0;
        _invitePlayersVariant = -1;
        _aaw = AndroidActivityWrapper.GetAndroidActivityWrapper();
        _aaw.addActivityResultListener(this);
        _aaw.addActivityStateChangeListner(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (DEBUGGING) Log.i(TAG, "onActivityResult: " + requestCode + " | " + resultCode);

        // Leaving the settings screen normally or by back both count as a dismissal; any other
        // result code sends no dismissal event here.
        if (requestCode == 4900) {
            if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(SETTING_WINDOW_DISMISSED, "");
            }
        } else if (requestCode == 5000) {
            // The flag is cleared before anything else so a later failure can start a new
            // resolution. On success it connects only when the client is neither connecting nor
            // connected, which avoids a second connect if the client already moved on by itself.
            _isResolvingConnectionFailure = false;
            if (resultCode == Activity.RESULT_OK) {
                if (!_client.isConnecting() && !_client.isConnected()) {
                    connect(false);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The user canceled the sign-in flow.
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(CONNECTION_CANCELED, "The user canceled the sign-in flow.");
            }
        } else if (requestCode == 100001) {
            if (resultCode == Activity.RESULT_CANCELED) {
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ACHIEVEMENTS_WINDOW_DISMISSED, "");
            }
        } else if (requestCode == 100002) {
            if (resultCode == Activity.RESULT_CANCELED) {
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(LEADERBOARD_WINDOW_DISMISSED, "");
            }
        } else if (requestCode == 9002) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns either the metadata of an existing snapshot, whose unique
                // name is sent so the ActionScript side can load it, or a flag asking for a new
                // snapshot.
                if (data.hasExtra(Snapshots.EXTRA_SNAPSHOT_METADATA)) {
                    SnapshotMetadata snapshotMetadata = data.getParcelableExtra(Snapshots.EXTRA_SNAPSHOT_METADATA);

                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(SNAPSHOT_WINDOW_PICK, snapshotMetadata.getUniqueName());
                } else if (data.hasExtra(Snapshots.EXTRA_SNAPSHOT_NEW)) {
                    // The user asked for a new snapshot
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(SNAPSHOT_WINDOW_NEW, "");
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // User canceled the save snapshot window
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(SNAPSHOT_WINDOW_CANCELED, "");
            }
        } else if (requestCode == 50002) {
            // The result may carry no room; roomToJsonObject(null) then yields an empty object, so
            // the payload still parses.
            Room room = null;
            if(data != null && data.hasExtra("room")){
                room = data.getParcelableExtra("room");
            }

            // Payload format is "<code>|||<room json>": 0 start game, 1 player left, 2 cancelled,
            // 3 room invalid, 4 closed from code. Example: the user presses back, so the result is
            // RESULT_CANCELED and "2|||{...room...}" is sent. Code 4 wins over any result code
            // while the flag is set; showNativeWaitingRoom resets it.
            if(_waitingRoomFinishedFromCode){
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(WAITING_ROOM_RESULT, "4|||"+ "{}");
            } else {
                if (resultCode == Activity.RESULT_OK) {
                    // (start game)
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(WAITING_ROOM_RESULT, "0|||" + roomToJsonObject(room).toString());
                } else if (resultCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
                    // Player wants to leave the room.
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(WAITING_ROOM_RESULT, "1|||" + roomToJsonObject(room).toString());
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // Dialog was cancelled (user pressed back key, for instance).
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(WAITING_ROOM_RESULT, "2|||" + roomToJsonObject(room).toString());
                } else if (resultCode == GamesActivityResultCodes.RESULT_INVALID_ROOM) {
                    // The room is no longer valid.
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(WAITING_ROOM_RESULT, "3|||" + "{}");
                }
            }
            // Returning here skips the shared Games result-code check, so a waiting-room result
            // never produces a CONNECTION_FAILURE event.
            return;
        } else if (requestCode == 50000) {
            // Any result other than OK is reported as "1|||{}" and returns before the shared error
            // check runs.
            if (resultCode != Activity.RESULT_OK) {
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(INVITING_PLAYERS_RESULT, "1|||" + "{}");
                return;
            }

            // get the invitee list
            JSONObject obj = new JSONObject();
            try {
                obj.put("minAutoMatchPlayers", data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0));
                obj.put("maxAutoMatchPlayers", data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0));
                obj.put("invitees", new JSONArray(data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS)));
                obj.put("bitmask", _invitePlayersBitmask);
                obj.put("variant", _invitePlayersVariant);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(INVITING_PLAYERS_RESULT, "0|||" + obj.toString());
        } else if (requestCode == 50001) {
            // Cancelling the invitation inbox returns early with only a dismissal event.
            if (resultCode != Activity.RESULT_OK) {
                // canceled
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(INVITATION_WINDOW_DISMISSED, "");
                return;
            }

            // get the selected invitation
            Invitation invitation = data.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);
            if (invitation != null) {
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(INVITATION_RECEIVED, invitationToJsonObject(invitation).toString());
            }
        } else if (requestCode == 55001) {
            if (resultCode != Activity.RESULT_OK) {
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(MATCHES_WINDOW_DISMISSED, "");
                return;
            }

            // get the selected match
            TurnBasedMatch match = data.getParcelableExtra(Multiplayer.EXTRA_TURN_BASED_MATCH);
            if (match != null) {

                if (DEBUGGING) Log.i(TAG, "----- RC_LOOK_AT_MATCHES");
                if (DEBUGGING) Log.i(TAG, "getCreatorId = " + match.getCreatorId());
                if (DEBUGGING) Log.i(TAG, "getTurnStatus = " + match.getTurnStatus());
                if (DEBUGGING) Log.i(TAG, "getDescription = " + match.getDescription());
                if (DEBUGGING) Log.i(TAG, "getMatchId = " + match.getMatchId());
                if (DEBUGGING) Log.i(TAG, "-----");

                _currMatch = match;
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(TURN_BASED_MATCH_AVAILABLE, matchToJsonObject(_currMatch.getMatchId(), 0).toString());
            } else {
                if (DEBUGGING) Log.i(TAG, "----- RC_LOOK_AT_MATCHES");
                if (DEBUGGING) Log.i(TAG, "match is null!");
                // perhaps the user selected an invitation instead
                Invitation invitation = data.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);
                if (invitation != null) {
                    if (invitation.getInvitationType() == Invitation.INVITATION_TYPE_REAL_TIME) {
                        if (DEBUGGING) Log.i(TAG, "INVITATION_TYPE_REAL_TIME");
                    } else if (invitation.getInvitationType() == Invitation.INVITATION_TYPE_TURN_BASED) {
                        if (DEBUGGING) Log.i(TAG, "INVITATION_TYPE_TURN_BASED");
                    }
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(INVITATION_RECEIVED, invitationToJsonObject(invitation).toString());
                }

            }
        } else if (requestCode == 57000) {
            if (resultCode != Activity.RESULT_OK) {
                // canceled
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(QUESTS_WINDOW_DISMISSED, "");
                return;
            }

            // get the selected quest
            Quest quest = data.getExtras().getParcelable(Quests.EXTRA_QUEST);
            // A completed quest leads straight to claiming its current milestone, and
            // ClaimMilestoneResultClass reports that outcome. Any other state is sent as
            // QUESTS_ACCEPT_RESULT with status 0 and the quest's JSON.
            if (quest != null) {
                if (quest.getState() == Quest.STATE_COMPLETED) {
                    // the quest is completed, so claim its current milestone
                    Games.Quests.claim(_client, quest.getQuestId(), quest.getCurrentMilestone().getMilestoneId())
                            .setResultCallback(new ClaimMilestoneResultClass(_activity, this));
                } else {
                    JSONObject finalObj = new JSONObject();
                    try {
                        finalObj.put("status", 0);
                        finalObj.put("quest", questToJsonObject(quest));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(QUESTS_ACCEPT_RESULT, finalObj.toString());
                }
            }
        }

        // Runs for every request code that did not return above, including the sign-in resolution,
        // and maps Games result codes to CONNECTION_FAILURE with the code's name as the message.
        // RESULT_RECONNECT_REQUIRED disconnects first, so the next connect starts from a clean
        // client.
        if (resultCode == GamesActivityResultCodes.RESULT_APP_MISCONFIGURED) {
            // Game not properly configured on server.
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(CONNECTION_FAILURE, "RESULT_APP_MISCONFIGURED");
        } else if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
            disconnect();
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(CONNECTION_FAILURE, "RESULT_RECONNECT_REQUIRED");
        } else if (resultCode == GamesActivityResultCodes.RESULT_SIGN_IN_FAILED) {
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(CONNECTION_FAILURE, "RESULT_SIGN_IN_FAILED");
        } else if (resultCode == GamesActivityResultCodes.RESULT_LICENSE_FAILED) {
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(CONNECTION_FAILURE, "RESULT_LICENSE_FAILED");
        } else if (resultCode == GamesActivityResultCodes.RESULT_NETWORK_FAILURE) {
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(CONNECTION_FAILURE, "RESULT_NETWORK_FAILURE");
        }
    }

    @Override
    public void onActivityStateChanged(AndroidActivityWrapper.ActivityState activityState) {
        switch (activityState) {
            case STARTED:
                if (DEBUGGING) Log.i(TAG, "STARTED");
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ACTIVITY_STARTED, "");
                break;
            case RESTARTED:
                if (DEBUGGING) Log.i(TAG, "RESTARTED");
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ACTIVITY_RESTARTED, "");
                break;
            case RESUMED:
                if (DEBUGGING) Log.i(TAG, "RESUMED");
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ACTIVITY_RESUMED, "");
                break;
            case PAUSED:
                if (DEBUGGING) Log.i(TAG, "PAUSED");
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ACTIVITY_PAUSED, "");
                break;
            case STOPPED:
                if (DEBUGGING) Log.i(TAG, "STOPPED");

                // _isForceLeave is set right after the leave request is made; onLeftRoom reads it
                // when the service reports the leave.
                if (_currRoom != null) {
                    Games.RealTimeMultiplayer.leave(_client, this, _currRoom.getRoomId());
                    _isForceLeave = true;
                    if (DEBUGGING) Log.i(TAG, "force leave the room");
                } else {
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ACTIVITY_STOPPED, "");
                }
                break;
            case DESTROYED:
                if (DEBUGGING) Log.i(TAG, "DESTROYED");
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ACTIVITY_DESTROYED, "");
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // register listener so we are notified if we receive an invitation to play
        // while we are in the game
        if (_haveInvitationListener) {
            Games.Invitations.registerInvitationListener(_client, this);
        }

        // register listener so we are notified for turn-based match
        if (_haveMatchUpdateListener) {
            Games.TurnBasedMultiplayer.registerMatchUpdateListener(_client, this);
        }

        // register listener so we are notified for quest
        if (_haveQuestUpdateListener) {
            Games.Quests.registerQuestUpdateListener(_client, this);
        }

        // The cached player is kept across reconnects that skip disconnect(); only disconnect
        // clears it, so it is fetched again only after that.
        if (_currPlayer == null) {
            _currPlayer = Games.Players.getCurrentPlayer(_client);
        }

        Games.setGravityForPopups(_client, _gravity | Gravity.CENTER_HORIZONTAL);

        if (DEBUGGING) Log.d(TAG, "onConnected(): connected to Google APIs");
        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(CONNECTION_SUCCESS, _currPlayer.getPlayerId());
        // The hint is null when the connection was not started from a notification; each object it
        // may carry gets its own event, and a match also becomes _currMatch.
        if (connectionHint != null) {
            if (DEBUGGING) Log.d(TAG, "onConnected(): connection hint provided");
            Invitation invitation = connectionHint.getParcelable(Multiplayer.EXTRA_INVITATION);
            if (invitation != null) {
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(INVITATION_RECEIVED, invitationToJsonObject(invitation).toString());
            }

            TurnBasedMatch turnBasedMatch = connectionHint.getParcelable(Multiplayer.EXTRA_TURN_BASED_MATCH);
            if (turnBasedMatch != null) {
                _currMatch = turnBasedMatch;

                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(TURN_BASED_MATCH_AVAILABLE, matchToJsonObject(_currMatch.getMatchId(), 0).toString());
            }

            SnapshotMetadata snapshotMetadata = connectionHint.getParcelable(Snapshots.EXTRA_SNAPSHOT_METADATA);
            if (snapshotMetadata != null) {
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(SNAPSHOT_RECEIVED, snapshotMetadata.getUniqueName());
            }

            Quest quest = connectionHint.getParcelable(Quests.EXTRA_QUEST);
            if (quest != null) {
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(QUESTS_RECEIVED, questToJsonObject(quest).toString());
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        connect(false);
    }

    /**
     * Shows a modal warning only when the license id has not been compared yet and does not match.
     * setCancelable(false) means back cannot close it, and only the OK button dismisses it and
     * sets isDialogClicked.
     */
    private void showTestVersionDialog(final FREContext context) {
        // show the demo warning only if the license id was not compared yet and does not match
        if (!com.zalvolio.dependency.overrideAir.MyExtension.isAneLabIdAlreadyCompared()) {
            if (!com.zalvolio.dependency.overrideAir.MyExtension.doesAneLabIdMatch()) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context.getActivity());
                dialogBuilder.setTitle("This is a DEMO");
                dialogBuilder.setMessage("You are using the demo license of MyFlashLabs.com Products.");
                dialogBuilder.setCancelable(false);
                dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        isDialogClicked = true;
                    }
                });

                AlertDialog myAlert = dialogBuilder.create();
                myAlert.show();

                isDialogCalled = true;
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (_isResolvingConnectionFailure) {
            if (DEBUGGING) Log.d(TAG, "onConnectionFailed(): already resolving");
            return;
        }

        // if the error has a resolution, start a Google Play services activity to resolve it
        if (connectionResult.hasResolution()) {
            if (DEBUGGING) Log.d(TAG, "onConnectionFailed(): Trying to resolve the problem first");
            try {
                connectionResult.startResolutionForResult(_activity, 5000);
                // The flag is set only after startResolutionForResult returns without throwing, so
                // a SendIntentException leaves it false and the fallback connect(false) can later
                // start a new resolution.
                _isResolvingConnectionFailure = true;
            } catch (IntentSender.SendIntentException e1) {
                // connection failed again, retry connecting
                connect(false);
            }
        } else {
            if (DEBUGGING)
                Log.d(TAG, "onConnectionFailed(): and we can't resolve it");

            // Only cancelling the error dialog reports CONNECTION_FAILURE; closing it another way
            // sends no event from here.
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(CONNECTION_FAILURE, "Connection failed");
                }
            };

            int errorCode = connectionResult.getErrorCode();
            Dialog dialog = _googleAvailability.getErrorDialog(_activity, errorCode, 5000, cancelListener);
            dialog.show();
        }
    }

    @Override
    public void onRealTimeMessageReceived(RealTimeMessage realTimeMessage) {
        if (DEBUGGING) Log.i(TAG, "onRealTimeMessageReceived");
        JSONObject obj = new JSONObject();
        try {
            obj.put("messageData", new String(realTimeMessage.getMessageData(), "UTF-8"));
            obj.put("senderParticipantId", realTimeMessage.getSenderParticipantId());
            obj.put("isReliable", realTimeMessage.isReliable());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(MESSAGE_RECEIVED, obj.toString());
    }

    @Override
    public void onRoomConnecting(Room room) {
        if (DEBUGGING) Log.i(TAG, "onRoomConnecting");
        JSONObject obj = new JSONObject();
        try {
            obj.put("event", "onRoomConnecting");
            obj.put("room", roomToJsonObject(room));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Storing the room before dispatching means a command sent in reply to this event already
        // sees the new room state.
        _currRoom = room;

        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ROOM_STATUS_UPDATED, obj.toString());
    }

    @Override
    public void onRoomAutoMatching(Room room) {
        if (DEBUGGING) Log.i(TAG, "onRoomAutoMatching");
        JSONObject obj = new JSONObject();
        try {
            obj.put("event", "onRoomAutoMatching");
            obj.put("room", roomToJsonObject(room));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _currRoom = room;

        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ROOM_STATUS_UPDATED, obj.toString());
    }

    @Override
    public void onPeerInvitedToRoom(Room room, List<String> participantIds) {
        if (DEBUGGING) Log.i(TAG, "onPeerInvitedToRoom");
        JSONObject obj = new JSONObject();
        try {
            obj.put("event", "onPeerInvitedToRoom");
            obj.put("room", roomToJsonObject(room));
            obj.put("participantIds", new JSONArray(participantIds));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _currRoom = room;

        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ROOM_STATUS_UPDATED, obj.toString());
    }

    @Override
    public void onPeerDeclined(Room room, List<String> participantIds) {
        if (DEBUGGING) Log.i(TAG, "onPeerDeclined");
        JSONObject obj = new JSONObject();
        try {
            obj.put("event", "onPeerDeclined");
            obj.put("room", roomToJsonObject(room));
            obj.put("participantIds", new JSONArray(participantIds));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _currRoom = room;

        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ROOM_STATUS_UPDATED, obj.toString());
    }

    @Override
    public void onPeerJoined(Room room, List<String> participantIds) {
        if (DEBUGGING) Log.i(TAG, "onPeerJoined");
        JSONObject obj = new JSONObject();
        try {
            obj.put("event", "onPeerJoined");
            obj.put("room", roomToJsonObject(room));
            obj.put("participantIds", new JSONArray(participantIds));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _currRoom = room;

        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ROOM_STATUS_UPDATED, obj.toString());
    }

    @Override
    public void onPeerLeft(Room room, List<String> participantIds) {
        if (DEBUGGING) Log.i(TAG, "onPeerLeft");
        JSONObject obj = new JSONObject();
        try {
            obj.put("event", "onPeerLeft");
            obj.put("room", roomToJsonObject(room));
            obj.put("participantIds", new JSONArray(participantIds));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _currRoom = room;

        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ROOM_STATUS_UPDATED, obj.toString());
    }

    @Override
    public void onConnectedToRoom(Room room) {
        if (DEBUGGING) Log.i(TAG, "onConnectedToRoom");
        JSONObject obj = new JSONObject();
        try {
            obj.put("event", "onConnectedToRoom");
            obj.put("room", roomToJsonObject(room));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _currRoom = room;

        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ROOM_STATUS_UPDATED, obj.toString());
    }

    @Override
    public void onDisconnectedFromRoom(Room room) {
        if (DEBUGGING) Log.i(TAG, "onDisconnectedFromRoom");
        JSONObject obj = new JSONObject();
        try {
            obj.put("event", "onDisconnectedFromRoom");
            obj.put("room", roomToJsonObject(room));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _currRoom = room;

        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ROOM_STATUS_UPDATED, obj.toString());
    }

    @Override
    public void onPeersConnected(Room room, List<String> participantIds) {
        if (DEBUGGING) Log.i(TAG, "onPeersConnected");
        JSONObject obj = new JSONObject();
        try {
            obj.put("event", "onPeersConnected");
            obj.put("room", roomToJsonObject(room));
            obj.put("participantIds", new JSONArray(participantIds));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _currRoom = room;

        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ROOM_STATUS_UPDATED, obj.toString());
    }

    @Override
    public void onPeersDisconnected(Room room, List<String> participantIds) {
        if (DEBUGGING) Log.i(TAG, "onPeersDisconnected");
        JSONObject obj = new JSONObject();
        try {
            obj.put("event", "onPeersDisconnected");
            obj.put("room", roomToJsonObject(room));
            obj.put("participantIds", new JSONArray(participantIds));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _currRoom = room;

        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ROOM_STATUS_UPDATED, obj.toString());
    }

    @Override
    public void onP2PConnected(String participantId) {
        if (DEBUGGING) Log.i(TAG, "onP2PConnected");
        JSONObject obj = new JSONObject();
        try {
            obj.put("event", "onP2PConnected");
            obj.put("participantId", participantId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onP2PDisconnected(String participantId) {
        if (DEBUGGING) Log.i(TAG, "onP2PDisconnected");
        JSONObject obj = new JSONObject();
        try {
            obj.put("event", "onP2PDisconnected");
            obj.put("participantId", participantId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRoomCreated(int statusCode, Room room) {
        if (DEBUGGING) Log.i(TAG, "onRoomCreated(" + statusCode + ", " + room + ")");
        JSONObject obj = new JSONObject();
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            try {
                obj.put("status", statusCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(REAL_TIME_ROOM_CREATIED, obj.toString());
            return;
        }

        if (DEBUGGING) {
            Log.i(TAG, "onRoomCreated --------------------------------");
            Log.i(TAG, "getCreatorId = " + room.getCreatorId());
            Log.i(TAG, "getDescription = " + room.getDescription());
            Log.i(TAG, "getRoomId = " + room.getRoomId());
            Log.i(TAG, "getAutoMatchCriteria = " + room.getAutoMatchCriteria());
            Log.i(TAG, "getAutoMatchWaitEstimateSeconds = " + room.getAutoMatchWaitEstimateSeconds());
            Log.i(TAG, "getCreationTimestamp = " + room.getCreationTimestamp());
            Log.i(TAG, "getParticipantIds = " + room.getParticipantIds());
            Log.i(TAG, "getStatus = " + room.getStatus());
            Log.i(TAG, "getVariant = " + room.getVariant());
            Log.i(TAG, "onRoomCreated --------------------------------");
        }
        try {
            obj.put("status", statusCode);
            obj.put("room", roomToJsonObject(room));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _currRoom = room;

        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(REAL_TIME_ROOM_CREATIED, obj.toString());
    }

    @Override
    public void onJoinedRoom(int statusCode, Room room) {
        if (DEBUGGING) Log.i(TAG, "onJoinedRoom");
        JSONObject obj = new JSONObject();
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            try {
                obj.put("status", statusCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(REAL_TIME_ROOM_JOINED, obj.toString());
            return;
        }

        try {
            obj.put("status", statusCode);
            obj.put("room", roomToJsonObject(room));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _currRoom = room;

        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(REAL_TIME_ROOM_JOINED, obj.toString());
    }

    @Override
    public void onLeftRoom(int statusCode, String roomID) {
        if (DEBUGGING) Log.i(TAG, "onLeftRoom");
        JSONObject obj = new JSONObject();
        try {
            obj.put("status", statusCode);
            obj.put("roomId", roomID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(REAL_TIME_ROOM_LEFT, obj.toString());

        if (_isForceLeave) {
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ACTIVITY_STOPPED, "");
            _isForceLeave = false;
        }
        onDisconnectedFromRoom(_currRoom);
        _currRoom = null;
    }

    @Override
    public void onRoomConnected(int statusCode, Room room) {
        if (DEBUGGING) Log.i(TAG, "onRoomConnected");
        JSONObject obj = new JSONObject();
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            try {
                obj.put("status", statusCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(REAL_TIME_ROOM_CONNECTED, obj.toString());
            return;
        }
        try {
            obj.put("status", statusCode);
            obj.put("room", roomToJsonObject(room));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _currRoom = room;

        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(REAL_TIME_ROOM_CONNECTED, obj.toString());
    }

    @Override
    public void onInvitationReceived(Invitation invitation) {
        if (DEBUGGING) Log.i(TAG, "onInvitationReceived");
        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(INVITATION_RECEIVED, invitationToJsonObject(invitation).toString());
    }

    @Override
    public void onInvitationRemoved(String invitationId) {
        if (DEBUGGING) Log.i(TAG, "onInvitationRemoved");
        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(INVITATION_REMOVED, invitationId);
    }

    @Override
    public void onTurnBasedMatchReceived(TurnBasedMatch turnBasedMatch) {
        if (DEBUGGING)
            Log.i(TAG, "onTurnBasedMatchReceived match.getMatchId() = " + turnBasedMatch.getMatchId());

        _currMatch = turnBasedMatch;

        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(TURN_BASED_MATCH_RECEIVED, matchToJsonObject(_currMatch.getMatchId(), 0).toString());
    }

    @Override
    public void onTurnBasedMatchRemoved(String matchId) {
        if (DEBUGGING) Log.i(TAG, "onTurnBasedMatchRemoved matchId = " + matchId);

        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(TURN_BASED_MATCH_REMOVED, matchId);
    }

    @Override
    public void onQuestCompleted(Quest quest) {
        if (DEBUGGING) Log.i(TAG, "on Quest Completed");
        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(QUESTS_COMPLETED, questToJsonObject(quest).toString());
    }

    @Override
    public FREObject call(FREContext context, FREObject[] argv) {
        String command = Conversions.AirToJava_String(argv[0]);
        FREObject result = null;

        _activity = context.getActivity();

        _loadAchievementResultClass = new LoadAchievementsResultClass(_activity);
        _updateAchievementResultClass = new UpdateAchievementsResultClass(_activity);
        _submitScoreLeaderboardsResultClass = new SubmitScoreLeaderboardsResultClass(_activity);
        _loadPlayerScoreLeaderboardsResultClass = new LoadPlayerScoreLeaderboardsResultClass(_activity);
        _leaderboardMetadataResultClass = new LeaderboardMetadataResultClass(_activity);
        _leaderboardLoadScoresResultClass = new LeaderboardLoadScoresResultClass(_activity, this);
        _snapshotCommitResultClass = new SnapshotCommitResultClass(_activity, this);
        _loadInvitationsResultClass = new LoadInvitationsResultClass(_activity, this);
        _initiateMatchResultClass = new InitiateMatchResultClass(_activity, this);
        _updateMatchResultClass = new UpdateMatchResultClass(_activity, this);
        _leaveMatchResultClass = new LeaveMatchResultClass(_activity, this);

        if (DEBUGGING) Log.i(TAG, "command = " + command);

        boolean result_boolean;

        // valueOf throws IllegalArgumentException for a name that is not a commands constant.
        switch (commands.valueOf(command)) {
            case init:
                // init() runs only while the availability object or builder is missing, so calling
                // init again after a connection keeps the existing client. The event sends the
                // isGooglePlayServicesAvailable status code as a decimal string.
                if (_googleAvailability == null || _clientBuilder == null) {
                    init();
                }
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(INIT, "" + _googleAvailability.isGooglePlayServicesAvailable(_activity));
                break;

            case isTestVersion:
                showTestVersionDialog(context);
                break;

            case dispose:
                dispose();
                break;

            case loadImgFromUri:
                // argv[3], argv[4] and argv[5] become the scheme, authority and path of the image
                // URI; argv[1] and argv[2] are passed through to loadImg.
                Uri.Builder builder = new Uri.Builder();
                builder = builder.scheme(Conversions.AirToJava_String(argv[3]));
                builder = builder.authority(Conversions.AirToJava_String(argv[4]));
                builder = builder.path(Conversions.AirToJava_String(argv[5]));
                Uri uri = builder.build();

                _loadAchievementResultClass.loadImg(uri, Conversions.AirToJava_String(argv[1]), Conversions.AirToJava_String(argv[2]));
                break;

            case connectt:
                connect(false);
                break;

            case reconnect:
                reconnect();
                break;

            case clearDefaultAccountAndReconnect:
                // Forces an account chooser through clearDefaultAccountAndReconnect, even when
                // already connected.
                connect(true);
                break;

            case disconnect:
                disconnect();
                break;

            case signOut:
                // Sign-out is sent while the client is still connected, then disconnect()
                // unregisters the listeners and drops the cached player.
                if (_client != null) {
                    Games.signOut(_client);
                }
                disconnect();
                break;

            case isConnected:
                // Requires connectt to have built _client first; before that _client is null.
                result_boolean = _client.isConnected();
                result = Conversions.JavaToAir_Boolean(result_boolean);
                break;

            case isConnecting:
                result_boolean = _client.isConnecting();
                result = Conversions.JavaToAir_Boolean(result_boolean);
                break;

            case getAuth:
                getAuth();
                break;

            case registerInvitationListener:
                // Registration is allowed only while connected and returns false otherwise. On
                // success the flag is set so onConnected registers the listener again after any
                // reconnection. The five similar cases below follow the same rule.
                if (_client == null || !_client.isConnected()) {
                    result_boolean = false;
                } else {
                    Games.Invitations.registerInvitationListener(_client, this);
                    _haveInvitationListener = true;
                    result_boolean = true;
                }

                result = Conversions.JavaToAir_Boolean(result_boolean);
                break;

            case unregisterInvitationListener:
                // Clearing the flag stops onConnected from registering the listener again on the
                // next connection.
                if (_client == null || !_client.isConnected()) {
                    result_boolean = false;
                } else {
                    Games.Invitations.unregisterInvitationListener(_client);
                    _haveInvitationListener = false;
                    result_boolean = true;
                }

                result = Conversions.JavaToAir_Boolean(result_boolean);
                break;

            case registerMatchUpdateListener:
                if (_client == null || !_client.isConnected()) {
                    result_boolean = false;
                } else {
                    Games.TurnBasedMultiplayer.registerMatchUpdateListener(_client, this);
                    _haveMatchUpdateListener = true;
                    result_boolean = true;
                }

                result = Conversions.JavaToAir_Boolean(result_boolean);
                break;

            case unregisterMatchUpdateListener:
                if (_client == null || !_client.isConnected()) {
                    result_boolean = false;
                } else {
                    Games.TurnBasedMultiplayer.unregisterMatchUpdateListener(_client);
                    _haveMatchUpdateListener = false;
                    result_boolean = true;
                }

                result = Conversions.JavaToAir_Boolean(result_boolean);
                break;

            case registerQuestUpdateListener:
                if (_client == null || !_client.isConnected()) {
                    result_boolean = false;
                } else {
                    Games.Quests.registerQuestUpdateListener(_client, this);
                    _haveQuestUpdateListener = true;
                    result_boolean = true;
                }

                result = Conversions.JavaToAir_Boolean(result_boolean);
                break;

            case unregisterQuestUpdateListener:
                if (_client == null || !_client.isConnected()) {
                    result_boolean = false;
                } else {
                    Games.Quests.unregisterQuestUpdateListener(_client);
                    _haveQuestUpdateListener = false;
                    result_boolean = true;
                }

                result = Conversions.JavaToAir_Boolean(result_boolean);
                break;

            // Games Client interface
            case Games_getAppId:
                // These getters pass the client straight to the Games API and return its value
                // converted for ActionScript.
                result = Conversions.JavaToAir_String(Games.getAppId(_client));
                break;

            case Games_getCurrentAccountName:
                result = Conversions.JavaToAir_String(Games.getCurrentAccountName(_client));
                break;

            case Games_getSdkVariant:
                result = Conversions.JavaToAir_Integer(Games.getSdkVariant(_client));
                break;

            case Games_getSettingsIntent:
                // The settings screen's result arrives under request code 4900, which
                // onActivityResult reports as SETTING_WINDOW_DISMISSED.
                _activity.startActivityForResult(Games.getSettingsIntent(_client), 4900);
                break;

            case Games_setGravityForPopups:
                // Maps 1 to CENTER, 2 to BOTTOM and any other value to TOP. The value is stored
                // even without a client, and onConnected applies it on the next connection.
                int g = Conversions.AirToJava_Integer(argv[1]);

                _gravity = Gravity.TOP;
                if (g == 1) {
                    _gravity = Gravity.CENTER;
                } else if (g == 2) {
                    _gravity = Gravity.BOTTOM;
                }

                if (_client != null) {
                    Games.setGravityForPopups(_client, _gravity | Gravity.CENTER_HORIZONTAL);
                }
                break;

            // Achievement Client Interface
            case achievements_showNativeWindow:
                // Request code 100001 lets onActivityResult report the window's dismissal.
                _activity.startActivityForResult(Games.Achievements.getAchievementsIntent(_client), 100001);
                break;

            case achievements_load:
                Games.Achievements.load(_client, Conversions.AirToJava_Boolean(argv[1])).setResultCallback(_loadAchievementResultClass);
                break;

            case achievements_increment:
                // Only the immediate variants get a result callback; the plain increment, reveal,
                // setSteps and unlock calls below are fire-and-forget and produce no event.
                boolean achvmnt_increment_immediate = Conversions.AirToJava_Boolean(argv[3]);
                if (achvmnt_increment_immediate == true) {
                    Games.Achievements.incrementImmediate(_client, Conversions.AirToJava_String(argv[1]), Conversions.AirToJava_Integer(argv[2])).setResultCallback(_updateAchievementResultClass);
                } else {
                    Games.Achievements.increment(_client, Conversions.AirToJava_String(argv[1]), Conversions.AirToJava_Integer(argv[2]));
                }
                break;

            case achievements_reveal:
                boolean achvmnt_reveal_immediate = Conversions.AirToJava_Boolean(argv[2]);
                if (achvmnt_reveal_immediate == true) {
                    Games.Achievements.revealImmediate(_client, Conversions.AirToJava_String(argv[1])).setResultCallback(_updateAchievementResultClass);
                } else {
                    Games.Achievements.reveal(_client, Conversions.AirToJava_String(argv[1]));
                }
                break;

            case achievements_setSteps:
                boolean achvmnt_setSteps_immediate = Conversions.AirToJava_Boolean(argv[3]);
                if (achvmnt_setSteps_immediate == true) {
                    Games.Achievements.setStepsImmediate(_client, Conversions.AirToJava_String(argv[1]), Conversions.AirToJava_Integer(argv[2])).setResultCallback(_updateAchievementResultClass);
                } else {
                    Games.Achievements.setSteps(_client, Conversions.AirToJava_String(argv[1]), Conversions.AirToJava_Integer(argv[2]));
                }
                break;

            case achievements_unlock:
                boolean achvmnt_unlocked_immediate = Conversions.AirToJava_Boolean(argv[2]);
                if (achvmnt_unlocked_immediate == true) {
                    Games.Achievements.unlockImmediate(_client, Conversions.AirToJava_String(argv[1])).setResultCallback(_updateAchievementResultClass);
                } else {
                    Games.Achievements.unlock(_client, Conversions.AirToJava_String(argv[1]));
                }
                break;

            // Leader board client interface
            case leaderboards_showNativeWindow:
                // argv[1] is the leaderboard id and argv[2] and argv[3] are the two integer
                // options passed on to getLeaderboardIntent; both leaderboard windows share
                // request code 100002.
                _activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(_client, Conversions.AirToJava_String(argv[1]), Conversions.AirToJava_Integer(argv[2]), Conversions.AirToJava_Integer(argv[3])), 100002);
                break;

            case leaderboards_showNativeWindowAll:
                _activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(_client), 100002);
                break;

            case leaderboards_submitScore:
                // argv[1] is the leaderboard id, argv[2] the score as an int and argv[3] the score
                // tag; only the immediate path reports a result.
                boolean leaderboard_submit_immediate = Conversions.AirToJava_Boolean(argv[4]);
                if (leaderboard_submit_immediate == true) {
                    Games.Leaderboards.submitScoreImmediate(_client, Conversions.AirToJava_String(argv[1]), Conversions.AirToJava_Integer(argv[2]), Conversions.AirToJava_String(argv[3])).setResultCallback(_submitScoreLeaderboardsResultClass);
                } else {
                    Games.Leaderboards.submitScore(_client, Conversions.AirToJava_String(argv[1]), Conversions.AirToJava_Integer(argv[2]), Conversions.AirToJava_String(argv[3]));
                }
                break;

            case leaderboards_loadCurrentPlayerScore:
                Games.Leaderboards.loadCurrentPlayerLeaderboardScore(_client, Conversions.AirToJava_String(argv[1]), Conversions.AirToJava_Integer(argv[2]), Conversions.AirToJava_Integer(argv[3])).setResultCallback(_loadPlayerScoreLeaderboardsResultClass);
                break;

            case leaderboards_loadMetadata:
                String leaderId = Conversions.AirToJava_String(argv[1]);
                // An empty id loads metadata for all leaderboards; argv[2] is the force-reload
                // flag in both branches.
                if (leaderId.length() > 0) {
                    Games.Leaderboards.loadLeaderboardMetadata(_client, leaderId, Conversions.AirToJava_Boolean(argv[2])).setResultCallback(_leaderboardMetadataResultClass);
                } else {
                    Games.Leaderboards.loadLeaderboardMetadata(_client, Conversions.AirToJava_Boolean(argv[2])).setResultCallback(_leaderboardMetadataResultClass);
                }
                break;

            case leaderboards_loadPlayerCenteredScores:
                // The page size is stored before the request so leaderboards_loadMoreScores can
                // reuse it; argv[5] is the force-reload flag.
                scoreLoadCount = Conversions.AirToJava_Integer(argv[4]);

                Games.Leaderboards.loadPlayerCenteredScores(_client, Conversions.AirToJava_String(argv[1]), Conversions.AirToJava_Integer(argv[2]), Conversions.AirToJava_Integer(argv[3]), scoreLoadCount, Conversions.AirToJava_Boolean(argv[5])).setResultCallback(_leaderboardLoadScoresResultClass);
                break;

            case leaderboards_loadMoreScores:
                // Paging needs both a previous top or player-centered load (count above -1) and a
                // buffer; without them it returns false and starts nothing. argv[1] is passed on
                // as the page direction.
                if (scoreLoadCount > -1 && scoresBuffer != null) {
                    result_boolean = true;

                    Games.Leaderboards.loadMoreScores(_client, scoresBuffer, scoreLoadCount, Conversions.AirToJava_Integer(argv[1])).setResultCallback(_leaderboardLoadScoresResultClass);
                } else {
                    result_boolean = false;
                }

                result = Conversions.JavaToAir_Boolean(result_boolean);
                break;

            case leaderboards_loadTopScores:
                // Stores the page size for paging, as in the player-centered load above.
                scoreLoadCount = Conversions.AirToJava_Integer(argv[4]);

                Games.Leaderboards.loadTopScores(_client, Conversions.AirToJava_String(argv[1]), Conversions.AirToJava_Integer(argv[2]), Conversions.AirToJava_Integer(argv[3]), scoreLoadCount, Conversions.AirToJava_Boolean(argv[5])).setResultCallback(_leaderboardLoadScoresResultClass);
                break;

            // Snapshot Client interface
            case snapshot_showNativeWindow:
                // argv[1] title, argv[2] and argv[3] the two boolean picker options and argv[4]
                // the maximum number of snapshots shown; the picker answers under request code
                // 9002.
                Intent savedGamesIntent = Games.Snapshots.getSelectSnapshotIntent(_client, Conversions.AirToJava_String(argv[1]), Conversions.AirToJava_Boolean(argv[2]), Conversions.AirToJava_Boolean(argv[3]), Conversions.AirToJava_Integer(argv[4]));
                _activity.startActivityForResult(savedGamesIntent, 9002);
                break;

            case snapshot_save:
                Bitmap coverImg = Conversions.AirToJava_Bitmap(argv[4]);
                // A bitmap narrower than 2 pixels counts as no cover image, so the ActionScript
                // side can send a 1-pixel placeholder when it has none; snapshot_save then leaves
                // the cover unchanged.
                if (coverImg.getWidth() < 2) {
                    coverImg = null;
                }
                // Argument order: argv[1] name, argv[2] content, argv[3] description, argv[5]
                // progress and argv[6] played time (ActionScript numbers cut to long) and argv[7]
                // conflict policy. A progress or played time of -1 means leave it unset.
                snapshot_save(Conversions.AirToJava_String(argv[1]), Conversions.AirToJava_String(argv[2]), coverImg, Conversions.AirToJava_String(argv[3]), (long) Conversions.AirToJava_Double(argv[5]), (long) Conversions.AirToJava_Double(argv[6]), Conversions.AirToJava_Integer(argv[7]));
                break;

            case snapshot_load:
                snapshot_load(Conversions.AirToJava_String(argv[1]));
                break;

            case snapshot_getList:
                snapshot_getList(Conversions.AirToJava_Boolean(argv[1]));
                break;

            case snapshot_resolveConflict:
                snapshot_resolveConflict(Conversions.AirToJava_String(argv[1]), Conversions.AirToJava_String(argv[2]));
                break;

            case snapshot_delete:
                snapshot_delete(Conversions.AirToJava_String(argv[1]));
                break;

            case snapshot_maxCoverImageSize:
                // Both size limits are read synchronously from the client.
                result = Conversions.JavaToAir_Integer(Games.Snapshots.getMaxCoverImageSize(_client));
                break;

            case snapshot_maxDataSize:
                result = Conversions.JavaToAir_Integer(Games.Snapshots.getMaxDataSize(_client));
                break;

            case realTime_createRoom:
                // argv[1] and argv[2] are the auto-match min and max, argv[3] the exclusive
                // bitmask, argv[4] the variant and argv[5] the player ids to invite.
                int minP = Conversions.AirToJava_Integer(argv[1]);
                int maxP = Conversions.AirToJava_Integer(argv[2]);
                int bitMask = Conversions.AirToJava_Integer(argv[3]);

                RoomConfig.Builder roomBuilder = RoomConfig.builder(this);
                roomBuilder.setMessageReceivedListener(this);
                roomBuilder.setRoomStatusUpdateListener(this);

                if (DEBUGGING) Log.i(TAG, "minP = " + minP);
                if (DEBUGGING) Log.i(TAG, "maxP = " + maxP);
                if (DEBUGGING) Log.i(TAG, "bitMask = " + bitMask);
                if (DEBUGGING)
                    Log.i(TAG, "variant = " + Conversions.AirToJava_Integer(argv[4]));


                // Auto-match criteria are added only when both bounds are positive. Example: min
                // 1, max 3 and bitmask 0 adds criteria for 1 to 3 random players, while 0 and 0
                // makes an invite-only room.
                if (minP > 0 && maxP > 0) {
                    Bundle bundle = RoomConfig.createAutoMatchCriteria(minP, maxP, bitMask);
                    roomBuilder.setAutoMatchCriteria(bundle);
                }
                roomBuilder.setVariant(Conversions.AirToJava_Integer(argv[4]));

                ArrayList<String> playersToInvite = Conversions.AirToJava_Array_Type_String(argv[5]);
                if(playersToInvite.size() > 0){
                    roomBuilder.addPlayersToInvite(playersToInvite);
                }

                // The outcome arrives through onRoomCreated and the status callbacks, since this
                // object was set as every room listener.
                Games.RealTimeMultiplayer.create(_client, roomBuilder.build());

                // The screen stays on for the whole session until realTime_leaveRoom clears the
                // flag.
                _activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;

            case realTime_joinRoom:
                roomBuilder = RoomConfig.builder(this);
                roomBuilder.setMessageReceivedListener(this);
                roomBuilder.setRoomStatusUpdateListener(this);
                // Joining by invitation id takes the room's settings from the invitation; the
                // variant is set to -1 here.
                roomBuilder.setVariant(-1);
                roomBuilder.setInvitationIdToAccept(Conversions.AirToJava_String(argv[1]));
                Games.RealTimeMultiplayer.join(_client, roomBuilder.build());

                _activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;

            case showNativeWaitingRoom:
                // The flag is reset on every open so a previous dismissal from code does not mark
                // the new waiting room's result as code 4.
                _waitingRoomFinishedFromCode = false;

                String roomId = Conversions.AirToJava_String(argv[1]);
                int minPlayers = Conversions.AirToJava_Integer(argv[2]);
                // A negative minimum is raised to 0.
                if(minPlayers < 0) {
                    minPlayers = 0;
                }

                // Returns false when no room is held or the id differs from the current room,
                // since the intent is built from _currRoom and not from the id.
                if (_currRoom == null || !_currRoom.getRoomId().equals(roomId)) {
                    result = Conversions.JavaToAir_Boolean(false);
                } else {
                    Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(_client, _currRoom, minPlayers);
                    _activity.startActivityForResult(i, 50002);
                    result = Conversions.JavaToAir_Boolean(true);
                }
                break;

            case dismissNativeWaitingRoom:
                // The flag must be set before finishActivity, because the result the closing
                // activity produces is read in onActivityResult, which checks the flag.
                _waitingRoomFinishedFromCode = true;
                _activity.finishActivity(50002);
                break;

            case realTime_leaveRoom:
                String roomID = Conversions.AirToJava_String(argv[1]);

                // The keep-screen-on flag is cleared even when there is no room to leave.
                _activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                // With no current room the leave cannot complete through onLeftRoom, so a
                // REAL_TIME_ROOM_LEFT event with status 1 and an empty room id is sent here and
                // call() returns null at once.
                if (_currRoom == null) {
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("status", 1);
                        jsonObj.put("roomId", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(REAL_TIME_ROOM_LEFT, jsonObj.toString());
                    return null;
                }

                // Leaves the room id given by the caller; onLeftRoom later clears _currRoom
                // whatever that id was.
                Games.RealTimeMultiplayer.leave(_client, this, roomID);
                break;

            case showNativeWindowInvitePlayers:
                // argv[1] and argv[2] are the minimum and maximum number of players passed to the
                // picker, and true lets it offer automatch; the bitmask and variant are stored for
                // the 50000 result handler.
                Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(_client, Conversions.AirToJava_Integer(argv[1]), Conversions.AirToJava_Integer(argv[2]), true);
                _invitePlayersBitmask = Conversions.AirToJava_Integer(argv[3]);
                _invitePlayersVariant = Conversions.AirToJava_Integer(argv[4]);
                _activity.startActivityForResult(intent, 50000);
                break;

            case getParticipant:
                // Reads from the current room, so a room must be held when this is called.
                Participant participant = _currRoom.getParticipant(Conversions.AirToJava_String(argv[1]));
                result = Conversions.JavaToAir_String(participantToJsonObject(participant).toString());
                break;

            case realTime_declineInvitation:
                Games.RealTimeMultiplayer.declineInvitation(_client, Conversions.AirToJava_String(argv[1]));
                break;

            case realTime_dismissInvitation:
                Games.RealTimeMultiplayer.dismissInvitation(_client, Conversions.AirToJava_String(argv[1]));
                break;

            case realTime_sendReliableMsg:
                // Returns the token id from the API, or -1 when the room id does not match the
                // current room; delivery is reported later as MESSAGE_SENT with the same token id.
                int tokenid = sendReliableMsg(Conversions.AirToJava_String(argv[1]), Conversions.AirToJava_String(argv[2]), Conversions.AirToJava_String(argv[3]));
                result = Conversions.JavaToAir_Integer(tokenid);
                break;

            case realTime_sendUnreliableMsg:
                // argv[3] is the recipient list; an empty list sends to every other participant.
                tokenid = sendUnreliableMsg(Conversions.AirToJava_String(argv[1]), Conversions.AirToJava_String(argv[2]), Conversions.AirToJava_Array_Type_String(argv[3]));
                result = Conversions.JavaToAir_Integer(tokenid);
                break;

            // Invitations Client Interface
            case invitations_showNativeWindow:
                Intent intentInvitations = Games.Invitations.getInvitationInboxIntent(_client);
                // The inbox answers under request code 50001.
                _activity.startActivityForResult(intentInvitations, 50001);
                break;

            case invitations_load:
                // argv[1] is passed on as the invitation sort order; LoadInvitationsResultClass
                // reports the result.
                Games.Invitations.loadInvitations(_client, Conversions.AirToJava_Integer(argv[1])).setResultCallback(_loadInvitationsResultClass);
                break;

            // Player Client Interface
            case player_displayName:
                // findPlayer resolves only the signed-in player, so any other id leaves result
                // null. The player getters below follow the same rule.
                Player player = findPlayer(Conversions.AirToJava_String(argv[1]));
                if (player != null) {
                    result = Conversions.JavaToAir_String(player.getDisplayName());
                }
                break;

            case player_lastLevelUpTimestamp:
                player = findPlayer(Conversions.AirToJava_String(argv[1]));
                if (player != null) {
                    // Reads the level info of the cached player, as the next few cases do.
                    result = Conversions.JavaToAir_Long(player.getLevelInfo().getLastLevelUpTimestamp());
                }
                break;

            case player_title:
                player = findPlayer(Conversions.AirToJava_String(argv[1]));
                if (player != null) {
                    result = Conversions.JavaToAir_String(player.getTitle());
                }
                break;

            case player_xp:
                player = findPlayer(Conversions.AirToJava_String(argv[1]));
                if (player != null) {
                    result = Conversions.JavaToAir_Long(player.getLevelInfo().getCurrentXpTotal());
                }
                break;

            case player_currLevelInfo:
                player = findPlayer(Conversions.AirToJava_String(argv[1]));
                if (player != null) {
                    result = Conversions.JavaToAir_String(levelToJsonObject(player.getLevelInfo().getCurrentLevel()).toString());
                }
                break;

            case player_nextLevelInfo:
                player = findPlayer(Conversions.AirToJava_String(argv[1]));
                if (player != null) {
                    result = Conversions.JavaToAir_String(levelToJsonObject(player.getLevelInfo().getNextLevel()).toString());
                }
                break;

            case turnBasedMatch_canRematch:
                // Each turnBasedMatch_* getter finds the match by the id in argv[1] through
                // verifyMatch; an unknown id leaves result null.
                TurnBasedMatch match = verifyMatch(Conversions.AirToJava_String(argv[1]));
                if (match != null) {
                    result = Conversions.JavaToAir_Boolean(match.canRematch());
                }
                break;

            case turnBasedMatch_getParticipant:
                match = verifyMatch(Conversions.AirToJava_String(argv[1]));
                if (match != null) {
                    participant = match.getParticipant(Conversions.AirToJava_String(argv[2]));
                    result = Conversions.JavaToAir_String(participantToJsonObject(participant).toString());
                }
                break;

            case turnBasedMatch_getParticipantId:
                match = verifyMatch(Conversions.AirToJava_String(argv[1]));
                if (match != null) {
                    result = Conversions.JavaToAir_String(match.getParticipantId(Conversions.AirToJava_String(argv[2])));
                }
                break;

            case turnBasedMatch_getParticipantIds:
                match = verifyMatch(Conversions.AirToJava_String(argv[1]));
                if (match != null) {
                    result = Conversions.JavaToAir_Array_Type_String(match.getParticipantIds());
                }
                break;

            case turnBasedMatch_getParticipantStatus:
                match = verifyMatch(Conversions.AirToJava_String(argv[1]));
                if (match != null) {
                    result = Conversions.JavaToAir_Integer(match.getParticipantStatus(Conversions.AirToJava_String(argv[2])));
                }
                break;

            case turnBasedMatch_availableAutoMatchSlots:
                match = verifyMatch(Conversions.AirToJava_String(argv[1]));
                if (match != null) {
                    result = Conversions.JavaToAir_Integer(match.getAvailableAutoMatchSlots());
                }
                break;

            case turnBasedMatch_creationTimestamp:
                match = verifyMatch(Conversions.AirToJava_String(argv[1]));
                if (match != null) {
                    result = Conversions.JavaToAir_Long(match.getCreationTimestamp());
                }
                break;

            case turnBasedMatch_creatorId:
                match = verifyMatch(Conversions.AirToJava_String(argv[1]));
                if (match != null) {
                    result = Conversions.JavaToAir_String(match.getCreatorId());
                }
                break;

            case turnBasedMatch_data:
                match = verifyMatch(Conversions.AirToJava_String(argv[1]));
                if (match != null && match.getData() != null) {
                    // Null data is treated like an unknown match. new String(byte[]) decodes with
                    // the platform default charset, which is UTF-8 on Android and so matches the
                    // UTF-8 encoding used by takeTurn.
                    result = Conversions.JavaToAir_String(new String(match.getData()));
                }
                break;

            case turnBasedMatch_description:
                match = verifyMatch(Conversions.AirToJava_String(argv[1]));
                if (match != null) {
                    result = Conversions.JavaToAir_String(match.getDescription());
                }
                break;

            case turnBasedMatch_descriptionParticipant:
                match = verifyMatch(Conversions.AirToJava_String(argv[1]));
                if (match != null) {
                    participant = match.getDescriptionParticipant();
                    result = Conversions.JavaToAir_String(participantToJsonObject(participant).toString());
                }
                break;

            case turnBasedMatch_descriptionParticipantId:
                match = verifyMatch(Conversions.AirToJava_String(argv[1]));
                if (match != null) {
                    result = Conversions.JavaToAir_String(match.getDescriptionParticipantId());
                }
                break;

            case turnBasedMatch_lastUpdatedTimestamp:
                match = verifyMatch(Conversions.AirToJava_String(argv[1]));
                if (match != null) {
                    result = Conversions.JavaToAir_Long(match.getLastUpdatedTimestamp());
                }
                break;

            case turnBasedMatch_lastUpdaterId:
                match = verifyMatch(Conversions.AirToJava_String(argv[1]));
                if (match != null) {
                    result = Conversions.JavaToAir_String(match.getLastUpdaterId());
                }
                break;

            case turnBasedMatch_matchNumber:
                match = verifyMatch(Conversions.AirToJava_String(argv[1]));
                if (match != null) {
                    result = Conversions.JavaToAir_Integer(match.getMatchNumber());
                }
                break;

            case turnBasedMatch_pendingParticipantId:
                match = verifyMatch(Conversions.AirToJava_String(argv[1]));
                if (match != null) {
                    result = Conversions.JavaToAir_String(match.getPendingParticipantId());
                }
                break;

            case turnBasedMatch_previousMatchData:
                match = verifyMatch(Conversions.AirToJava_String(argv[1]));
                if (match != null && match.getPreviousMatchData() != null) {
                    // Same null rule and decoding as the match data case above.
                    result = Conversions.JavaToAir_String(new String(match.getPreviousMatchData()));
                }
                break;

            case turnBasedMatch_rematchId:
                match = verifyMatch(Conversions.AirToJava_String(argv[1]));
                if (match != null) {
                    result = Conversions.JavaToAir_String(match.getRematchId());
                }
                break;

            case turnBasedMatch_status:
                match = verifyMatch(Conversions.AirToJava_String(argv[1]));
                if (match != null) {
                    result = Conversions.JavaToAir_Integer(match.getStatus());
                }
                break;

            case turnBasedMatch_turnStatus:
                match = verifyMatch(Conversions.AirToJava_String(argv[1]));
                if (match != null) {
                    result = Conversions.JavaToAir_Integer(match.getTurnStatus());
                }
                break;

            case turnBasedMatch_variant:
                match = verifyMatch(Conversions.AirToJava_String(argv[1]));
                if (match != null) {
                    result = Conversions.JavaToAir_Integer(match.getVariant());
                }
                break;

            case turnBasedMatch_version:
                match = verifyMatch(Conversions.AirToJava_String(argv[1]));
                if (match != null) {
                    result = Conversions.JavaToAir_Integer(match.getVersion());
                }
                break;

            case turnBasedMatch_isLocallyModified:
                match = verifyMatch(Conversions.AirToJava_String(argv[1]));
                if (match != null) {
                    result = Conversions.JavaToAir_Boolean(match.isLocallyModified());
                }
                break;

            case showNativeWindowSelectOpponents:
                // Shares request code 50000 with the real-time picker, so both pickers get the
                // same INVITING_PLAYERS_RESULT payload with the stored bitmask and variant.
                Intent opponentsIntent = Games.TurnBasedMultiplayer.getSelectOpponentsIntent(_client, Conversions.AirToJava_Integer(argv[1]), Conversions.AirToJava_Integer(argv[2]), true);
                _invitePlayersBitmask = Conversions.AirToJava_Integer(argv[3]);
                _invitePlayersVariant = Conversions.AirToJava_Integer(argv[4]);
                _activity.startActivityForResult(opponentsIntent, 50000);
                break;

            case turnBasedMatch_createMatch:
                // Same argument layout and auto-match rule as realTime_createRoom; the room
                // config's criteria helper builds the auto-match bundle for the turn-based config
                // too.
                minP = Conversions.AirToJava_Integer(argv[1]);
                maxP = Conversions.AirToJava_Integer(argv[2]);
                bitMask = Conversions.AirToJava_Integer(argv[3]);

                TurnBasedMatchConfig.Builder matchBuilder = TurnBasedMatchConfig.builder();

                if (DEBUGGING) Log.i(TAG, "minP = " + minP);
                if (DEBUGGING) Log.i(TAG, "maxP = " + maxP);
                if (DEBUGGING) Log.i(TAG, "bitMask = " + bitMask);
                if (DEBUGGING)
                    Log.i(TAG, "variant = " + Conversions.AirToJava_Integer(argv[4]));


                if (minP > 0 && maxP > 0) {
                    Bundle bundle = RoomConfig.createAutoMatchCriteria(minP, maxP, bitMask);
                    matchBuilder.setAutoMatchCriteria(bundle);
                }
                matchBuilder.setVariant(Conversions.AirToJava_Integer(argv[4]));

                playersToInvite = Conversions.AirToJava_Array_Type_String(argv[5]);
                if(playersToInvite.size() > 0){
                    matchBuilder.addInvitedPlayers(playersToInvite);
                }

                // InitiateMatchResultClass reports the created match; acceptInvitation and rematch
                // below share the same callback.
                Games.TurnBasedMultiplayer.createMatch(_client, matchBuilder.build()).setResultCallback(_initiateMatchResultClass);
                break;

            case turnBasedMatch_maxMatchDataSize:
                result = Conversions.JavaToAir_Integer(Games.TurnBasedMultiplayer.getMaxMatchDataSize(_client));
                break;

            case turnBasedMatch_acceptInvitation:
                Games.TurnBasedMultiplayer.acceptInvitation(_client, Conversions.AirToJava_String(argv[1])).setResultCallback(_initiateMatchResultClass);
                break;

            case turnBasedMatch_declineInvitation:
                Games.TurnBasedMultiplayer.declineInvitation(_client, Conversions.AirToJava_String(argv[1]));
                break;

            case turnBasedMatch_dismissInvitation:
                Games.TurnBasedMultiplayer.dismissInvitation(_client, Conversions.AirToJava_String(argv[1]));
                break;

            case turnBasedMatch_cancelMatch:
                // The event carries only the cancelled match id and the status code, in the same
                // shape matchToJsonObject gives every match event.
                Games.TurnBasedMultiplayer.cancelMatch(_client, Conversions.AirToJava_String(argv[1])).setResultCallback(new ResultCallback<TurnBasedMultiplayer.CancelMatchResult>() {
                    @Override
                    public void onResult(@NonNull TurnBasedMultiplayer.CancelMatchResult cancelMatchResult) {
                        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(TURN_BASED_MATCH_CANCEL, matchToJsonObject(cancelMatchResult.getMatchId(), cancelMatchResult.getStatus().getStatusCode()).toString());
                    }
                });
                break;

            case turnBasedMatch_dismissMatch:
                Games.TurnBasedMultiplayer.dismissMatch(_client, Conversions.AirToJava_String(argv[1]));
                break;

            case turnBasedMatch_finishMatch:
                Games.TurnBasedMultiplayer.finishMatch(_client, Conversions.AirToJava_String(argv[1])).setResultCallback(_updateMatchResultClass);
                break;

            case turnBasedMatch_finishMatchWithData:
                // argv[1] match id, argv[2] match data, argv[3] a JSON array of participant
                // results. Example: '[{"participantId":"p_1","result":0,"placing":1}]' gives one
                // ParticipantResult. A parse error stops the loop and keeps the entries already
                // added.
                byte[] bytes = null;
                ArrayList<ParticipantResult> participantResults = new ArrayList<ParticipantResult>();

                // convert string to byte array
                try {
                    bytes = Conversions.AirToJava_String(argv[2]).getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // turn json string to json array
                try {
                    JSONArray arr = new JSONArray(Conversions.AirToJava_String(argv[3]));

                    // convert json array to ArrayList<ParticipantResult>
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        participantResults.add(new ParticipantResult(obj.getString("participantId"), obj.getInt("result"), obj.getInt("placing")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Games.TurnBasedMultiplayer.finishMatch(_client, Conversions.AirToJava_String(argv[1]), bytes, participantResults).setResultCallback(_updateMatchResultClass);
                break;

            case turnBasedMatch_leaveMatchWithNullParticipant:
                // Three ways to leave: during one's turn with no next participant, outside one's
                // turn, or during one's turn handing over to the participant in argv[2]. All
                // report through LeaveMatchResultClass.
                Games.TurnBasedMultiplayer.leaveMatchDuringTurn(_client, Conversions.AirToJava_String(argv[1]), null).setResultCallback(_leaveMatchResultClass);
                break;

            case turnBasedMatch_leaveMatchWithEmptyParticipant:
                Games.TurnBasedMultiplayer.leaveMatch(_client, Conversions.AirToJava_String(argv[1])).setResultCallback(_leaveMatchResultClass);
                break;

            case turnBasedMatch_leaveMatchWithParticipant:
                Games.TurnBasedMultiplayer.leaveMatchDuringTurn(_client, Conversions.AirToJava_String(argv[1]), Conversions.AirToJava_String(argv[2])).setResultCallback(_leaveMatchResultClass);
                break;

            case turnBasedMatch_showNativeWindowInbox:
                Intent inboxIntent = Games.TurnBasedMultiplayer.getInboxIntent(_client);
                // The match inbox answers under request code 55001.
                _activity.startActivityForResult(inboxIntent, 55001);
                break;

            case turnBasedMatch_loadMatch:
                Games.TurnBasedMultiplayer.loadMatch(_client, Conversions.AirToJava_String(argv[1])).setResultCallback(new LoadMatchResultClass(_activity, this));
                break;

            case turnBasedMatch_loadMatchesByStatus:
                // argv[1] is passed as an integer and argv[2] is a list of match turn statuses
                // converted to int[]; LoadMatchesResultClass reports the loaded matches.
                Games.TurnBasedMultiplayer.loadMatchesByStatus(_client, Conversions.AirToJava_Integer(argv[1]), convertArrayToPrimitiveIntegers(Conversions.AirToJava_Array_Type_Integer(argv[2]))).setResultCallback(new LoadMatchesResultClass(_activity, this));
                break;

            case turnBasedMatch_rematch:
                Games.TurnBasedMultiplayer.rematch(_client, Conversions.AirToJava_String(argv[1])).setResultCallback(_initiateMatchResultClass);
                break;

            case turnBasedMatch_takeTurn:
                // Same parsing as finishMatchWithData, and argv[4] is the id of the participant
                // who plays next. Results are passed only when at least one parsed, which picks
                // the takeTurn overload without results when the array is empty or fails to parse.
                bytes = null;
                participantResults = new ArrayList<ParticipantResult>();

                // convert string to byte array
                try {
                    bytes = Conversions.AirToJava_String(argv[2]).getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // turn json string to json array
                try {
                    JSONArray arr = new JSONArray(Conversions.AirToJava_String(argv[3]));

                    // convert json array to ArrayList<ParticipantResult>
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        participantResults.add(new ParticipantResult(obj.getString("participantId"), obj.getInt("result"), obj.getInt("placing")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (participantResults.size() > 0) {
                    Games.TurnBasedMultiplayer.takeTurn(_client, Conversions.AirToJava_String(argv[1]), bytes, Conversions.AirToJava_String(argv[4]), participantResults).setResultCallback(_updateMatchResultClass);
                } else {
                    Games.TurnBasedMultiplayer.takeTurn(_client, Conversions.AirToJava_String(argv[1]), bytes, Conversions.AirToJava_String(argv[4])).setResultCallback(_updateMatchResultClass);
                }
                break;

            // Events Client Interface
            case events_increment:
                // Fire-and-forget: argv[1] event id and argv[2] the amount to add.
                Games.Events.increment(_client, Conversions.AirToJava_String(argv[1]), Conversions.AirToJava_Integer(argv[2]));
                break;

            case events_load:
                Games.Events.load(_client, Conversions.AirToJava_Boolean(argv[1])).setResultCallback(new LoadEventsResultClass(_activity, this));
                break;

            case events_loadByIds:
                // The id list becomes an array because loadByIds takes String varargs; argv[1] is
                // the force-reload flag.
                List<String> eventIdsList = Conversions.AirToJava_Array_Type_String(argv[2]);
                String[] eventIds = new String[eventIdsList.size()];
                eventIds = eventIdsList.toArray(eventIds);
                Games.Events.loadByIds(_client, Conversions.AirToJava_Boolean(argv[1]), eventIds).setResultCallback(new LoadEventsResultClass(_activity, this));
                break;

            // Quests Client Interface
            case Quests_accept:
                // AcceptQuestResultClass reports the result; claim below takes the quest id in
                // argv[1] and the milestone id in argv[2].
                Games.Quests.accept(_client, Conversions.AirToJava_String(argv[1])).setResultCallback(new AcceptQuestResultClass(_activity, this));
                break;

            case Quests_claim:
                Games.Quests.claim(_client, Conversions.AirToJava_String(argv[1]), Conversions.AirToJava_String(argv[2])).setResultCallback(new ClaimMilestoneResultClass(_activity, this));
                break;

            case Quests_showNativeWindowQuest:
                Intent questIntent = Games.Quests.getQuestIntent(_client, Conversions.AirToJava_String(argv[1]));
                // Both quest windows use request code 57000, and onActivityResult may claim a
                // completed quest straight away.
                _activity.startActivityForResult(questIntent, 57000);
                break;

            case Quests_showNativeWindowQuests:
                Intent questsIntent = Games.Quests.getQuestsIntent(_client, convertArrayToPrimitiveIntegers(Conversions.AirToJava_Array_Type_Integer(argv[1])));
                _activity.startActivityForResult(questsIntent, 57000);
                break;

            case Quests_load:
                // argv[1] quest selectors, argv[2] sort order and argv[3] force reload.
                Games.Quests.load(_client, convertArrayToPrimitiveIntegers(Conversions.AirToJava_Array_Type_Integer(argv[1])), Conversions.AirToJava_Integer(argv[2]), Conversions.AirToJava_Boolean(argv[3])).setResultCallback(new LoadQuestsResultClass(_activity, this));
                break;

            case Quests_loadByIds:
                List<String> questIdsList = Conversions.AirToJava_Array_Type_String(argv[1]);
                String[] questIds = new String[questIdsList.size()];
                questIds = questIdsList.toArray(questIds);

                if (DEBUGGING) {
                    for (int i = 0; i < questIds.length; i++) {
                        Log.i(TAG, "questId = " + questIds[i]);
                    }
                }

                Games.Quests.loadByIds(_client, Conversions.AirToJava_Boolean(argv[2]), questIds).setResultCallback(new LoadQuestsResultClass(_activity, this));
                break;

            case Quests_showStateChangedPopup:
                Games.Quests.showStateChangedPopup(_client, Conversions.AirToJava_String(argv[1]));
                break;
        }

        return result;
    }

    /**
     * Copies boxed integers into an int array of the same length by walking an iterator. Example:
     * [3, 1] gives {3, 1}. A null element throws NullPointerException on intValue.
     */
    private static int[] convertArrayToPrimitiveIntegers(List<Integer> integers) {
        int[] ret = new int[integers.size()];
        Iterator<Integer> iterator = integers.iterator();
        for (int i = 0; i < ret.length; i++) {
            ret[i] = iterator.next().intValue();
        }

        if (DEBUGGING) Log.i(TAG, "convertArrayToPrimitiveIntegers = " + ret);
        return ret;
    }

    /**
     * Creates the availability helper and a fresh client builder bound to the current activity;
     * connect() adds APIs to this builder the first time it builds the client.
     */
    private void init() {
        _googleAvailability = GoogleApiAvailability.getInstance();
        _clientBuilder = new GoogleApiClient.Builder(_activity);
        if (DEBUGGING) Log.i(TAG, "_googleAvailability = " + _googleAvailability);
        if (_googleAvailability != null) {
            if (DEBUGGING)
                Log.i(TAG, "_googleAvailability.isGooglePlayServicesAvailable = " + _googleAvailability.isGooglePlayServicesAvailable(_activity));
        }
    }

    /**
     * The client is built once, from the builder that init() made, with connection callbacks, the
     * Plus, Games and Drive APIs and their scopes. When clearDefault is true it always calls
     * clearDefaultAccountAndReconnect; otherwise it connects only when the client is idle, which
     * makes repeated calls harmless.
     */
    private void connect(boolean clearDefault) {
        if (_client == null) {
            // register listener so we are notified by gms service when we connected or not
            _clientBuilder.addConnectionCallbacks(this);
            _clientBuilder.addOnConnectionFailedListener(this);

            // add the APIs and scopes in use
            _clientBuilder.addApi(com.google.android.gms.plus.Plus.API);
            _clientBuilder.addScope(com.google.android.gms.plus.Plus.SCOPE_PLUS_LOGIN);
            _clientBuilder.addScope(new Scope(Scopes.PROFILE));
            _clientBuilder.addApi(Games.API);
            _clientBuilder.addScope(Games.SCOPE_GAMES);
            _clientBuilder.addApi(Drive.API);
            _clientBuilder.addScope(Drive.SCOPE_FILE);
            _clientBuilder.addScope(Drive.SCOPE_APPFOLDER);

            _client = _clientBuilder.build();
        }

        if (clearDefault == true || (!_client.isConnecting() && !_client.isConnected())) {
            // Clearing the flag before a new attempt lets a fresh failure start its own
            // resolution.
            _isResolvingConnectionFailure = false;
            if (clearDefault == true) {
                _client.clearDefaultAccountAndReconnect();
            } else {
                _client.connect();
            }
        }
    }

    /**
     * Without a client this falls back to a full connect; otherwise it clears the resolution flag
     * and asks the existing client to reconnect.
     */
    private void reconnect() {
        if (_client == null) {
            connect(false);
        } else {
            _isResolvingConnectionFailure = false;
            _client.reconnect();
        }
    }

    /**
     * Acts only on a connected client. It unregisters the three listeners at the service but keeps
     * their flags, so onConnected registers them again on the next connection; the cached player
     * is dropped so it is fetched again.
     */
    private void disconnect() {
        if (DEBUGGING) Log.i(TAG, "private void disconnect()");
        if (_client != null && _client.isConnected()) {
            Games.Invitations.unregisterInvitationListener(_client);

            Games.TurnBasedMultiplayer.unregisterMatchUpdateListener(_client);

            Games.Quests.unregisterQuestUpdateListener(_client);

            _currPlayer = null;
            _client.disconnect();
            if (DEBUGGING) Log.i(TAG, "private void disconnect() >> _client.isConnected()");
        }
    }

    /**
     * Removes the wrapper listeners first, then disconnects and unregisters the client callbacks,
     * then drops the client, builder and availability objects. After this the init command must
     * run again before connecting, and this instance no longer receives activity results or
     * lifecycle states.
     */
    private void dispose() {
        if (_aaw != null) {
            _aaw.removeActivityResultListener(this);
            _aaw.removeActivityStateChangeListner(this);
            _aaw = null;
        }

        if (_client != null) {
            // disconnect if still connected
            disconnect();

            _client.unregisterConnectionCallbacks(this);
            _client.unregisterConnectionFailedListener(this);

            _client = null;
            _clientBuilder = null;
            _googleAvailability = null;
        }

        // Lets the last load-achievements callback object release what it holds.
        if (_loadAchievementResultClass != null) {
            _loadAchievementResultClass.dispose();
        }

        scoresBuffer = null;
        scoreLoadCount = -1;
    }

    /**
     * Starts a token task for the first account of type com.google and returns, leaving the AUTH
     * event to that task. With no connection or no such account, AUTH is sent with an empty
     * object.
     */
    private void getAuth() {
        if (_client.isConnected()) {
            Account[] accounts = AccountManager.get(_activity).getAccounts();
            for (Account account : accounts) {
                if (account.type.equalsIgnoreCase("com.google")) {
                    RetrieveTokenTask task = new RetrieveTokenTask(_activity, this, account, _currPlayer);
                    task.execute("");
                    return;
                }
            }
        } else {
            toTrace("!_client.isConnected()");
        }
        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(AUTH, "{}");
    }

    /**
     * Flattens snapshot metadata into a JSON string; snapshotToJson parses it back into an object
     * when nesting it.
     */
    private String snapshotMetadataToJson(SnapshotMetadata metadata) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("progressValue", metadata.getProgressValue());
            obj.put("coverImageAspectRatio", metadata.getCoverImageAspectRatio());
            obj.put("description", metadata.getDescription());
            obj.put("deviceName", metadata.getDeviceName());
            obj.put("lastModifiedTimestamp", metadata.getLastModifiedTimestamp());
            obj.put("playedTime", metadata.getPlayedTime());
            obj.put("uniqueName", metadata.getUniqueName());
            obj.put("hasChangePending", metadata.hasChangePending());
            obj.put("snapshotId", metadata.getSnapshotId());
            obj.put("title", metadata.getTitle());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Reads the whole content and decodes it with the platform default charset. contents.close()
     * runs after both catch blocks, so the contents are closed even when reading throws
     * IOException.
     */
    private String snapshotContentToJson(SnapshotContents contents) {
        JSONObject obj = new JSONObject();
        try {
            try {
                obj.put("content", new String(contents.readFully()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        contents.close();

        return obj.toString();
    }

    /**
     * The two helpers return strings, so each part is parsed back into a JSONObject to nest it as
     * an object and not as a quoted string.
     */
    private String snapshotToJson(Snapshot snapshot) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("metadata", new JSONObject(snapshotMetadataToJson(snapshot.getMetadata())));
            obj.put("data", new JSONObject(snapshotContentToJson(snapshot.getSnapshotContents())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Copies room fields into JSON. The auto-match values come from the criteria bundle keys, or
     * -1 each when the room has none. localParticipantId looks up the cached player's id in the
     * room, so it relies on onConnected having set _currPlayer.
     */
    private JSONObject roomToJsonObject(Room room) {
        JSONObject roomObj = new JSONObject();
        if (room == null) {
            // a waiting room closed without result data has no room
            return roomObj;
        }
        try {
            roomObj.put("creatorId", room.getCreatorId());
            roomObj.put("roomId", room.getRoomId());

            if (room.getAutoMatchCriteria() != null) {
                roomObj.put("max_automatch_players", room.getAutoMatchCriteria().get("max_automatch_players"));
                roomObj.put("min_automatch_players", room.getAutoMatchCriteria().get("min_automatch_players"));
                roomObj.put("exclusive_bit_mask", room.getAutoMatchCriteria().get("exclusive_bit_mask"));
            } else {
                roomObj.put("max_automatch_players", -1);
                roomObj.put("min_automatch_players", -1);
                roomObj.put("exclusive_bit_mask", -1);
            }

            roomObj.put("autoMatchWaitEstimateSeconds", room.getAutoMatchWaitEstimateSeconds());
            roomObj.put("creationTimestamp", room.getCreationTimestamp());
            roomObj.put("participantIds", new JSONArray(room.getParticipantIds()));
            roomObj.put("variant", room.getVariant());
            roomObj.put("localParticipantId", room.getParticipantId(_currPlayer.getPlayerId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return roomObj;
    }

    /**
     * The inviter is nested with participantToJsonObject, so invitation events carry the same
     * participant shape as getParticipant.
     */
    public JSONObject invitationToJsonObject(Invitation invitation) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("creationTimestamp", invitation.getCreationTimestamp());
            obj.put("invitationId", invitation.getInvitationId());
            obj.put("invitationType", invitation.getInvitationType());
            obj.put("inviter", participantToJsonObject(invitation.getInviter()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Match events carry only a status and an id; the id is omitted when null. Example: ("m1", 0)
     * gives {"status":0,"matchId":"m1"}, and the ActionScript side reads the rest through the
     * getter commands.
     */
    public JSONObject matchToJsonObject(String matchId, int matchStatus) {
        JSONObject finalObj = new JSONObject();
        try {
            finalObj.put("status", matchStatus);
            if (matchId != null) {
                finalObj.put("matchId", matchId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return finalObj;
    }

    /**
     * Public so the event result classes given this object can reuse the same JSON shape.
     */
    public JSONObject eventToJsonObject(Event event) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("description", event.getDescription());
            obj.put("eventId", event.getEventId());
            obj.put("name", event.getName());
            obj.put("value", event.getValue());
            obj.put("isVisible", event.isVisible());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * The current milestone is nested as its own object through milestoneToJsonObject.
     */
    public JSONObject questToJsonObject(Quest quest) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("acceptedTimestamp", quest.getAcceptedTimestamp());
            obj.put("currentMilestone", milestoneToJsonObject(quest.getCurrentMilestone()));
            obj.put("description", quest.getDescription());
            obj.put("endTimestamp", quest.getEndTimestamp());
            obj.put("name", quest.getName());
            obj.put("questId", quest.getQuestId());
            obj.put("startTimestamp", quest.getStartTimestamp());
            obj.put("state", quest.getState());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * The reward data is decoded as UTF-8; a decode failure only leaves out completionRewardData,
     * and the remaining fields are still added.
     */
    public JSONObject milestoneToJsonObject(Milestone milestone) {
        JSONObject obj = new JSONObject();
        try {
            try {
                obj.put("completionRewardData", new String(milestone.getCompletionRewardData(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            obj.put("currentProgress", milestone.getCurrentProgress());
            obj.put("targetProgress", milestone.getTargetProgress());
            obj.put("eventId", milestone.getEventId());
            obj.put("milestoneId", milestone.getMilestoneId());
            obj.put("state", milestone.getState());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Used for both the current and the next level of the player.
     */
    private JSONObject levelToJsonObject(PlayerLevel level) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("levelNumber", level.getLevelNumber());
            obj.put("minXp", level.getMinXp());
            obj.put("maxXp", level.getMaxXp());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Opens the named snapshot in the background, creating it if needed with the given conflict
     * policy, then writes it on the UI thread in onPostExecute. OK and contents-unavailable both
     * go on to write and commit, with the outcome reported by SnapshotCommitResultClass. A
     * conflict stores the result and sends both versions for the ActionScript side to resolve. Any
     * other status sends SNAPSHOT_SAVE_ENDED with only the status.
     */
    private void snapshot_save(final String name, final String content, final Bitmap coverImg, final String description, final long progressValue, final long playedTime, final int conflictPolicy) {
        AsyncTask<Void, Void, Snapshots.OpenSnapshotResult> task = new AsyncTask<Void, Void, Snapshots.OpenSnapshotResult>() {
            @Override
            protected Snapshots.OpenSnapshotResult doInBackground(Void... params) {
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(SNAPSHOT_SAVE_STARTED, name);
                // Clearing the stored conflict at the start means a conflict id from an earlier
                // operation can no longer be resolved once a new save begins.
                conflictedResult = null;

                // Open the snapshot, creating if necessary
                return Games.Snapshots.open(_client, name, true, conflictPolicy).await();
            }

            @Override
            protected void onPostExecute(Snapshots.OpenSnapshotResult result) {
                int status = result.getStatus().getStatusCode();

                Snapshot resultSnapshot = null;
                if (status == GamesStatusCodes.STATUS_OK) {
                    resultSnapshot = result.getSnapshot();
                } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
                    resultSnapshot = result.getSnapshot();
                } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
                    // The open result is kept because snapshot_resolveConflict needs its
                    // resolution contents and conflict id.
                    conflictedResult = result;

                    Snapshot serverSnapshot = conflictedResult.getSnapshot();
                    Snapshot conflictingSnapshot = conflictedResult.getConflictingSnapshot();
                    String conflictId = conflictedResult.getConflictId();

                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("serverSnapshot", new JSONObject(snapshotToJson(serverSnapshot)));
                        obj.put("conflictingSnapshot", new JSONObject(snapshotToJson(conflictingSnapshot)));
                        obj.put("conflictId", conflictId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(SNAPSHOT_SAVE_CONFLICTED, obj.toString());
                    return;
                }

                if (resultSnapshot != null) {
                    // getBytes() uses the platform default charset, matching the way
                    // snapshotContentToJson decodes when loading.
                    byte[] data = content.getBytes();
                    resultSnapshot.getSnapshotContents().writeBytes(data);

                    SnapshotMetadataChange.Builder builder = new SnapshotMetadataChange.Builder();

                    if (coverImg != null) {
                        builder.setCoverImage(coverImg);
                    }

                    // The description is always set, so an empty string replaces the previous
                    // description.
                    builder.setDescription(description);

                    // -1 (or less) leaves the progress value unchanged; the played time below
                    // follows the same rule.
                    if (progressValue > -1) {
                        builder.setProgressValue(progressValue);
                    }

                    if (playedTime > -1) {
                        builder.setPlayedTimeMillis(playedTime);
                    }

                    SnapshotMetadataChange metadataChange = builder.build();

                    // Commit the snapshot with the new metadata
                    Games.Snapshots.commitAndClose(_client, resultSnapshot, metadataChange).setResultCallback(_snapshotCommitResultClass);
                } else {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("status", status);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(SNAPSHOT_SAVE_ENDED, obj.toString());
                }
            }
        };

        task.execute();
    }

    /**
     * Runs entirely in the background, dispatching events from the worker thread. Success sends
     * the status and the full snapshot; a non-success status, including a conflict, sends only the
     * status and leaves conflictedResult null. onPostExecute adds nothing.
     */
    private void snapshot_load(final String name) {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(SNAPSHOT_LOAD_STARTED, name);
                JSONObject obj = new JSONObject();
                conflictedResult = null;
                // Open the snapshot, creating if necessary
                Snapshots.OpenSnapshotResult result = Games.Snapshots.open(_client, name, true).await();

                if (result.getStatus().isSuccess()) {
                    Snapshot snapshot = result.getSnapshot();

                    try {
                        obj.put("status", result.getStatus().getStatusCode());
                        obj.put("snapshot", new JSONObject(snapshotToJson(snapshot)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(SNAPSHOT_LOAD_ENDED, obj.toString());
                } else {
                    try {
                        obj.put("status", result.getStatus().getStatusCode());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(SNAPSHOT_LOAD_ENDED, obj.toString());
                }
                return result.getStatus().getStatusCode();
            }

            @Override
            protected void onPostExecute(Integer status) {
                super.onPostExecute(status);
            }
        };

        task.execute();
    }

    /**
     * Loads snapshot metadata in the background and sends only the unique names as a JSON array;
     * the buffer is released after copying, so no metadata object is used past this point.
     */
    private void snapshot_getList(final boolean forceReload) {
        AsyncTask<Void, Void, Snapshots.LoadSnapshotsResult> task = new AsyncTask<Void, Void, Snapshots.LoadSnapshotsResult>() {

            @Override
            protected Snapshots.LoadSnapshotsResult doInBackground(Void... params) {
                return Games.Snapshots.load(_client, forceReload).await();
            }

            @Override
            protected void onPostExecute(Snapshots.LoadSnapshotsResult snapshotResults) {
                JSONArray arr = new JSONArray();
                for (SnapshotMetadata m : snapshotResults.getSnapshots()) {
                    arr.put(m.getUniqueName());
                }
                snapshotResults.getSnapshots().release();
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(SNAPSHOT_GET_LIST, arr.toString());
            }
        };

        task.execute();
    }

    /**
     * Proceeds only when a conflict is held and its id equals the one given; otherwise it sends
     * SNAPSHOT_CONFLICT_RESOLVING_ERROR. The final content is written into the resolution contents
     * on the calling thread, then the resolve call runs in the background and keeps the existing
     * metadata through EMPTY_CHANGE.
     */
    private void snapshot_resolveConflict(final String conflictId, final String finalContent) {
        if (conflictedResult != null) {
            if (conflictedResult.getConflictId().equals(conflictId)) {
                Snapshot snapshot = conflictedResult.getSnapshot();
                final String snapshotID = snapshot.getMetadata().getSnapshotId();
                final SnapshotContents resolutionContent = conflictedResult.getResolutionSnapshotContents();
                resolutionContent.writeBytes(finalContent.getBytes());

                AsyncTask<Void, Void, Snapshots.OpenSnapshotResult> task = new AsyncTask<Void, Void, Snapshots.OpenSnapshotResult>() {
                    @Override
                    protected Snapshots.OpenSnapshotResult doInBackground(Void... voids) {
                        return Games.Snapshots.resolveConflict(_client, conflictedResult.getConflictId(), snapshotID, SnapshotMetadataChange.EMPTY_CHANGE, resolutionContent).await();
                    }

                    @Override
                    protected void onPostExecute(Snapshots.OpenSnapshotResult openSnapshotResult) {
                        int status = openSnapshotResult.getStatus().getStatusCode();
                        // Resolving can raise a new conflict; it replaces the stored one and is
                        // sent again in the same shape as a save conflict, so the ActionScript
                        // side can repeat the resolution with the new id.
                        if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
                            conflictedResult = openSnapshotResult;

                            Snapshot serverSnapshot = conflictedResult.getSnapshot();
                            Snapshot conflictingSnapshot = conflictedResult.getConflictingSnapshot();
                            String conflictId = conflictedResult.getConflictId();

                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("serverSnapshot", new JSONObject(snapshotToJson(serverSnapshot)));
                                obj.put("conflictingSnapshot", new JSONObject(snapshotToJson(conflictingSnapshot)));
                                obj.put("conflictId", conflictId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(SNAPSHOT_SAVE_CONFLICTED, obj.toString());
                        } else {
                            // Conflict resolution finished
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("status", status);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(SNAPSHOT_CONFLICT_RESOLVING_ENDED, obj.toString());
                        }
                    }
                };
                task.execute();
            } else {
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(SNAPSHOT_CONFLICT_RESOLVING_ERROR, "Conflict ID does not match!");
            }
        } else {
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(SNAPSHOT_CONFLICT_RESOLVING_ERROR, "no conflict found to resolve!");
        }
    }

    /**
     * Opens without creating, so a missing name is not created just to be deleted. A failed open
     * is reported from the background thread and returns null, which makes onPostExecute send
     * nothing, so each call yields one SNAPSHOT_DELETE_ENDED event.
     */
    private void snapshot_delete(final String name) {
        AsyncTask<Void, Void, Snapshots.DeleteSnapshotResult> task = new AsyncTask<Void, Void, Snapshots.DeleteSnapshotResult>() {

            @Override
            protected Snapshots.DeleteSnapshotResult doInBackground(Void... params) {
                Snapshots.DeleteSnapshotResult result = null;

                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(SNAPSHOT_DELETE_STARTED, name);
                conflictedResult = null;

                // Open the snapshot without creating it
                Snapshots.OpenSnapshotResult openResult = Games.Snapshots.open(_client, name, false).await();

                if (!openResult.getStatus().isSuccess()) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("status", openResult.getStatus().getStatusCode());
                        obj.put("name", name);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(SNAPSHOT_DELETE_ENDED, obj.toString());
                } else {
                    // Deletion works from the metadata of the snapshot just opened.
                    result = Games.Snapshots.delete(_client, openResult.getSnapshot().getMetadata()).await();
                }

                return result;
            }

            @Override
            protected void onPostExecute(Snapshots.DeleteSnapshotResult result) {
                if (result != null) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("status", result.getStatus().getStatusCode());
                        obj.put("name", name);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(SNAPSHOT_DELETE_ENDED, obj.toString());
                }
            }
        };

        task.execute();
    }

    /**
     * Shared JSON shape for room participants, match participants and inviters.
     */
    public JSONObject participantToJsonObject(Participant participant) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("displayName", participant.getDisplayName());
            obj.put("participantId", participant.getParticipantId());
            obj.put("status", participant.getStatus());
            obj.put("isConnectedToRoom", participant.isConnectedToRoom());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Returns -1 without sending when the room id differs from the current room; otherwise it
     * returns the API's token id, and the callback later reports the delivery status under that
     * token.
     */
    private int sendReliableMsg(String data, String roomId, String recipientParticipantId) {
        if (_currRoom == null || !_currRoom.getRoomId().equals(roomId)) {
            return -1;
        }

        byte[] dataBytes = null;

        try {
            dataBytes = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return Games.RealTimeMultiplayer.sendReliableMessage(_client, new RealTimeMultiplayer.ReliableMessageSentCallback() {
            @Override
            public void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("status", statusCode);
                    obj.put("tokenId", tokenId);
                    obj.put("recipientParticipantId", recipientParticipantId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(MESSAGE_SENT, obj.toString());
            }
        }, dataBytes, roomId, recipientParticipantId);
    }

    /**
     * An empty recipient list sends to every other participant in the room; the API's return value
     * is passed back to call() as the result.
     */
    private int sendUnreliableMsg(String data, String roomId, List<String> recipientParticipantIds) {
        byte[] dataBytes = null;
        int state;

        try {
            dataBytes = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (recipientParticipantIds.size() < 1) {
            state = Games.RealTimeMultiplayer.sendUnreliableMessageToOthers(_client, dataBytes, roomId);
        } else {
            state = Games.RealTimeMultiplayer.sendUnreliableMessage(_client, dataBytes, roomId, recipientParticipantIds);
        }
        return state;
    }

    /**
     * Looks up a match by id, first in _currMatch and then in _matches in list order; returns null
     * when neither holds it, which the getter commands treat as no result.
     */
    private TurnBasedMatch verifyMatch(String matchId) {
        if (_currMatch != null && _currMatch.getMatchId().equals(matchId)) {
            return _currMatch;
        } else {
            TurnBasedMatch match;
            for (int i = 0; i < _matches.size(); i++) {
                match = _matches.get(i);
                if (match.getMatchId().equals(matchId)) {
                    return match;
                }
            }
        }
        return null;
    }

    /**
     * Sends a trace message tagged with the extension name and this class's simple name.
     */
    private void toTrace(final String msg) {
        com.zalvolio.dependency.overrideAir.MyExtension.toTrace(ANE_NAME, this.getClass().getSimpleName(), msg);
    }

    /**
     * Resolves only the signed-in player; any other id, or no cached player, gives null.
     */
    private Player findPlayer(String playerId) {
        if (_currPlayer != null && _currPlayer.getPlayerId().equals(playerId)) {
            return _currPlayer;
        }
        return null;
    }
}
