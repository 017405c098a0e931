package com.google.android.gms.nearby.messages;

/** Part of the stand-in for Nearby Messages: the options of a publish call. */
public class PublishOptions {
    final PublishCallback callback;

    private PublishOptions(PublishCallback callback) {
        this.callback = callback;
    }

    public static class Builder {
        private PublishCallback callback;

        public Builder setCallback(PublishCallback callback) {
            this.callback = callback;
            return this;
        }

        public PublishOptions build() {
            return new PublishOptions(callback);
        }
    }
}
