package com.google.android.gms.nearby.messages;

/** Part of the stand-in for Nearby Messages: told on the main looper of each message found or lost. */
public abstract class MessageListener {
    public abstract void onFound(Message message);

    public void onLost(Message message) {
    }
}
