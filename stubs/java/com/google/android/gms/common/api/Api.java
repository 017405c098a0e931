package com.google.android.gms.common.api;

/**
 * Part of the stand-in for Google Play services: an API that a GoogleApiClient is built with. The client tells it
 * when it disconnects, so that the API can drop what the client left with it.
 */
public class Api {
    public interface Release {
        void release(GoogleApiClient client);
    }

    final Release onDisconnect;

    public Api(Release onDisconnect) {
        this.onDisconnect = onDisconnect;
    }
}
