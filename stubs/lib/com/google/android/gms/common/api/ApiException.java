// Stand-in for Google Play services' ApiException (Google Play services cannot run here): a failed service call with its status code (made from the code, as this stand-in has no Status class).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int mStatusCode;

    public ApiException(int statusCode) {
        super(statusCode + ": ");
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
