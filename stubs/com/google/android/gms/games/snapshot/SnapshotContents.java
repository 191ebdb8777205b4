// Stand-in for Play games' SnapshotContents.
package com.google.android.gms.games.snapshot;

public class SnapshotContents {
    byte[] bytes;

    SnapshotContents(byte[] bytes) { this.bytes = bytes; }
    /**
     * Always succeeds; real writes can fail.
     */
    public boolean writeBytes(byte[] content) { bytes = content.clone(); return true; }

    public byte[] readFully() throws java.io.IOException { return bytes.clone(); }

    public void close() {
    }
}
