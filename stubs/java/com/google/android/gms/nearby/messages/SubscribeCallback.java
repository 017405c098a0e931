package com.google.android.gms.nearby.messages;

/** Part of the stand-in for Nearby Messages: told when a subscribe call's time to live has run out. */
public abstract class SubscribeCallback {
    public void onExpired() {
    }
}
