package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Part of the stand-in for Google Play services: the result of a call, handed to its callback on the main looper,
 * as the service's answer would be.
 */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
