// Stand-in for GoogleApiClient of play-services-base: only the calls the app makes.
// Connecting does nothing; the Wearable stand-in answers at once (see Wearable, PairedWatch).
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    public void connect() {
    }

    public void disconnect() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
