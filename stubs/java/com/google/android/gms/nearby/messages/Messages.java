package com.google.android.gms.nearby.messages;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for Google Play services' Nearby Messages service, which runs only on a device: an in-process
 * exchange in which every GoogleApiClient of this process stands for a device nearby. What one connected client
 * publishes is found by the other clients' subscriptions, and lost when it is unpublished, expires, or its client
 * disconnects. Publications and subscriptions expire after the service's default time to live. A call on a client
 * that is not connected fails. Results and callbacks arrive on the main looper.
 */
public class Messages {
    /** The service's default time to live of a publication or a subscription. */
    static final long TTL_MILLIS = 300 * 1000L;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Entry> published = new ArrayList<>();
    private final List<Entry> subscribed = new ArrayList<>();

    /** A publication (with its message) or a subscription (with its listener); run when its time to live ends. */
    private final class Entry implements Runnable {
        final GoogleApiClient client;
        final Message message;
        final MessageListener listener;
        final Runnable onExpired;

        Entry(GoogleApiClient client, Message message, MessageListener listener, Runnable onExpired) {
            this.client = client;
            this.message = message;
            this.listener = listener;
            this.onExpired = onExpired;
            main.postDelayed(this, TTL_MILLIS);
        }

        @Override
        public void run() {
            remove(this);
            if (onExpired != null) {
                onExpired.run();
            }
        }
    }

    public PendingResult<Status> publish(GoogleApiClient client, Message message, PublishOptions options) {
        if (client.isConnected()) {
            PublishCallback callback = options.callback;
            Entry publication = new Entry(client, message, null, callback == null ? null : callback::onExpired);
            published.add(publication);
            for (Entry subscription : subscribed) {
                tell(subscription, publication, true);
            }
        }
        return result(client);
    }

    public PendingResult<Status> subscribe(GoogleApiClient client, MessageListener listener, SubscribeOptions options) {
        if (client.isConnected()) {
            SubscribeCallback callback = options.callback;
            Entry subscription = new Entry(client, null, listener, callback == null ? null : callback::onExpired);
            subscribed.add(subscription);
            for (Entry publication : published) {
                tell(subscription, publication, true);
            }
        }
        return result(client);
    }

    public PendingResult<Status> unpublish(GoogleApiClient client, Message message) {
        return end(client, published, message);
    }

    public PendingResult<Status> unsubscribe(GoogleApiClient client, MessageListener listener) {
        return end(client, subscribed, listener);
    }

    /** Ends the client's entries in the list that hold this message or listener. */
    private PendingResult<Status> end(GoogleApiClient client, List<Entry> entries, Object messageOrListener) {
        if (client.isConnected()) {
            for (Entry entry : new ArrayList<>(entries)) {
                if (entry.client == client
                        && (entry.message == messageOrListener || entry.listener == messageOrListener)) {
                    remove(entry);
                }
            }
        }
        return result(client);
    }

    /** Nothing here needs the user's consent, so a connected client has permission. */
    public PendingResult<Status> getPermissionStatus(GoogleApiClient client) {
        return result(client);
    }

    /** Drops what a disconnecting client left published or subscribed. */
    public void release(GoogleApiClient client) {
        List<Entry> all = new ArrayList<>(published);
        all.addAll(subscribed);
        for (Entry entry : all) {
            if (entry.client == client) {
                remove(entry);
            }
        }
    }

    private void remove(Entry entry) {
        main.removeCallbacks(entry);
        subscribed.remove(entry);
        if (published.remove(entry)) {
            for (Entry subscription : subscribed) {
                tell(subscription, entry, false);
            }
        }
    }

    /** A device does not find its own messages. */
    private void tell(final Entry subscription, final Entry publication, final boolean found) {
        if (subscription.client == publication.client) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (found) {
                    subscription.listener.onFound(publication.message);
                } else {
                    subscription.listener.onLost(publication.message);
                }
            }
        });
    }

    private static PendingResult<Status> result(GoogleApiClient client) {
        return new PendingResult<>(new Status(client.isConnected() ? Status.SUCCESS : Status.API_NOT_CONNECTED));
    }
}
