// Stand-in for Play games' SnapshotMetadataChange.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public class SnapshotMetadataChange {
    public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();
    String description;
    Long played, progress;
    Bitmap cover;

    public static class Builder {
        private final SnapshotMetadataChange change = new SnapshotMetadataChange();

        public Builder setDescription(String description) { change.description = description; return this; }
        public Builder setPlayedTimeMillis(long played) { change.played = played; return this; }
        public Builder setProgressValue(long progress) { change.progress = progress; return this; }
        public Builder setCoverImage(Bitmap cover) { change.cover = cover; return this; }
        /**
         * Returns the builder's live object; Play games' build makes a new one.
         */
        public SnapshotMetadataChange build() { return change; }
    }
}
