// Stand-in for Play games' Snapshot.
package com.google.android.gms.games.snapshot;

public class Snapshot {
    final SnapshotMetadata metadata;
    final SnapshotContents contents;
    final int version;

    Snapshot(SnapshotMetadata metadata, byte[] data, int version) { this.metadata = metadata; contents = new SnapshotContents(data); this.version = version; }
    public SnapshotMetadata getMetadata() { return metadata; }
    public SnapshotContents getSnapshotContents() { return contents; }
}
