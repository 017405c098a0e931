package com.google.android.gms.nearby.messages;

/** Part of the stand-in for Nearby Messages: told when a publish call's time to live has run out. */
public abstract class PublishCallback {
    public void onExpired() {
    }
}
