// Stand-in for Play games' Snapshots: committing a snapshot opened before another commit leaves a conflict for resolveConflict.
package com.google.android.gms.games.snapshot;

import android.content.Intent;

import com.google.android.gms.common.api.*;
import com.google.android.gms.common.data.AbstractDataBuffer;
import com.google.android.gms.games.Games;

import java.util.*;

import static com.google.android.gms.games.GamesStatusCodes.*;

public class Snapshots {
    public static final String EXTRA_SNAPSHOT_METADATA = "snapshot_metadata", EXTRA_SNAPSHOT_NEW = "snapshot_new";
    public static final int RESOLUTION_POLICY_MANUAL = -1, MAX_DATA_SIZE = 3 << 20, MAX_COVER_IMAGE_SIZE = 800 << 10;

    public static class OpenSnapshotResult extends Status {
        final Snapshot snapshot, conflicting;
        final SnapshotContents resolution = new SnapshotContents(new byte[0]);

        OpenSnapshotResult(int code, Snapshot snapshot, Snapshot conflicting) { super(code); this.snapshot = snapshot; this.conflicting = conflicting; }
        public Snapshot getSnapshot() { return snapshot; }
        public Snapshot getConflictingSnapshot() { return conflicting; }
        public String getConflictId() { return conflicting.metadata.id; }
        public SnapshotContents getResolutionSnapshotContents() { return resolution; }
    }

    public static class CommitSnapshotResult extends Status {
        final SnapshotMetadata metadata;

        CommitSnapshotResult(SnapshotMetadata metadata) { super(STATUS_OK); this.metadata = metadata; }
        public SnapshotMetadata getSnapshotMetadata() { return metadata; }
    }

    public static class LoadSnapshotsResult extends Status {
        final AbstractDataBuffer<SnapshotMetadata> snapshots;

        LoadSnapshotsResult(List<SnapshotMetadata> snapshots) { super(STATUS_OK); this.snapshots = new AbstractDataBuffer<>(snapshots); }
        public AbstractDataBuffer<SnapshotMetadata> getSnapshots() { return snapshots; }
    }

    public static class DeleteSnapshotResult extends Status {
        final String id;

        DeleteSnapshotResult(int code, String id) { super(code); this.id = id; }
        public String getSnapshotId() { return id; }
    }

    private static final Map<String, Snapshot> SAVED = new LinkedHashMap<>(), CONFLICTS = new HashMap<>();
    private static int ids;

    private static PendingResult<OpenSnapshotResult> opened(int code, String name) {
        Snapshot s = SAVED.get(name);
        return new PendingResult<>(new OpenSnapshotResult(code, s == null ? null : new Snapshot(s.metadata.copy(null), s.contents.bytes, s.version), CONFLICTS.get(name)));
    }

    private static PendingResult<OpenSnapshotResult> settle(SnapshotMetadata m, byte[] data) {
        Snapshot s = SAVED.get(m.name);
        m.id = s.metadata.id;
        m.pending = false;
        SAVED.put(m.name, new Snapshot(m, data, s.version + 1));
        CONFLICTS.remove(m.name);
        return opened(STATUS_OK, m.name);
    }

    public PendingResult<OpenSnapshotResult> open(GoogleApiClient c, String name, boolean create) { return open(c, name, create, RESOLUTION_POLICY_MANUAL); }

    /**
     * The policy argument is ignored, so a pending conflict is always left for manual resolution,
     * whereas the real API resolves conflicts itself under any policy other than manual.
     */
    public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient c, String name, boolean create, int policy) {
        if (create && !SAVED.containsKey(name)) SAVED.put(name, new Snapshot(new SnapshotMetadata("s" + ++ids, name), new byte[0], 0));
        return opened(!SAVED.containsKey(name) ? STATUS_SNAPSHOT_NOT_FOUND : CONFLICTS.containsKey(name) ? STATUS_SNAPSHOT_CONFLICT : STATUS_OK, name);
    }

    public synchronized PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient c, Snapshot snapshot, SnapshotMetadataChange change) {
        SnapshotMetadata m = snapshot.metadata.copy(change);
        if (snapshot.version == SAVED.get(m.name).version) {
            settle(m, snapshot.contents.bytes);
        } else {
            m.id = "s" + ++ids;
            m.pending = true;
            CONFLICTS.put(m.name, new Snapshot(m, snapshot.contents.bytes, snapshot.version));
        }
        return new PendingResult<>(new CommitSnapshotResult(m));
    }

    public synchronized PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient c, String conflictId, String snapshotId, SnapshotMetadataChange change, SnapshotContents contents) {
        for (Snapshot t : CONFLICTS.values()) {
            if (t.metadata.id.equals(conflictId)) return settle((conflictId.equals(snapshotId) ? t : SAVED.get(t.metadata.name)).metadata.copy(change), contents.bytes);
        }
        return opened(STATUS_SNAPSHOT_CONFLICT_MISSING, "");
    }

    /**
     * The reload flag is ignored and saves are read from this in-memory map, while the real API
     * uses it to decide whether to drop locally cached data and fetch again.
     */
    public synchronized PendingResult<LoadSnapshotsResult> load(GoogleApiClient c, boolean reload) {
        List<SnapshotMetadata> list = new ArrayList<>();
        for (Snapshot s : SAVED.values()) list.add(s.metadata.copy(null));
        return new PendingResult<>(new LoadSnapshotsResult(list));
    }

    public synchronized PendingResult<DeleteSnapshotResult> delete(GoogleApiClient c, SnapshotMetadata metadata) {
        CONFLICTS.remove(metadata.name);
        return new PendingResult<>(new DeleteSnapshotResult(SAVED.remove(metadata.name) == null ? STATUS_SNAPSHOT_NOT_FOUND : STATUS_OK, metadata.id));
    }

    public Intent getSelectSnapshotIntent(GoogleApiClient c, String title, boolean add, boolean delete, int max) { return Games.window("SAVED_GAMES"); }
    /**
     * A fixed size is returned here, whereas the real API reports the limit that the service
     * gives.
     */
    public int getMaxDataSize(GoogleApiClient c) { return MAX_DATA_SIZE; }
    public int getMaxCoverImageSize(GoogleApiClient c) { return MAX_COVER_IMAGE_SIZE; }
}
