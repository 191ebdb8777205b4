// Stand-in for Play games' SnapshotMetadata (handed over in-process).
package com.google.android.gms.games.snapshot;

import android.os.*;

public class SnapshotMetadata implements Parcelable {
    final String name;
    String id, description;
    long played = -1, progress = -1, modified;
    float aspect;
    boolean pending;

    SnapshotMetadata(String id, String name) { this.id = id; this.name = name; }

    SnapshotMetadata copy(SnapshotMetadataChange c) {
        SnapshotMetadata m = new SnapshotMetadata(id, name);
        m.description = c != null && c.description != null ? c.description : description;
        m.played = c != null && c.played != null ? c.played : played;
        m.progress = c != null && c.progress != null ? c.progress : progress;
        m.aspect = c != null && c.cover != null ? c.cover.getWidth() / (float) c.cover.getHeight() : aspect;
        m.modified = c != null ? System.currentTimeMillis() : modified;
        return m;
    }

    public String getSnapshotId() { return id; }
    public String getUniqueName() { return name; }
    public String getTitle() { return name; }
    public String getDescription() { return description; }
    /**
     * Reports this device's model, unlike the real metadata, which names the device that last
     * wrote the snapshot.
     */
    public String getDeviceName() { return Build.MODEL; }
    public float getCoverImageAspectRatio() { return aspect; }
    public long getLastModifiedTimestamp() { return modified; }
    public long getPlayedTime() { return played; }
    public long getProgressValue() { return progress; }
    public boolean hasChangePending() { return pending; }
    public int describeContents() { return 0; }
    public void writeToParcel(Parcel dest, int flags) { dest.writeString(name); }
}
