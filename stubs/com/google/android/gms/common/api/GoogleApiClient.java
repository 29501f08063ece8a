// Stand-in for Play services' GoogleApiClient (not served here): there are no Play services to
// connect to, so connecting does nothing.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class GoogleApiClient {
    /**
     * Does nothing, unlike Play services.
     */
    public void connect() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(String api, GoogleSignInOptions options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
