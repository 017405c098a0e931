package com.google.android.gms.nearby.messages;

/** Part of the stand-in for Nearby Messages: the bytes that one device publishes and others find. */
public class Message {
    private final byte[] content;

    public Message(byte[] content) {
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }
}
