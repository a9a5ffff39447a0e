// Stand-in for Google Play services' ConnectionResult (Google Play services cannot run here): the type of GoogleApiClient's failure callback; no stand-in connection fails, so none is made.
package com.google.android.gms.common;

public final class ConnectionResult {

    private ConnectionResult() {
    }
}
