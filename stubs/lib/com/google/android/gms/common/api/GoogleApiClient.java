// Stand-in for Google Play services' GoogleApiClient (Google Play services cannot run here): only its connection-failure listener type, which LoginActivity implements; nothing here ever connects, so it is never called.
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
