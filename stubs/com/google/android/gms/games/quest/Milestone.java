// Stand-in for Play games' Milestone: a quest's goal, counted by one event.
package com.google.android.gms.games.quest;

public class Milestone {
    public static final int STATE_NOT_STARTED = 1, STATE_NOT_COMPLETED = 2, STATE_COMPLETED_NOT_CLAIMED = 3, STATE_CLAIMED = 4;
    final String id, event;
    final byte[] reward;
    final long target;
    long progress;
    int state = STATE_NOT_STARTED;

    Milestone(String id, String event, long target, byte[] reward) {
        this.id = id;
        this.event = event;
        this.target = target;
        this.reward = reward;
    }

    public byte[] getCompletionRewardData() { return reward; }
    public long getCurrentProgress() { return progress; }
    public long getTargetProgress() { return target; }
    public String getEventId() { return event; }
    public String getMilestoneId() { return id; }
    public int getState() { return state; }
}
