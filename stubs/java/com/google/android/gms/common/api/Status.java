package com.google.android.gms.common.api;

import android.app.PendingIntent;

/**
 * Part of the stand-in for Google Play services: the outcome of a call. The in-process exchange asks no user for
 * consent, so no Status carries a resolution.
 */
public class Status {
    public static final int SUCCESS = 0;
    public static final int API_NOT_CONNECTED = 17;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    public boolean hasResolution() {
        return false;
    }

    public PendingIntent getResolution() {
        return null;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
