package com.google.android.gms.nearby;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.nearby.messages.Messages;

/**
 * Part of the stand-in for Google Play services' Nearby Messages: the API a client is built with, and the
 * in-process exchange that it reaches.
 */
public final class Nearby {
    public static final Messages Messages = new Messages();

    public static final Api MESSAGES_API = new Api(new Api.Release() {
        @Override
        public void release(com.google.android.gms.common.api.GoogleApiClient client) {
            Messages.release(client);
        }
    });
}
