// Stand-in for Play services' PendingResult.
package com.google.android.gms.common.api;

import android.os.*;

public class PendingResult<R extends Result> {
    final R result;

    public PendingResult(R result) { this.result = result; }
    public void setResultCallback(ResultCallback<? super R> callback) { new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result)); }
    /**
     * Returns immediately; Play services' await blocks.
     */
    public R await() { return result; }
}
