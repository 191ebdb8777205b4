// Stand-in for Play games' Quest, one milestone; Parcelable in process only.
package com.google.android.gms.games.quest;

import android.os.*;

public class Quest implements Parcelable {
    public static final int STATE_OPEN = 2, STATE_ACCEPTED = 3, STATE_COMPLETED = 4;
    final String id, name;
    final Milestone milestone;
    final long start = System.currentTimeMillis(), end;
    long accepted = -1;
    int state = STATE_OPEN;

    Quest(String id, String name, Milestone milestone, long end) {
        this.id = id;
        this.name = name;
        this.milestone = milestone;
        this.end = end;
    }

    public long getAcceptedTimestamp() { return accepted; }
    public Milestone getCurrentMilestone() { return milestone; }
    public String getDescription() { return "Reach " + milestone.target + " " + milestone.event; }
    public long getEndTimestamp() { return end; }
    public String getName() { return name; }
    public String getQuestId() { return id; }
    public long getStartTimestamp() { return start; }
    public int getState() { return state; }
    public int describeContents() { return 0; }
    /**
     * Writes only the id, and there is no CREATOR, so unlike the real Quest it cannot be rebuilt
     * from a parcel.
     */
    public void writeToParcel(Parcel out, int flags) { out.writeString(id); }
}
