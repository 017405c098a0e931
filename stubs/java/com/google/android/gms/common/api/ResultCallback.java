package com.google.android.gms.common.api;

/** Part of the stand-in for Google Play services: receives a PendingResult's result on the main looper. */
public interface ResultCallback<R> {
    void onResult(R result);
}
