/*
 * Shared constants for the game services extension: a log tag, a debug switch, and the event codes
 * sent through the extension context, each string equal to its constant's name. The result
 * callbacks and the token task pass these codes to dispatchStatusEventAsync, with a JSON string as
 * the level.
 */
package nativeTestsGameServices;

public class ExConsts {
    /**
     * Tag used for each log line written while DEBUGGING is on.
     */
    public static final String TAG = "GameServices";
    public static final String ANE_NAME = "GameServices";
    /**
     * This is not final, so it can be switched off at run time. While it is true, each dispatched
     * event is also logged with its JSON payload.
     */
    public static boolean DEBUGGING = true;

    // events dispatched by AirCommand
    public static final String ACHIEVEMENTS_WINDOW_DISMISSED = "ACHIEVEMENTS_WINDOW_DISMISSED";
    public static final String ACTIVITY_DESTROYED = "ACTIVITY_DESTROYED";
    public static final String ACTIVITY_PAUSED = "ACTIVITY_PAUSED";
    public static final String ACTIVITY_RESTARTED = "ACTIVITY_RESTARTED";
    public static final String ACTIVITY_RESUMED = "ACTIVITY_RESUMED";
    public static final String ACTIVITY_STARTED = "ACTIVITY_STARTED";
    public static final String ACTIVITY_STOPPED = "ACTIVITY_STOPPED";
    /**
     * Dispatched by the token task with the status, the token, the account name, and the player's
     * id and display name.
     */
    public static final String AUTH = "AUTH";
    public static final String CONNECTION_CANCELED = "CONNECTION_CANCELED";
    public static final String CONNECTION_FAILURE = "CONNECTION_FAILURE";
    public static final String CONNECTION_SUCCESS = "CONNECTION_SUCCESS";
    public static final String INIT = "INIT";
    public static final String INVITATION_RECEIVED = "INVITATION_RECEIVED";
    public static final String INVITATION_REMOVED = "INVITATION_REMOVED";
    public static final String INVITATION_WINDOW_DISMISSED = "INVITATION_WINDOW_DISMISSED";
    public static final String INVITING_PLAYERS_RESULT = "INVITING_PLAYERS_RESULT";
    public static final String LEADERBOARD_WINDOW_DISMISSED = "LEADERBOARD_WINDOW_DISMISSED";
    public static final String MATCHES_WINDOW_DISMISSED = "MATCHES_WINDOW_DISMISSED";
    public static final String MESSAGE_RECEIVED = "MESSAGE_RECEIVED";
    public static final String MESSAGE_SENT = "MESSAGE_SENT";
    /**
     * The payload holds the status and, when one was returned, the quest.
     */
    public static final String QUESTS_ACCEPT_RESULT = "QUESTS_ACCEPT_RESULT";
    public static final String QUESTS_COMPLETED = "QUESTS_COMPLETED";
    public static final String QUESTS_RECEIVED = "QUESTS_RECEIVED";
    public static final String QUESTS_WINDOW_DISMISSED = "QUESTS_WINDOW_DISMISSED";
    public static final String REAL_TIME_ROOM_CONNECTED = "REAL_TIME_ROOM_CONNECTED";
    public static final String REAL_TIME_ROOM_CREATIED = "REAL_TIME_ROOM_CREATIED";
    public static final String REAL_TIME_ROOM_JOINED = "REAL_TIME_ROOM_JOINED";
    public static final String REAL_TIME_ROOM_LEFT = "REAL_TIME_ROOM_LEFT";
    public static final String ROOM_STATUS_UPDATED = "ROOM_STATUS_UPDATED";
    public static final String SETTING_WINDOW_DISMISSED = "SETTING_WINDOW_DISMISSED";
    public static final String SNAPSHOT_CONFLICT_RESOLVING_ENDED = "SNAPSHOT_CONFLICT_RESOLVING_ENDED";
    public static final String SNAPSHOT_CONFLICT_RESOLVING_ERROR = "SNAPSHOT_CONFLICT_RESOLVING_ERROR";
    public static final String SNAPSHOT_DELETE_ENDED = "SNAPSHOT_DELETE_ENDED";
    public static final String SNAPSHOT_DELETE_STARTED = "SNAPSHOT_DELETE_STARTED";
    public static final String SNAPSHOT_GET_LIST = "SNAPSHOT_GET_LIST";
    public static final String SNAPSHOT_LOAD_ENDED = "SNAPSHOT_LOAD_ENDED";
    public static final String SNAPSHOT_LOAD_STARTED = "SNAPSHOT_LOAD_STARTED";
    public static final String SNAPSHOT_RECEIVED = "SNAPSHOT_RECEIVED";
    public static final String SNAPSHOT_SAVE_CONFLICTED = "SNAPSHOT_SAVE_CONFLICTED";
    /**
     * Sent by the commit callback with the saved game's name, id, description and modification
     * time.
     */
    public static final String SNAPSHOT_SAVE_ENDED = "SNAPSHOT_SAVE_ENDED";
    public static final String SNAPSHOT_SAVE_STARTED = "SNAPSHOT_SAVE_STARTED";
    public static final String SNAPSHOT_WINDOW_CANCELED = "SNAPSHOT_WINDOW_CANCELED";
    public static final String SNAPSHOT_WINDOW_NEW = "SNAPSHOT_WINDOW_NEW";
    public static final String SNAPSHOT_WINDOW_PICK = "SNAPSHOT_WINDOW_PICK";
    public static final String TURN_BASED_MATCH_AVAILABLE = "TURN_BASED_MATCH_AVAILABLE";
    public static final String TURN_BASED_MATCH_CANCEL = "TURN_BASED_MATCH_CANCEL";
    public static final String TURN_BASED_MATCH_RECEIVED = "TURN_BASED_MATCH_RECEIVED";
    public static final String TURN_BASED_MATCH_REMOVED = "TURN_BASED_MATCH_REMOVED";
    public static final String WAITING_ROOM_RESULT = "WAITING_ROOM_RESULT";

    // events dispatched by the result classes
    public static final String ACHIEVEMENTS_LOADED = "ACHIEVEMENTS_LOADED";
    /**
     * The payload carries the status and the achievement id.
     */
    public static final String ACHIEVEMENT_UPDATED = "ACHIEVEMENT_UPDATED";
    /**
     * Sent by loadImg with the status, id and path. The status is an error code whenever the image
     * could not be written.
     */
    public static final String IMAGE_LOADED = "IMAGE_LOADED";
    /**
     * When no score is returned, only the status is sent.
     */
    public static final String LEADERBOARD_SCORE_SUBMITTED = "LEADERBOARD_SCORE_SUBMITTED";
    /**
     * Carries a score object only when the result has one.
     */
    public static final String LEADERBOARD_PLAYER_SCORE_LOADED = "LEADERBOARD_PLAYER_SCORE_LOADED";
    /**
     * Carries a leaderboards array of id and display name pairs.
     */
    public static final String LEADERBOARD_METADATA_LOADED = "LEADERBOARD_METADATA_LOADED";
    /**
     * Carries the status, plus the leaderboard and a scores array when a score buffer came back.
     */
    public static final String LEADERBOARD_SCORES_LOADED = "LEADERBOARD_SCORES_LOADED";
    /**
     * Like the events and quests loads, this sends a status plus an array built by AirCommand.
     */
    public static final String INVITATIONS_LOADED = "INVITATIONS_LOADED";
    /**
     * Initiated and loaded matches become the current match on success, while updated and left
     * ones do not.
     */
    public static final String TURN_BASED_MATCH_INITIATED = "TURN_BASED_MATCH_INITIATED";
    public static final String TURN_BASED_MATCH_UPDATED = "TURN_BASED_MATCH_UPDATED";
    public static final String TURN_BASED_MATCH_LEFT = "TURN_BASED_MATCH_LEFT";
    public static final String TURN_BASED_MATCH_LOADED = "TURN_BASED_MATCH_LOADED";
    /**
     * Each entry's status is that match's own status, not the load call's.
     */
    public static final String TURN_BASED_MATCHES_LOADED = "TURN_BASED_MATCHES_LOADED";
    public static final String EVENTS_LOADED = "EVENTS_LOADED";
    /**
     * The quest and the milestone are added only on a successful claim.
     */
    public static final String QUESTS_CLAIM_RESULT = "QUESTS_CLAIM_RESULT";
    public static final String QUESTS_LOADED = "QUESTS_LOADED";
}
