package com.google.android.gms.nearby.messages;

/** Part of the stand-in for Nearby Messages: the options of a subscribe call. */
public class SubscribeOptions {
    final SubscribeCallback callback;

    private SubscribeOptions(SubscribeCallback callback) {
        this.callback = callback;
    }

    public static class Builder {
        private SubscribeCallback callback;

        public Builder setCallback(SubscribeCallback callback) {
            this.callback = callback;
            return this;
        }

        public SubscribeOptions build() {
            return new SubscribeOptions(callback);
        }
    }
}
